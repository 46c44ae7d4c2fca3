// Stand-in for Umeng common's UMConfigure: init keeps the app key in the app's preferences, where the push stand-in reads it.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        // deviceType and pushSecret are ignored here, though the real init uses them.
        context.getSharedPreferences("umeng_common", Context.MODE_PRIVATE).edit()
                .putString("appkey", appKey).putString("channel", channel).apply();
    }
}
