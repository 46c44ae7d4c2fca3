/*
 * Implements PushBuilder over the vivo PushClient. It switches push on and off and keeps the token
 * and alias listeners the app sets. A token that arrived before any listener existed is parked in
 * PushState and handed only to the first listener set.
 */
package com.calsavik.pushlibrary.channel.vivo

import android.content.Context
import com.calsavik.pushlibrary.PushBuilder
import com.calsavik.pushlibrary.PushManager
import com.calsavik.pushlibrary.PushState
import com.calsavik.pushlibrary.listener.AliasListener
import com.calsavik.pushlibrary.listener.ResultListener
import com.calsavik.pushlibrary.listener.TokenListener
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient

class VivoPushServiceImpl(val context: Context) : PushBuilder {
    var tokenListener: TokenListener? = null
    var aliasListener: AliasListener? = null

    override fun setTokenListener(tokenListener: TokenListener): PushBuilder {
        this.tokenListener = tokenListener
        // a reg id that arrived before any listener is delivered once, then cleared
        if (PushState.pushType != PushManager.PushType.NONE) {
            tokenListener.onToken(PushState.registrationId, PushState.pushType)
            PushState.registrationId = ""
            PushState.pushType = PushManager.PushType.NONE
        }
        return this
    }

    /**
     * Setting an alias does nothing, so this class never calls aliasListener.
     */
    override fun setAlias(name: String) {}

    // turns push off; state 0 is success
    override fun turnOffPush(resultListener: ResultListener): PushBuilder {
        PushClient.getInstance(context).turnOffPush(IPushActionListener { resultListener.onResult(it == 0) })
        return this
    }

    override fun turnOnPush(resultListener: ResultListener): PushBuilder {
        PushClient.getInstance(context).turnOnPush(IPushActionListener { resultListener.onResult(it == 0) })
        return this
    }

    override fun setAliasListener(listener: AliasListener): PushBuilder {
        this.aliasListener = listener
        return this
    }
}
