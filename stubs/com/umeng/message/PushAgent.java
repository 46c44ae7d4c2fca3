// Stand-in for Umeng push's PushAgent: one per app; register answers with a device token made from the app key given to UMConfigure.init.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.umeng.message.tag.TagManager;
import java.util.UUID;
import java.util.WeakHashMap;

public class PushAgent {
    private static final WeakHashMap<Context, PushAgent> AGENTS = new WeakHashMap<>();
    private final Context context;
    private final TagManager tagManager = new TagManager();
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        PushAgent agent = AGENTS.get(app);
        if (agent == null) {
            agent = new PushAgent(app);
            AGENTS.put(app, agent);
        }
        return agent;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public void register(IUmengRegisterCallback callback) {
        String appKey = context.getSharedPreferences("umeng_common", Context.MODE_PRIVATE).getString("appkey", null);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appKey == null || appKey.isEmpty()) {
                callback.onFailure("-1", "UMConfigure.init was given no app key");
                return;
            }
            // The token comes from the app key and package name, so it is the same on every run
            // and device, unlike a real token issued by Umeng's servers.
            String seed = "umeng:" + appKey + ":" + context.getPackageName();
            callback.onSuccess(UUID.nameUUIDFromBytes(seed.getBytes()).toString());
        });
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }
}
