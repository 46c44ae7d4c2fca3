// Stand-in for HeyTap (OPPO) push's HeytapPushManager: supported where the HeyTap push service app is installed; register answers with a register id made from the app key and secret.
package com.heytap.msp.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import com.heytap.msp.push.callback.ICallBackResultService;
import java.util.UUID;

public class HeytapPushManager {
    private static final String[] PUSH_SERVICES = {"com.heytap.mcs", "com.coloros.mcs"};
    private static final int FAILED = -1;
    private static Context context;
    private static String registerId;

    public static void init(Context context, boolean debug) {
        HeytapPushManager.context = context.getApplicationContext();
    }

    public static boolean isSupportPush() {
        if (context == null) return false;
        for (String service : PUSH_SERVICES) {
            try {
                context.getPackageManager().getPackageInfo(service, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // try the next name
            }
        }
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty()) {
                callback.onRegister(FAILED, null);
                return;
            }
            // The id is made on the device as a name-based UUID of key, secret and package, so the
            // same inputs always give the same id. HeyTap's push service assigns the id itself.
            String seed = "heytap:" + appKey + ":" + appSecret + ":" + context.getPackageName();
            registerId = UUID.nameUUIDFromBytes(seed.getBytes()).toString();
            callback.onRegister(0, registerId);
        });
    }

    public static String getRegisterID() {
        return registerId;
    }

    public static void pausePush() {
        // the stand-in delivers no messages, so there is nothing to hold back
    }

    public static void resumePush() {
        // see pausePush
    }
}
