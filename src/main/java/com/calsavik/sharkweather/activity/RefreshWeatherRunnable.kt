/*
 * Runnable that refreshes a city's weather on the consumer's activity; data must be non-null when
 * run.
 */
package com.calsavik.sharkweather.activity

import com.calsavik.sharkweather.data.LocalCityWeatherData

class RefreshWeatherRunnable(
    private val consumer: VideoDownloadEventConsumer,
    private val url: String?,
    private val data: LocalCityWeatherData?
) : Runnable {

    override fun run() {
        WeatherActivity.refreshCityWeather(consumer.activity, data!!)
    }
}
