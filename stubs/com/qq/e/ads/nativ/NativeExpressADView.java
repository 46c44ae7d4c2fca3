// Stand-in for the GDT ad SDK's NativeExpressADView: an express ad's view; render draws its title and a close mark, clicks report to the listener.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {
    private final String title;
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, String title, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.title = title;
        this.listener = listener;
        setOnClickListener(v -> listener.onADClicked(this));
    }

    public void render() {
        if (getChildCount() == 0) {
            TextView text = new TextView(getContext());
            text.setText(title);
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(Color.LTGRAY);
            addView(text);
            TextView close = new TextView(getContext());
            close.setText("×");
            close.setOnClickListener(v -> listener.onADClosed(this));
            addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END));
        }
        // Success and exposure are always reported right away, on screen or not. The real SDK can
        // fail rendering, and it reports exposure only once the ad is shown.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRenderSuccess(this);
            listener.onADExposure(this);
        });
    }

    public void destroy() {
        removeAllViews();
    }

    /** An image ad (pattern type 1). */
    public AdData getBoundData() {
        return () -> 1;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        // the stand-in's ads download nothing
    }
}
