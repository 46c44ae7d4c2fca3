/*
 * Runnable for the UI thread that hands a city's data and downloaded video URL to the weather page
 * the pager currently shows.
 */
package com.calsavik.sharkweather.activity

import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.manager.WeatherBgManager.VideoInfo
import com.calsavik.sharkweather.widget.NoScrollViewPager

class UpdateCurrentItemRunnable(private val videoInfo: VideoInfo, private val consumer:VideoDownloadEventConsumer, private val url: String?, private val data: LocalCityWeatherData?) :
    Runnable {
    override fun run() {
        val adapter= WeatherActivity.getFragmentAdapter(consumer.activity)
        val content = consumer.activity.findViewById<NoScrollViewPager>(R.id.mContent)
        // The target page is chosen by the pager's current position, not by data's city; a null
        // adapter or page skips the update.
        adapter?.getItem(content.currentItem)?.updateLocalVideo(data!!, videoInfo.videoUrl)
    }
}
