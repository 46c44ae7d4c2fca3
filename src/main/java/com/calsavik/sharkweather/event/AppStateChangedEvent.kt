/*
 * Event posted when the app switches between background and foreground, carrying isForeground.
 */
package com.calsavik.sharkweather.event

/**
 * desc :app从后台到前台切换 事件
 */
data class AppStateChangedEvent(var isForeground: Boolean) {
    override fun toString(): String {
        return "OnAppStateChangedEvent(isForeground=$isForeground)"
    }
}
