/*
 * Builds one column of the 15-day forecast and the air-quality badge helper it uses.
 * showAirQuality turns an AQI into a level, which indexes two parallel six-entry arrays of strings
 * and backgrounds. DayWeatherItemView inflates its layout once in the constructor. Each setData
 * call then fills the texts and icons and gives this day's and the neighbouring days' temperatures
 * to the TemperatureView, which draws them.
 */
package com.calsavik.sharkweather.widget.weather

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.util.DisplayUtils

/**
 * Index i in this array and in AIR_QUALITY_BGS below describes the same level, so both must keep
 * the same order and exactly six entries.
 */
private val AIR_QUALITY_TEXTS = intArrayOf(
    R.string.air_quality_1, R.string.air_quality_2, R.string.air_quality_3,
    R.string.air_quality_4, R.string.air_quality_5, R.string.air_quality_6
)
private val AIR_QUALITY_BGS = intArrayOf(
    R.drawable.bg_airquality_1, R.drawable.bg_airquality_2, R.drawable.bg_airquality_3,
    R.drawable.bg_airquality_4, R.drawable.bg_airquality_5, R.drawable.bg_airquality_6
)

/**
 * Shows an AQI's quality word on its level's background, with the bands the other air views use:
 * 优 below 50, then 良, 轻度, 中度, 重度 and 严重污染 from 50, 100, 150, 200 and 300.
 */
fun TextView.showAirQuality(aqi: Int) {
    // The level is the number of thresholds the AQI reaches: 120 reaches 50 and 100, giving 2
    // (轻度). Anything below 50, negatives included, gives 0, and 300 or more gives 5, so the index
    // always fits the arrays.
    val level = listOf(50, 100, 150, 200, 300).count { aqi >= it }
    text = resources.getString(AIR_QUALITY_TEXTS[level])
    background = ContextCompat.getDrawable(context, AIR_QUALITY_BGS[level])
}

/**
 * One day column (70dp wide) of the 15-day trend: date name and date, day climate and icon, the
 * day and night temperature points with their lines to the neighbouring days, night icon and
 * climate, wind and air quality. The columns stand side by side, so each draws its half of the
 * lines to its neighbours; -1000 stands for no neighbour.
 */
class DayWeatherItemView(context: Context) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // Fixed width of 70dp in pixels; the height follows the inflated content.
        layoutParams = ViewGroup.LayoutParams(DisplayUtils.dp2px(context, 70), ViewGroup.LayoutParams.WRAP_CONTENT)
        // Inflating into this view attaches the layout as children, which the findViewById calls
        // in setData depend on.
        View.inflate(context, R.layout.view_day_weather_item, this)
    }

    fun setData(
        datename: String?, date: String?, shortDate: String?, climate: String?, nightClimate: String?,
        dayCode: String?, nightCode: String?, direction: String?, grade: String?, aqi: String?,
        maxT: Int, minT: Int, dayT: Int, nightT: Int, prevDayT: Int, prevNightT: Int, nextDayT: Int, nextNightT: Int
    ) {
        findViewById<TextView>(R.id.dateName)?.text = datename
        findViewById<TextView>(R.id.shortDate)?.text = shortDate
        findViewById<TextView>(R.id.dayClimate)?.text = climate
        findViewById<TextView>(R.id.nightClimate)?.text = nightClimate
        findViewById<ImageView>(R.id.dayIcon)?.setImageResource(DisplayUtils.getResId(context, "weather_$dayCode"))
        findViewById<ImageView>(R.id.nightIcon)?.setImageResource(DisplayUtils.getResId(context, "weather_$nightCode"))
        findViewById<TextView>(R.id.windDirection)?.text = direction
        findViewById<TextView>(R.id.windGrade)?.text = grade
        // All eight temperatures are set before invalidate asks for a redraw.
        findViewById<TemperatureView>(R.id.temperatureView)?.run {
            tempMax = maxT
            tempMin = minT
            tempDay = dayT
            tempNight = nightT
            tempLeftDay = prevDayT
            tempLeftNight = prevNightT
            tempRightDay = nextDayT
            tempRightNight = nextNightT
            invalidate()
        }
        // A missing or non-numeric AQI hides the badge. INVISIBLE keeps its space, so the columns
        // stay aligned.
        val aqiValue = aqi?.toIntOrNull()
        // Unlike the lookups above, aqiText is required; !! throws if the layout does not have it.
        val aqiText = findViewById<TextView>(R.id.aqiText)!!
        if (aqiValue == null) {
            aqiText.visibility = View.INVISIBLE
        } else {
            aqiText.showAirQuality(aqiValue)
        }
    }
}
