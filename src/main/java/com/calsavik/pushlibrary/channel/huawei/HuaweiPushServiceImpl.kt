/*
 * Adapts HMS push messaging to the PushBuilder interface. Turning push on or off starts an HMS
 * task, and a small completion listener later reports its outcome to the caller's ResultListener.
 * Token delivery goes through the shared PushState: a token parked there before any listener
 * exists is handed to the first listener set, and is then cleared.
 */
package com.calsavik.pushlibrary.channel.huawei

import android.content.Context
import com.huawei.hmf.tasks.OnCompleteListener
import com.huawei.hmf.tasks.Task
import com.huawei.hms.push.HmsMessaging
import com.calsavik.pushlibrary.PushBuilder
import com.calsavik.pushlibrary.PushManager
import com.calsavik.pushlibrary.PushState
import com.calsavik.pushlibrary.listener.AliasListener
import com.calsavik.pushlibrary.listener.ResultListener
import com.calsavik.pushlibrary.listener.TokenListener

class HuaweiPushServiceImpl (var context: Context): PushBuilder{
    var tokenListener: TokenListener? = null
    var aliasListener: AliasListener? =null
    override fun setTokenListener(tokenListener: TokenListener): PushBuilder {
        this.tokenListener = tokenListener
        // A pushType of NONE means no token is waiting. After replaying the token, both fields are
        // reset so that a later setTokenListener call does not deliver it again. For example, if
        // OPPO parked "abc", the first call gets ("abc", OPPO), and a second call gets nothing.
        if (PushState.pushType != PushManager.PushType.NONE) {
            tokenListener.onToken(PushState.registrationId, PushState.pushType)
            PushState.registrationId = ""
            PushState.pushType = PushManager.PushType.NONE
        }
        return this
    }

    override fun setAlias(name: String) {

    }

    override fun turnOffPush(resultListener: ResultListener): PushBuilder {
        // The outcome arrives asynchronously through the task listener. `this` is returned at
        // once, so a chained call runs before the result is known.
        HmsMessaging.getInstance(context).turnOffPush().addOnCompleteListener(TurnOffCompleteListener(resultListener))
        return this
    }

    override fun turnOnPush(resultListener: ResultListener): PushBuilder {
        HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(TurnOnCompleteListener(resultListener))
        return this
    }

    override fun setAliasListener(listener: AliasListener): PushBuilder {
        this.aliasListener = listener
        return this
    }


    /**
     * Maps task success to onResult(true) and any failure to onResult(false). Exception details
     * from the task are not passed on.
     */
    private class TurnOnCompleteListener(private val resultListener: ResultListener) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            if (task.isSuccessful) {
                resultListener.onResult(true)
            } else {
                resultListener.onResult(false)
            }
        }

    }

    private class TurnOffCompleteListener(private val resultListener: ResultListener) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            if (task.isSuccessful) {
                resultListener.onResult(true)
            } else {
                resultListener.onResult(false)
            }
        }

    }
}
