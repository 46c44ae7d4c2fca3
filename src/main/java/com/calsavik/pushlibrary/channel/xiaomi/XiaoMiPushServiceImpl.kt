/*
 * Drives the Xiaomi push SDK behind the PushBuilder interface: it switches push on and off, holds
 * the token and alias listeners, and keeps a single subscribed topic as the alias. The receiver
 * reads tokenListener from the instance registered in PushState.handlers. When no listener is set
 * there, the receiver leaves the id in PushState, and setTokenListener later picks it up. That
 * handoff depends on PushState.pushType acting as the marker that an id is waiting.
 */
package com.calsavik.pushlibrary.channel.xiaomi

import android.content.Context
import com.xiaomi.mipush.sdk.MiPushClient
import com.calsavik.pushlibrary.PushBuilder
import com.calsavik.pushlibrary.PushManager
import com.calsavik.pushlibrary.PushState
import com.calsavik.pushlibrary.listener.AliasListener
import com.calsavik.pushlibrary.listener.ResultListener
import com.calsavik.pushlibrary.listener.TokenListener

class XiaoMiPushServiceImpl constructor(val context: Context) : PushBuilder {



    var tokenListener: TokenListener? = null
    var aliasListener: AliasListener? = null


    override fun setTokenListener(tokenListener: TokenListener): PushBuilder {
        this.tokenListener = tokenListener
        // deliver a registration id that arrived before a listener was set
        if(PushState.pushType != PushManager.PushType.NONE){
        tokenListener.onToken(token = PushState.registrationId, pushType =PushState.pushType)
            // Resets PushState after handing the id over, so the same stored id is not delivered a
            // second time.
            PushState.registrationId=""
            PushState.pushType = PushManager.PushType.NONE
        }
        return this
    }

    /*
     * disable push
     */
    override fun turnOffPush(resultListener: ResultListener): PushBuilder {
            MiPushClient.disablePush(context)
        // Reports true as soon as the SDK call returns. No outcome from the SDK is checked.
        resultListener.onResult(true)
        return this
    }

    override fun turnOnPush(resultListener: ResultListener): PushBuilder {
            MiPushClient.enablePush(context)
        resultListener.onResult(true)
        return this
    }

    override fun setAliasListener(listener: AliasListener): PushBuilder {
        this.aliasListener = listener
        return this
    }

    // keeps only the topic [name] subscribed: subscribes it if needed, unsubscribes all others
    override fun setAlias(name: String) {

        // Example: with topics [a, b] and name a, a is removed from the list and b is
        // unsubscribed. With name c, c is subscribed and both a and b are unsubscribed. A null
        // list subscribes name and skips the loop.
        val allTopic: MutableList<String>? = MiPushClient.getAllTopic(context)
        if (allTopic != null && allTopic.contains(name)) {
            allTopic.remove(name)
        }else{
            MiPushClient.subscribe(context, name, null);
        }
        if (allTopic?.isNotEmpty() == true) {
            for (item in allTopic) {
                MiPushClient.unsubscribe(context, item, null);
            }
        }
    }
}
