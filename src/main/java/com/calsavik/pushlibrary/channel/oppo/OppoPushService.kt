/*
 * Adapts the Heytap push manager to PushBuilder. Tokens arrive through OppoPushCallback, which
 * reads tokenListener from the instance stored in PushState.handlers. Until a listener is set, the
 * callback parks the token in PushState, and setTokenListener delivers it and clears it. Pausing
 * or resuming push answers the ResultListener synchronously, before `this` is returned.
 */
package com.calsavik.pushlibrary.channel.oppo

import android.content.Context
import com.heytap.msp.push.HeytapPushManager
import com.calsavik.pushlibrary.PushBuilder
import com.calsavik.pushlibrary.PushManager
import com.calsavik.pushlibrary.PushState
import com.calsavik.pushlibrary.listener.AliasListener
import com.calsavik.pushlibrary.listener.ResultListener
import com.calsavik.pushlibrary.listener.TokenListener

class OppoPushService(val context: Context) : PushBuilder {

    var tokenListener: TokenListener? = null
    var aliasListener: AliasListener? = null
    override fun setTokenListener(tokenListener: TokenListener): PushBuilder {
        this.tokenListener = tokenListener
        // This replays only a token parked while no listener existed. For example, if pushType is
        // OPPO with registrationId "x", the listener gets ("x", OPPO), and the state returns to ""
        // and NONE.
        if (PushState.pushType != PushManager.PushType.NONE) {
            tokenListener.onToken(PushState.registrationId, PushState.pushType)
            PushState.registrationId = ""
            PushState.pushType = PushManager.PushType.NONE
        }
        return this
    }

    override fun setAlias(name: String) {}

    override fun turnOffPush(resultListener: ResultListener): PushBuilder {
        HeytapPushManager.pausePush()
        // This reports true straight after pausePush() returns, without checking any outcome.
        resultListener.onResult(true)
        return this
    }

    override fun turnOnPush(resultListener: ResultListener): PushBuilder {
        HeytapPushManager.resumePush()
        // This reports true straight after resumePush() returns, without checking any outcome.
        resultListener.onResult(true)
        return this
    }

    override fun setAliasListener(listener: AliasListener): PushBuilder {
        this.aliasListener = listener
        return this
    }
}
