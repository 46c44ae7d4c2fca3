package com.calsavik.pushlibrary

import com.calsavik.pushlibrary.listener.AliasListener
import com.calsavik.pushlibrary.listener.ResultListener
import com.calsavik.pushlibrary.listener.TokenListener

/**
 * Only setAlias returns nothing; the other four return a PushBuilder so calls can be chained.
 */
interface PushBuilder {
    fun setAlias(alias: String)
    fun withAction(callback: TokenListener): PushBuilder
    fun addPayload(callback: ResultListener): PushBuilder
    fun withPayload(callback: ResultListener): PushBuilder
    fun withTarget(callback: AliasListener): PushBuilder

}
