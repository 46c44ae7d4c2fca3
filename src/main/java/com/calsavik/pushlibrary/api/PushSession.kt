/*
 * Implements PushBuilder as a chainable session that keeps the context, id and key it was built
 * with, plus whatever token and alias listeners are set on it. Each setter returns the session
 * itself. turnOnPush and turnOffPush call their listener synchronously with true.
 */
package com.calsavik.pushlibrary.api

import android.content.Context
import com.calsavik.pushlibrary.PushBuilder
import com.calsavik.pushlibrary.PushManager
import com.calsavik.pushlibrary.listener.AliasListener
import com.calsavik.pushlibrary.listener.ResultListener
import com.calsavik.pushlibrary.listener.TokenListener
import com.calsavik.pushlibrary.PushState

class PushSession(val context: Context, val id: String, val key: String) : PushBuilder {
    var tokenListener: TokenListener? = null
    var aliasListener: AliasListener? = null

    override fun setTokenListener(tokenListener: TokenListener): PushBuilder {
        this.tokenListener = tokenListener
        // 已缓存的 token 直接回调后清空
        if (PushState.pushType != PushManager.PushType.NONE) {
            // PushState is shared, so resetting it here means a cached registration reaches only
            // the first listener set. NONE marks that nothing is cached.
            tokenListener.onToken(PushState.registrationId, PushState.pushType)
            PushState.registrationId = ""
            PushState.pushType = PushManager.PushType.NONE
        }
        return this
    }

    override fun turnOnPush(resultListener: ResultListener): PushBuilder {
        resultListener.onResult(true)
        return this
    }

    override fun turnOffPush(resultListener: ResultListener): PushBuilder {
        resultListener.onResult(true)
        return this
    }

    override fun setAliasListener(listener: AliasListener): PushBuilder {
        aliasListener = listener
        return this
    }

    override fun setAlias(name: String) {

    }

}
