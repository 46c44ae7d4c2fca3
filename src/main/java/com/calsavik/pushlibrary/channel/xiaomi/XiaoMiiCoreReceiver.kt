/*
 * Extends the Xiaomi PushMessageReceiver. Most callbacks just defer to the base class, and arrived
 * notifications add one log line. The real work is in the register result: it pulls the id out of
 * the command message, then chooses between the Xiaomi service's token listener and PushState.
 * This matches the vivo receivers, so setTokenListener can later pick up an id stored here.
 */
package com.calsavik.pushlibrary.channel.xiaomi

import android.content.Context
import android.util.Log
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import com.calsavik.pushlibrary.PushManager
import com.calsavik.pushlibrary.PushState

/**
 * Receives Xiaomi push callbacks; on a register result the registration id goes to the
 * token listener, or is stored in [PushState] when no listener is set.
 */
class XiaoMiiCoreReceiver : PushMessageReceiver() {
    private val TAG = XiaoMiiCoreReceiver::class.java.name
    /**
     * Resolved once per receiver instance from PushState.handlers. It is null when no Xiaomi
     * service is registered at that moment, which sends the id to PushState.
     */
    var mPushService: XiaoMiPushServiceImpl? =
        PushState.handlers[PushManager.PushType.MI] as? XiaoMiPushServiceImpl

    override fun onReceivePassThroughMessage(
        context: Context?,
        message: MiPushMessage?
    ) {
        super.onReceivePassThroughMessage(context, message)
    }

    override fun onNotificationMessageArrived(
        context: Context?,
        message: MiPushMessage?
    ) {
        super.onNotificationMessageArrived(context, message)
        Log.i(
            TAG,
            "onNotificationMessageArrived is called" + message
        )
    }

    override fun onNotificationMessageClicked(
        context: Context?,
        message: MiPushMessage?
    ) {
        super.onNotificationMessageClicked(context, message)
    }

    override fun onCommandResult(
        context: Context?,
        message: MiPushCommandMessage?
    ) {
        super.onCommandResult(context, message)
    }

    override fun onReceiveRegisterResult(
        context: Context?,
        message: MiPushCommandMessage?
    ) {
        super.onReceiveRegisterResult(context, message)
        val command: String? = message?.command
        val arguments: List<String>? = message?.commandArguments
        // The first command argument, or empty when the message has no arguments.
        val cmdArg1: String =
            if (arguments != null && arguments.isNotEmpty()) arguments[0] else ""
        if (MiPushClient.COMMAND_REGISTER == command) {
           // message cannot be null here, because a null message gives a null command, which fails
           // the register check. Example: result code 0 with arguments [x] yields x, while any
           // other code yields an empty id.
           val regId = if(message!!.resultCode.toInt() == 0)cmdArg1 else ""
           if(mPushService?.tokenListener !=null) {
               mPushService?.tokenListener?.onToken(token = regId, pushType =PushManager.PushType.MI )
           }else{
               PushState.registrationId = regId
               PushState.pushType = PushManager.PushType.MI
           }
        }
    }

    override fun onRequirePermissions(
        context: Context?,
        permissions: Array<String>?
    ) {
        super.onRequirePermissions(context, permissions)
    }

    /**
     * Starts with one space and adds each permission followed by a space. So [a, b] gives " a b ",
     * and null or empty input gives a single space.
     */
    fun arrayToString(permissions: Array<String>?): String? {
        var msg = " "
        if (permissions != null && permissions.isNotEmpty()) {
            for (permission: String in permissions) {
                msg += "$permission "
            }
        }
        return msg
    }


}
