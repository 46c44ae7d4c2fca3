package com.calsavik.pushlibrary.listener

import com.calsavik.pushlibrary.PushManager

/**
 * Receives the push token and the vendor channel that issued it.
 */
interface TokenListener {
    fun onToken(s: String?, PushType: PushManager.PushType)
}
