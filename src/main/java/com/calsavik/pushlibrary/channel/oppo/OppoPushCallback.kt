package com.calsavik.pushlibrary.channel.oppo

import com.heytap.msp.push.callback.ICallBackResultService
import com.calsavik.pushlibrary.PushManager
import com.calsavik.pushlibrary.PushState

class OppoPushCallback : ICallBackResultService {

    var pushService: OppoPushService? = null

    override fun onUnRegister(p0: Int) {}

    override fun onGetPushStatus(p0: Int, p1: Int) {}

    override fun onGetNotificationStatus(p0: Int, p1: Int) {}

    override fun onSetPushTime(p0: Int, p1: String?) {}

    init {
        // This is read once at construction, so a handler added to PushState later is not seen. It
        // stays null if the entry is missing or is not an OppoPushService.
        pushService=PushState.handlers[PushManager.PushType.OPPO] as? OppoPushService
    }

    // Passes the token to the listener, or keeps it in PushState until one is registered
    override fun onRegister(p0: Int, p1: String?) {
        if (pushService?.tokenListener != null) {
            pushService?.tokenListener?.onToken(p1, PushManager.PushType.OPPO)
        } else {
            PushState.registrationId = p1
            PushState.pushType = PushManager.PushType.OPPO
        }
    }

}
