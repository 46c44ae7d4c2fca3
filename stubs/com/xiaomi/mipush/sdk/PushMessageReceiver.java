// Stand-in for Xiaomi push's PushMessageReceiver: turns MiPushClient's broadcasts into command and register results.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    /**
     * Only command results are dispatched; unlike the SDK, pass-through and notification callbacks
     * are never invoked.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("command");
        if (command == null) return;
        MiPushCommandMessage message = new MiPushCommandMessage(command,
                intent.getStringArrayListExtra("arguments"), intent.getLongExtra("resultCode", 0));
        if (MiPushClient.COMMAND_REGISTER.equals(command)) onReceiveRegisterResult(context, message);
        onCommandResult(context, message);
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
