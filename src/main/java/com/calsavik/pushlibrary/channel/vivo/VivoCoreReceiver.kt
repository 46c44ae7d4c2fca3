package com.calsavik.pushlibrary.channel.vivo

import android.content.Context
import android.util.Log
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import com.calsavik.pushlibrary.PushManager
import com.calsavik.pushlibrary.PushState

/**
 * Receives vivo push callbacks and hands the registration id to the token listener,
 * or stores it in [PushState] when no listener is set.
 */
class VivoCoreReceiver : OpenClientPushMessageReceiver() {

    /**
     * Looked up once when the receiver is created; if no VIVO handler is registered by then, this
     * stays null and every id goes to PushState.
     */
    var mPushService: VivoPushServiceImpl? =
        PushState.handlers[PushManager.PushType.VIVO] as? VivoPushServiceImpl

    override fun onNotificationMessageClicked(
        context: Context?,
        message: UPSNotificationMessage?
    ) {
        Log.i("HmsCoreService", "")
    }

    override fun onReceiveRegId(
        context: Context?,
        regId: String?
    ) {
        // Without a listener, the id and its type are parked in PushState together.
        if(mPushService?.tokenListener !=null) {
            mPushService?.tokenListener?.onToken(token = regId, pushType =PushManager.PushType.VIVO )
        }else{
            PushState.registrationId = regId
            PushState.pushType = PushManager.PushType.VIVO
        }
    }
}
