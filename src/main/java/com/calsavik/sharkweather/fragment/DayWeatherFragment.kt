/*
 * Shows one day's forecast in a pager page: temperature range, climate text, an air-quality band,
 * wind, humidity, and sunrise and sunset times. newInstance sets the day data, humidity and video
 * path on fields and in the arguments, and onCreate restores them from there. onActivityCreated
 * then fills the views through setViewData. Whichever page setUserVisibleHint marks visible passes
 * its video path to WeatherDetailActivity and picks a weather icon from keywords in the climate
 * text. The root view is inflated once and reused.
 */
package com.calsavik.sharkweather.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.activity.WeatherDetailActivity
import com.calsavik.sharkweather.data.DayWeatherData
import com.calsavik.sharkweather.net.GsonHolder
import com.calsavik.sharkweather.util.DisplayUtils

class DayWeatherFragment : Fragment() {

    companion object {
        /**
         * Values are set directly on fields, since the pager marks the page visible before it is
         * created, and kept in the arguments, from which onCreate restores them when the system
         * recreates the fragment. mData and the video path must be set before visibility or
         * weather updates run.
         */
        fun newInstance(data: DayWeatherData, humidity: String?, weatherVideoFilePath: String): DayWeatherFragment {
            val fragment = DayWeatherFragment()
            fragment.mData = data
            fragment.mHumidity = humidity
            fragment.mWeatherVideoFilePath = weatherVideoFilePath
            val args = Bundle()
            // Stored as a JSON string so onCreate can rebuild an equal DayWeatherData with the
            // same Gson instance.
            args.putString("data", GsonHolder.gson!!.toJson(data))
            args.putString("humidity", humidity)
            args.putString("videoPath", weatherVideoFilePath)
            fragment.arguments = args
            return fragment
        }
    }

