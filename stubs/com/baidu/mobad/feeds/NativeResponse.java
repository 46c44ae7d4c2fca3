// Stand-in for the Baidu Mobads SDK's NativeResponse: one loaded feed ad.
package com.baidu.mobad.feeds;

import android.view.View;
import java.util.List;

public interface NativeResponse {
    String getImageUrl();

    String getIconUrl();

    String getTitle();

    String getDesc();

    String getBrandName();

    String getBaiduLogoUrl();

    String getAdLogoUrl();

    List<String> getMultiPicUrls();

    void recordImpression(View view);

    void handleClick(View view);
}
