package com.calsavik.sharkweather.data

import com.calsavik.sharkweather.app.SharkApp

/**
 * The rate-us prompt from the config. versionNumber is the app version it was saved under, so a
 * dismissed prompt comes back after an update.
 */
data class CommentData(
    var title: String,
    var message: String,
    var negativeButtonText: String,
    var positiveButtonText: String,
    var needShow: Boolean = true,
    var versionNumber: Int = SharkApp.instance.packageManager.getPackageInfo(SharkApp.instance.packageName, 0).versionCode
)
