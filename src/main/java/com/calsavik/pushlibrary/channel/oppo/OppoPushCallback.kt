/*
 * Receives OPPO push SDK results, but only registration is acted on. The handler is looked up
 * once, at construction, from PushState.handlers under the OPPO key, so a service registered after
 * this object is built is never seen.
 */
package com.calsavik.pushlibrary.channel.oppo

import com.heytap.msp.push.callback.ICallBackResultService
import com.calsavik.pushlibrary.PushManager
import com.calsavik.pushlibrary.PushState

class OppoPushCallback : ICallBackResultService {

    var pushService: OppoPushService? = null

    override fun onUnRegister(code: Int) {}

    override fun onGetPushStatus(code: Int, status: Int) {}

    override fun onGetNotificationStatus(code: Int, status: Int) {}

    override fun onSetPushTime(code: Int, pushTime: String?) {}

    init {
        // The safe cast leaves pushService null if the entry is missing or of another type. In
        // that case every onRegister call parks the token in PushState.
        pushService=PushState.handlers[PushManager.PushType.OPPO] as? OppoPushService
    }

    // Passes the token to the listener, or keeps it in PushState until one is registered
    override fun onRegister(code: Int, registerId: String?) {
        if (pushService?.tokenListener != null) {
            pushService?.tokenListener?.onToken(registerId, PushManager.PushType.OPPO)
        } else {
            PushState.registrationId = registerId
            PushState.pushType = PushManager.PushType.OPPO
        }
    }

}
