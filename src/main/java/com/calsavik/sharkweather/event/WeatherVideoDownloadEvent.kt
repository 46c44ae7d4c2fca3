package com.calsavik.sharkweather.event

/**
 * desc :天气视频下载 事件
 */
data class WeatherVideoDownloadEvent(var videoFilePath: String? = null,var videoUrl: String? = null) {
    /**
     * Both fields default to null, so the event can be posted empty.
     */
    override fun toString(): String {
        return "OnWeatherVideoDownloadEvent(videoFilePath=$videoFilePath, videoUrl=$videoUrl)"
    }
}
