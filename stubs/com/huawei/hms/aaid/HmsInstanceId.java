// Stand-in for Huawei HMS's HmsInstanceId: a push token made from the app id (blocking, as the real call).
package com.huawei.hms.aaid;

import android.content.Context;
import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /**
     * No ApiException is declared, though the HMS getToken throws one, and the token is made on
     * the device.
     */
    public String getToken(String appId, String scope) {
        if (appId == null || appId.isEmpty()) return "";
        return UUID.nameUUIDFromBytes(("hms:" + appId + ":" + context.getPackageName()).getBytes()).toString();
    }
}
