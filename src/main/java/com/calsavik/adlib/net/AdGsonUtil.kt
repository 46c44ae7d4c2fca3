/*
 * Exposes the app's GsonHolder instance to the ad library's parsing code.
 */
package com.calsavik.adlib.net

import com.google.gson.Gson
import com.calsavik.sharkweather.net.GsonHolder

/** The ad library's Gson: the app's one shared instance. */
object AdGsonUtil {
    val mGson: Gson?
        get() = GsonHolder.gson
}
