/*
 * Receives progress of an ad load: start, finish, failure message, success.
 */
package com.calsavik.adhouse.callback

interface AdLoadCallback {

    fun onStart()

    fun onFinish()

    fun onError(msg : String)

    fun onSuccess()

}
