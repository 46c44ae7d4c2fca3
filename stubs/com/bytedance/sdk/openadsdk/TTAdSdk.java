// Stand-in for the Pangle ad SDK's TTAdSdk: hands out the one ad manager; init always succeeds.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new PlainAdNative(context);
        }

        @Override
        public void requestPermissionIfNecessary(Context context) {
            // the stand-in needs no device permissions
        }
    };

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
