package com.calsavik.sharkweather.manager

/**
 * The user's settings, kept in SpManager.
 */
object SettingManager {

    /** No-image mode: news pictures show their placeholder. */
    val graphFreeModeOn: Boolean
        get() = SpManager.isGraphFreeModeOn()
}
