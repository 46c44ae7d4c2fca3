/*
 * Callback that receives one success flag when an operation completes.
 */
package com.calsavik.pushlibrary.listener

interface ResultListener {
    fun onResult(success: Boolean)
}
