/*
 * Reads the channel name from the app's own manifest meta-data; a missing key, bundle or package
 * all give the default.
 */
package com.calsavik.sharkweather.manager

import android.content.Context
import android.content.pm.PackageManager

/**
 * The distribution channel, from the manifest's "UMENG_CHANNEL" meta-data ("official" without it).
 */
object ChannelHelper {

    fun getChannel(context: Context): String = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("UMENG_CHANNEL")?.toString() ?: "official"
    } catch (e: PackageManager.NameNotFoundException) {
        "official"
    }
}
