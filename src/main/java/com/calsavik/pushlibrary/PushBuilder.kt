/*
 * Declares the push operations a vendor handler offers; every method except setAlias returns a
 * PushBuilder, so calls can be chained.
 */
package com.calsavik.pushlibrary

import com.calsavik.pushlibrary.listener.AliasListener
import com.calsavik.pushlibrary.listener.ResultListener
import com.calsavik.pushlibrary.listener.TokenListener

interface PushBuilder {
    fun setAlias(alias: String)
    fun setTokenListener(callback: TokenListener): PushBuilder
    fun turnOffPush(callback: ResultListener): PushBuilder
    fun turnOnPush(callback: ResultListener): PushBuilder
    fun setAliasListener(callback: AliasListener): PushBuilder

}
