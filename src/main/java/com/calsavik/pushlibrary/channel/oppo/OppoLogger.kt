/*
 * Writes push message text to the Android info log under one fixed tag, ignoring the context.
 */
package com.calsavik.pushlibrary.channel.oppo

import android.content.Context
import android.util.Log

object OppoLogger {
    fun log(context: Context?, message: String?) {
        Log.i("PushService", "$message")
    }
}
