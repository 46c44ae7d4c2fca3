// Stand-in for Umeng share's ShareAction: a share reports start and result for its platform on the main looper; open() shares to the first platform of the board.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = {};
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        displayList = platforms;
        return this;
    }

    public void share() {
        SHARE_MEDIA chosen = platform;
        UMShareListener listener = callback;
        if (chosen == null || listener == null) return;
        // Success is reported without opening the platform app, so onError and onCancel never
        // come; a real share hands the media to that app.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(chosen);
            listener.onResult(chosen);
        });
    }

    /** Shows the share board; the user picks its first platform. */
    public void open() {
        if (displayList.length == 0) return;
        platform = displayList[0];
        share();
    }
}
