// Stand-in for vivo push's PushClient: turning push on makes a reg id from the manifest's app id and api key and reports it to the listener and, by a broadcast of ACTION_RECEIVE, to the app's OpenClientPushMessageReceiver.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.util.UUID;
import java.util.WeakHashMap;

public class PushClient {
    /** The action the app's OpenClientPushMessageReceiver declares in the manifest. */
    private static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    private static final String PUSH_SERVICE = "com.vivo.pushservice";
    private static final int FAILED = 1;
    private static final WeakHashMap<Context, PushClient> CLIENTS = new WeakHashMap<>();
    private final Context context;
    private String appId;
    private String apiKey;
    private String regId;

    private PushClient(Context context) {
        this.context = context;
    }

    public static synchronized PushClient getInstance(Context context) {
        Context app = context.getApplicationContext();
        PushClient client = CLIENTS.get(app);
        if (client == null) {
            client = new PushClient(app);
            CLIENTS.put(app, client);
        }
        return client;
    }

    /** Reads the ids from the manifest meta-data com.vivo.push.app_id and com.vivo.push.api_key. */
    public void initialize() {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta == null) return;
            Object id = meta.get("com.vivo.push.app_id");
            appId = id == null ? null : id.toString();
            apiKey = meta.getString("com.vivo.push.api_key");
        } catch (PackageManager.NameNotFoundException e) {
            appId = null;
        }
    }

    public boolean isSupport() {
        try {
            context.getPackageManager().getPackageInfo(PUSH_SERVICE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getRegId() {
        return regId;
    }

    public void turnOnPush(IPushActionListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty() || apiKey == null || apiKey.isEmpty()) {
                listener.onStateChanged(FAILED);
                return;
            }
            // The reg id is made locally from the ids and package name, so it never changes,
            // unlike a real reg id issued by vivo's push service.
            regId = UUID.nameUUIDFromBytes(("vivo:" + appId + ":" + apiKey + ":" + context.getPackageName()).getBytes()).toString();
            listener.onStateChanged(0);
            context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName()).putExtra("regId", regId));
        });
    }

    public void turnOffPush(IPushActionListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(0));
    }
}
