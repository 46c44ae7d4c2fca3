/*
 * Callback that receives a possibly null token and its push type.
 */
package com.calsavik.pushlibrary.listener

import com.calsavik.pushlibrary.PushManager

interface TokenListener {
    fun onToken(token: String?, pushType: PushManager.PushType)
}
