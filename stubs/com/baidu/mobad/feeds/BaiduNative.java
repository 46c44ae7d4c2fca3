// Stand-in for the Baidu Mobads SDK's BaiduNative: a feed request answered on the main looper with one plain ad named after the place id.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BaiduNative {
    /** A small grey PNG, so ad images load without a network. */
    private static final String IMAGE_URL = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mOYhwMwDC0JAE16doHOStijAAAAAElFTkSuQmCC";
    private final String adPlaceId;
    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void makeRequest(RequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adPlaceId == null || adPlaceId.isEmpty()) listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
            else listener.onNativeLoad(Collections.singletonList(new Response()));
        });
    }

    /** A plain ad; a click reports to a FeedLpCloseListener and its landing page closes again. */
    private class Response implements NativeResponse {
        @Override
        public String getImageUrl() {
            return IMAGE_URL;
        }

        @Override
        public String getIconUrl() {
            return IMAGE_URL;
        }

        @Override
        public String getTitle() {
            return "Ad of place " + adPlaceId;
        }

        @Override
        public String getDesc() {
            return "Ad served for place " + adPlaceId;
        }

        @Override
        public String getBrandName() {
            return "Baidu";
        }

        @Override
        public String getBaiduLogoUrl() {
            return IMAGE_URL;
        }

        @Override
        public String getAdLogoUrl() {
            return IMAGE_URL;
        }

        @Override
        public List<String> getMultiPicUrls() {
            return Arrays.asList(IMAGE_URL, IMAGE_URL, IMAGE_URL);
        }

        @Override
        public void recordImpression(View view) {
            // impressions are counted by the ad network, which the stand-in has none of
        }

        @Override
        public void handleClick(View view) {
            if (!(listener instanceof FeedLpCloseListener)) return;
            ((FeedLpCloseListener) listener).onAdClick(this);
            ((FeedLpCloseListener) listener).onLpClosed();
        }
    }

    public interface BaiduNativeNetworkListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNativeFail(NativeErrorCode error);
    }

    public interface FeedLpCloseListener extends BaiduNativeNetworkListener {
        void onLpClosed();

        void onAdClick(NativeResponse response);
    }
}
