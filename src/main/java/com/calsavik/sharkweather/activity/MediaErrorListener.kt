/*
 * Swallows MediaPlayer errors: returning true marks each error handled, so no completion callback
 * follows.
 */
package com.calsavik.sharkweather.activity

import android.media.MediaPlayer

object MediaErrorListener : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        return true
    }

}
