// Stand-in for Xiaomi push's MiPushClient: register and topic calls succeed; results go to the app's PushMessageReceiver by a broadcast of ACTION_RECEIVE.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
    /** The action the app's PushMessageReceiver declares in the manifest. */
    private static final String ACTION_RECEIVE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    private static final WeakHashMap<Context, Set<String>> TOPICS = new WeakHashMap<>();

    public static void registerPush(Context context, String appId, String appKey) {
        boolean ok = appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
        // The Xiaomi SDK gets the reg id from its servers, but here it is derived locally, so the
        // same app id, key and package always give the same id.
        String regId = UUID.nameUUIDFromBytes(("mi:" + appId + ":" + appKey + ":" + context.getPackageName()).getBytes()).toString();
        report(context, COMMAND_REGISTER, ok ? regId : "", ok ? 0 : 1);
    }

    public static void enablePush(Context context) {
        // push stays on: the stand-in delivers no messages either way
    }

    public static void disablePush(Context context) {
        // see enablePush
    }

    public static synchronized List<String> getAllTopic(Context context) {
        return new ArrayList<>(topics(context));
    }

    public static synchronized void subscribe(Context context, String topic, String category) {
        topics(context).add(topic);
        // This always reports success (code 0), whereas the SDK reports the server's result.
        report(context, COMMAND_SUBSCRIBE_TOPIC, topic, 0);
    }

    public static synchronized void unsubscribe(Context context, String topic, String category) {
        topics(context).remove(topic);
        report(context, COMMAND_UNSUBSCRIBE_TOPIC, topic, 0);
    }

    private static Set<String> topics(Context context) {
        Context app = context.getApplicationContext();
        Set<String> topics = TOPICS.get(app);
        if (topics == null) {
            topics = new LinkedHashSet<>();
            TOPICS.put(app, topics);
        }
        return topics;
    }

    private static void report(Context context, String command, String argument, long resultCode) {
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra("command", command)
                .putStringArrayListExtra("arguments", new ArrayList<>(Collections.singletonList(argument)))
                .putExtra("resultCode", resultCode);
        new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(intent));
    }
}