    private var mData: DayWeatherData? = null
    private var mHumidity: String? = null
    private var mWeatherVideoFilePath: String? = null
    /**
     * Kept across onCreateView calls so the same hierarchy, with the text already set, is handed
     * back when the fragment's view is recreated.
     */
    private var mView: View? = null
    /**
     * Last value from setUserVisibleHint; setViewData reads it to decide whether to push this
     * day's weather to the activity.
     */
    private var isCurrentVisible: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Overwrites the fields set in newInstance with equal values; after the system
            // recreates the fragment this is their only source, and fromJson gives null when the
            // string is missing.
            mData = GsonHolder.gson!!.fromJson(it.getString("data"), DayWeatherData::class.java)
            mHumidity = it.getString("humidity")
            mWeatherVideoFilePath = it.getString("videoPath")
        }
    }

    private fun initData() {
        setViewData(mData, mHumidity)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so requireView in setViewData has a root to search.
        initData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated only once and without a parent; a reused view may still sit in the previous
        // container, and a view can have only one parent, so it is detached before being returned.
        if (mView == null)
            mView = inflater.inflate(R.layout.fragment_day_weather, null)
        (mView?.parent as? ViewGroup)?.removeView(mView)
        return mView
    }

    /**
     * Only the page marked visible pushes its weather to the activity. This relies on mData having
     * been set through newInstance, or restored from its arguments.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        isCurrentVisible = isVisibleToUser
        if (isCurrentVisible) {
            // onWeatherChanged returns early while there is no view, so a hint that arrives before
            // onCreateView only records the flag, and setViewData repeats the push later.
            onWeatherChanged(mData!!)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setViewData(dayWeatherData: DayWeatherData?, humidity: String?) {
        if (dayWeatherData != null) {
            if (isCurrentVisible)
                onWeatherChanged(dayWeatherData)
            // Example: tempheight 30 and templow 22 give "30/22°".
            requireView().findViewById<TextView>(R.id.temperatureText).text = dayWeatherData.tempheight.toString() + "/" + dayWeatherData.templow + "°"
            requireView().findViewById<TextView>(R.id.climateText).text = DisplayUtils.toDisplayText(dayWeatherData.climate)
            val aqiText = DisplayUtils.toDisplayText(dayWeatherData.aqi)
            // When the AQI text is null, the aqiText view keeps the text and visibility it already
            // had.
            if (aqiText != null) {
                try {
                    val aqiInt = aqiText.toInt()
                    // Bands are checked from the highest down: 120 gives air_quality_3, 300 gives
                    // air_quality_6, and 49 or any negative value gives air_quality_1.
                    val aqi = when {
                        aqiInt >= 300 -> resources.getString(R.string.air_quality_6)
                        aqiInt >= 200 -> resources.getString(R.string.air_quality_5)
                        aqiInt >= 150 -> resources.getString(R.string.air_quality_4)
                        aqiInt >= 100 -> resources.getString(R.string.air_quality_3)
                        aqiInt >= 50 -> resources.getString(R.string.air_quality_2)
                        else -> resources.getString(R.string.air_quality_1)
                    }
                    requireView().findViewById<TextView>(R.id.aqiText).text = aqiInt.toString() + "  " + aqi
                    requireView().findViewById<TextView>(R.id.aqiText).visibility = View.VISIBLE
                } catch (e: NumberFormatException) {
                    requireView().findViewById<TextView>(R.id.aqiText).visibility = View.GONE
                }
            }

            requireView().findViewById<TextView>(R.id.windText).text = DisplayUtils.toDisplayText(dayWeatherData.direction) + "  " + DisplayUtils.toDisplayText(dayWeatherData.grade)
            if (humidity != null) {
                requireView().findViewById<TextView>(R.id.humidityText).text = humidity
                requireView().findViewById<TextView>(R.id.humidityText).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.humidityText).visibility = View.GONE
            }
            requireView().findViewById<TextView>(R.id.sunRiseText).text = getString(R.string.sunrise) + "  " + DisplayUtils.toDisplayText(dayWeatherData.sunrise) + "  " + getString(R.string.sunset) + "  " + DisplayUtils.toDisplayText(dayWeatherData.sunset)
        }
    }

    private fun onWeatherChanged(dayWeatherData: DayWeatherData) {
        // With no view yet, it returns before touching the activity's video path, so it can be
        // called at any point in the lifecycle.
        val weatherImage = view?.findViewById<ImageView>(R.id.weatherImage) ?: return
        (activity as? WeatherDetailActivity)?.setWeatherVideoPath(mWeatherVideoFilePath!!)

        val climate = DisplayUtils.toDisplayText(dayWeatherData.climate)
        // Missing or blank climate text shows the sun icon.
        if (climate == null || climate.isBlank()) {
            weatherImage.setImageResource(R.drawable.icon_sun)
            return
        }

        // Order matters: text that contains both 晴 and 雨 gets the sun icon, and 雨 with 雪 is tested
        // before 雨 alone, so mixed rain and snow gets its own icon.
        if (climate.contains("晴")) {                    //晴
            weatherImage.setImageResource(R.drawable.icon_sun)
        } else if (climate.contains("雨") && climate.contains("雪")) {       //雨夹雪
            weatherImage.setImageResource(R.drawable.icon_snow_rain)
        } else if (climate.contains("雷") && climate.contains("雨")) {   //雷阵雨
            weatherImage.setImageResource(R.drawable.icon_thunder_rain)
        } else if (climate.contains("雨")) {    //雨
            weatherImage.setImageResource(R.drawable.icon_rain)
        } else if (climate.contains("雷") && climate.contains("雨")) {   //雷阵雨
            weatherImage.setImageResource(R.drawable.icon_thunder_rain)
        } else if (climate.contains("雪")) {    //雪
            weatherImage.setImageResource(R.drawable.icon_snow)
        } else if (climate.contains("阴")) {    // 阴
            weatherImage.setImageResource(R.drawable.icon_cloudy)
        } else if (climate.contains("沙")) {  //沙 尘
            weatherImage.setImageResource(R.drawable.icon_sand)
        } else if (climate.contains("云")) {  //多云
            weatherImage.setImageResource(R.drawable.icon_cloud)
        } else if (climate.contains("雾")) {    // 雾 霾
            weatherImage.setImageResource(R.drawable.icon_fog)
        } else if (climate.contains("霾")) {
            weatherImage.setImageResource(R.drawable.icon_fog)
        } else if (climate.contains("风")) {
            weatherImage.setImageResource(R.drawable.icon_wind)
        } else {
            weatherImage.setImageResource(R.drawable.icon_sun)
        }
    }
}
