// Stand-in for Umeng push's UmengMessageHandler: handles an arriving message (no messages arrive in the stand-in).
package com.umeng.message;

import android.content.Context;
import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    /**
     * Shows nothing here; the real handler posts the notification.
     */
    public void dealWithNotificationMessage(Context context, UMessage message) {
    }
}
