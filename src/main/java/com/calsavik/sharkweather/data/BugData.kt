package com.calsavik.sharkweather.data

/** A crash report: the app, the device and the stack trace. */
data class BugData(
    val packageName: String?,
    val versionName: String?,
    val osVersion: String?,
    val model: String?,
    val errorMessage: String?
)
