/*
 * Works out which background video a city's weather screen plays, asks the presenter for the
 * city's share video, and reads a video's first frame. getVideoInfo gets the city's video data
 * from VideoResManager and lays the caller's path and any downloaded video over it. getBgBitmap
 * then reads a frame from the videoRes that getVideoInfo returned. Both turn any exception into
 * null, so callers must handle a missing result.
 */
package com.calsavik.sharkweather.manager

import android.graphics.Bitmap
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.presenter.WeatherVideoPresenter
import com.calsavik.sharkweather.util.DisplayUtils

/**
 * The weather screen's background video for a city, on VideoResManager's video files.
 */
object WeatherBgManager {

    /**
     * path is played; videoRes is the city's video for its weather (the background picture comes
     * from it); videoUrl is the url the caller named; filePath is where the city's own video is
     * kept once downloaded.
     */
    class VideoInfo(val path: String?, val videoRes: String?, val videoUrl: String?, val filePath: String?)

    /**
     * The given path wins, then a video downloaded for the city, then the video VideoResManager
     * picks. Null when the city's video can't be worked out.
     */
    fun getVideoInfo(data: LocalCityWeatherData, path: String? = null): VideoInfo? = try {
        val video = VideoResManager.getCityWeatherVideoData(data)
        /**
         * Only a city flagged hasUpdateVideo contributes its videoLocalPath; otherwise a stored
         * path is ignored.
         */
        val downloaded = if (data.hasUpdateVideo) data.videoLocalPath else null
        /**
         * videoRes stays VideoResManager's current file even when path or a download changes what
         * is played.
         */
        VideoInfo(path ?: downloaded ?: video.currentVideoFilePath, video.currentVideoFilePath, path, video.realVideoFilePath)
    } catch (e: Exception) {
        null
    }

    /** Asks the server for the share video of the city's current weather. */
    fun fetchWeatherVideo(data: LocalCityWeatherData, presenter: WeatherVideoPresenter) {
        // A missing or unreadable day code falls back to weather code 0. The city code string is
        // passed for both of the presenter's last two arguments.
        val weatherCode = DisplayUtils.formatText(data.now?.daycode)?.toIntOrNull() ?: 0
        presenter.getWeatherVideo(weatherCode, data.citycode.toString(), data.citycode.toString())
    }

    /** The first frame of the video; null when it can't be read. */
    fun getBgBitmap(videoRes: String): Bitmap? = try {
        VideoResManager.getVideoFirstFrameBitmap(videoRes)
    } catch (e: Exception) {
        null
    }
}
