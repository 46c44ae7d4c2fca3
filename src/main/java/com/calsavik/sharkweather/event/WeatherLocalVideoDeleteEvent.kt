/*
 * Posted with a cached weather video's local file path when that video is dropped; the path may be
 * null.
 */
package com.calsavik.sharkweather.event

/**
 * desc :本地天气视频删除 事件
 */
data class WeatherLocalVideoDeleteEvent(var videoLocalPath: String?) {
    override fun toString(): String {
        return "OnWeatherLocalVideoDeleteEvent(videoLocalPath=$videoLocalPath)"
    }
}
