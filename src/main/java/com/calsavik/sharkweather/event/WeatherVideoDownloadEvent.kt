package com.calsavik.sharkweather.event

/**
 * desc :天气视频下载 事件
 */
data class WeatherVideoDownloadEvent(private var data: VideoDownload) {
    fun getDataValue() = data

    /**
     * One finished download of a city's weather video: path is the saved file. A failed download
     * has isSuccess false.
     */
    data class VideoDownload(var isSuccess: Boolean, var city: String? = null, var cityCode: Long = 0L, var path: String? = null)

    override fun toString(): String {
        return "OnWeatherVideoDownloadEvent(data=$data)"
    }
}
