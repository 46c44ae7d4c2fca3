package com.calsavik.pushlibrary.channel.oppo

import b.d.a.a.b.a_2
import com.calsavik.pushlibrary.PushManager
import com.calsavik.pushlibrary.PushState

class OppoPushCallback : a_2 {

    var pushService: OppoPushService? = null

    override fun a(p0: Int) {}

    override fun a(p0: Int, p1: Int) {}

    override fun b(p0: Int, p1: Int) {}

    override fun a(p0: Int, p1: String?) {}

    init {
        // This is read once at construction, so a handler added to PushState later is not seen. It
        // stays null if the entry is missing or is not an OppoPushService.
        pushService=PushState.handlers[PushManager.PushType.OPPO] as? OppoPushService
    }

    // Passes the token to the listener, or keeps it in PushState until one is registered
    override fun b(p0: Int, p1: String?) {
        if (pushService?.tokenListener != null) {
            pushService?.tokenListener?.onToken(p1, PushManager.PushType.OPPO)
        } else {
            PushState.registrationId = p1
            PushState.pushType = PushManager.PushType.OPPO
        }
    }

}
