/*
 * Implements the vivo SDK action callback. On any state change, it reads the current registration
 * id from PushClient and sends it to the Xiaomi-style token listener or stores it in PushState.
 * This uses the same listener-or-store choice as VivoCoreReceiver.
 */
package com.calsavik.pushlibrary.channel.vivo

import android.content.Context
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.calsavik.pushlibrary.PushManager
import com.calsavik.pushlibrary.PushState

class VivoPushActionListener(val context: Context) : IPushActionListener {

    /**
     * Looked up once, when this listener is created. A handler put into PushState.handlers later
     * is not seen. A missing or differently typed entry leaves this null, so the id goes to
     * PushState.
     */
    var mPushService: VivoPushServiceImpl? =
        PushState.handlers[PushManager.PushType.VIVO] as? VivoPushServiceImpl

    override fun onStateChanged(state: Int) {
        val instance: PushClient = PushClient.getInstance(context)
        val regId: String? = instance.regId
        // The state code is never inspected. Whatever regId returns, including null, is passed on
        // or stored as is.
        if(mPushService?.tokenListener !=null) {
            mPushService?.tokenListener?.onToken(token = regId, pushType =PushManager.PushType.VIVO )
        }else{
            PushState.registrationId = regId
            PushState.pushType = PushManager.PushType.VIVO
        }
    }
}
