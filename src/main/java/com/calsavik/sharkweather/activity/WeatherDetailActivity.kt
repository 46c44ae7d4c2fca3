/*
 * Finds the city in SpManager's saved list and builds one DayWeatherFragment per forecast day in a
 * ViewPager. A header title follows the selected page. Each fragment is given its own day's video
 * path, and setWeatherVideoPath is the public hook that plays such a path behind the pages.
 */
package com.calsavik.sharkweather.activity

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.activity.base.BaseActivity
import com.calsavik.sharkweather.adapter.base.TitledFragmentAdapter
import com.calsavik.sharkweather.fragment.DayWeatherFragment
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.manager.VideoResManager
import com.calsavik.sharkweather.util.DisplayUtils
import kotlinx.android.synthetic.main.activity_weather_detail.*

/**
 * The forecast days of one saved city (extras cityCode, isLocationCity), a page each, opened on
 * the day "index"; the page shown plays its day's weather video behind it.
 */
class WeatherDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weather_detail)
        btn_back.setOnClickListener { finish() }
        val extras = intent.extras ?: return
        val cityCode = extras.getLong("cityCode")
        val cities = SpManager.getLocalCityWeatherData()
        // The location city is the entry that has a location. Saved cities are matched by code
        // only among entries without one, so a code equal to the located city's never selects it.
        val data = if (extras.getBoolean("isLocationCity")) cities.firstOrNull { it.location != null }
        else cities.firstOrNull { it.citycode == cityCode && it.location == null }
        val days = data?.future ?: return
        cityName.text = DisplayUtils.formatText(data.city)
        val pages = days.map {
            val date = DisplayUtils.formatText(it.date)
            // Humidity is passed only for today's page; every other day gets null.
            val humidity = if (DisplayUtils.isToday(this, date)) data.today?.humidity else null
            DayWeatherFragment.newInstance(it, humidity, VideoResManager.getCityDayWeatherVideoFilePath(data, DisplayUtils.formatText(it.climate)))
        }
        val titles = days.map { "${DisplayUtils.formatText(it.datename) ?: ""} ${DisplayUtils.formatText(it.date)}".trim() }
        dayPager.adapter = TitledFragmentAdapter(supportFragmentManager, pages, titles)
        dayPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                dayTitle.text = titles[position]
            }
        })
        // An out-of-range index is clamped, for example 9 with 7 days opens the last page. days
        // must not be empty, or coerceIn throws because the range would be 0 to -1.
        val index = extras.getInt("index").coerceIn(0, days.size - 1)
        dayPager.currentItem = index
        dayTitle.text = titles[index]
    }

    /** Plays the day's video, muted and looping, unless it is already playing. */
    fun setWeatherVideoPath(path: String) {
        // The tag holds the path that is playing, so a repeated call with the same path does not
        // restart the video.
        if (bgVideoView.tag == path) return
        bgVideoView.tag = path
        bgVideoView.setOnErrorListener { _, _, _ -> true }
        bgVideoView.setOnPreparedListener { mp ->
            mp.setVolume(0f, 0f)
            mp.isLooping = true
        }
        bgVideoView.setVideoPath(path)
        bgVideoView.start()
    }

    override fun onLocated(location: String) {}
}
