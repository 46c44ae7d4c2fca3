/*
 * Handles a finished weather-video download. A failed download only builds an analytics bundle;
 * otherwise the city whose video info for the event URL points at the downloaded file is found,
 * the visible page gets the local video, and the current city's weather is refreshed.
 */
package com.calsavik.sharkweather.activity

import android.os.Bundle
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.event.WeatherVideoDownloadEvent
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.manager.WeatherBgManager
import com.calsavik.sharkweather.util.DisplayUtils
import io.reactivex.functions.Consumer

/**
 *
 * @说明：  天气视频下载
 */
class VideoDownloadEventConsumer(val activity: WeatherActivity):Consumer<WeatherVideoDownloadEvent> {
    override fun accept(event: WeatherVideoDownloadEvent) {
        val videoFilePath = event.videoFilePath
        val videoUrl = event.videoUrl
        // A null or empty path counts as a failed download.
        if(videoFilePath.isNullOrEmpty()) {
            val bundle=Bundle()
            bundle.putString(activity.resources.getString(R.string.ga_action),activity.resources.getString(R.string.ga_event_download_video_fail))
            bundle.putString(activity.resources.getString(R.string.ga_tag),activity.resources.getString(R.string.ga_event_download_video_fail))
        } else {
            // First match wins: if two cities resolve videoUrl to the same file, only the earlier
            // one is updated.
            val data:LocalCityWeatherData? = WeatherActivity.getCityDataList(activity).firstOrNull { localCityWeatherData ->
                val videoInfo =WeatherBgManager.getVideoInfo(localCityWeatherData, videoUrl)
                videoInfo!=null && videoInfo.filePath==videoFilePath
            }
            if(data!=null) {
                // Fetched again because the filter's value is not kept.
                val videoInfo = WeatherBgManager.getVideoInfo(data, videoUrl)
                if(videoInfo!=null) {
                    activity.runOnUiThread(UpdateCurrentItemRunnable(videoInfo, this, videoUrl, data))

                    // The matched city's position is compared with what SpManager returns when
                    // given the last valid index, e.g. 2 for three cities; only a match refreshes
                    // the weather.
                    if(WeatherActivity.getCityDataList(activity).indexOf(data)==SpManager.getCurrentCityIndex(WeatherActivity.getCityDataList(activity).size-1)) {
                        activity.runOnUiThread(RefreshWeatherRunnable(this, videoUrl, data))
                        val bundle=Bundle()
                        bundle.putString(activity.resources.getString(R.string.ga_action),activity.resources.getString(R.string.ga_event_download_video_success))
                        bundle.putString(activity.resources.getString(R.string.ga_tag),"${data.city},${DisplayUtils.formatClimate(data.now?.climate)}")
                    }
                }
            }
        }

    }
}
