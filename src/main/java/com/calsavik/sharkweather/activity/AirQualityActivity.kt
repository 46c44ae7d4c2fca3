/*
 * Shows air-quality details for one stored city. initData picks the city's cached
 * LocalCityWeatherData from SpManager using the launching intent's extras. initView then fills the
 * blurred background, the city name, six pollutant boxes and two lists from that data. A delayed
 * Runnable sets the gauge to the current AQI half a second after setup. Leaving by back or by the
 * toolbar home item posts a LocationChangedEvent on RxBus.
 */
package com.calsavik.sharkweather.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.RxBus
import com.calsavik.sharkweather.activity.base.BaseActivity
import com.calsavik.sharkweather.adapter.AirForcecat5Adapter
import com.calsavik.sharkweather.adapter.AirStationAdapter
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.event.LocationChangedEvent
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.manager.VideoResManager
import com.calsavik.sharkweather.util.blurBitmap
import com.calsavik.sharkweather.util.toDisplayText
import kotlinx.android.synthetic.main.activity_air_quality.*
import java.util.regex.Pattern

class AirQualityActivity : BaseActivity() {
    private var mAirForcecat5Adapter: AirForcecat5Adapter? = null
    private var mAirStationAdapter: AirStationAdapter? = null
    private var data: LocalCityWeatherData? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_air_quality)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        // initData must run first, because initView reads data and does nothing when it is null.
        // That happens when the intent had no extras or no city matched.
        initData()
        initView()
    }

    override fun onBackPressed() {
        // Both system back and the toolbar home item pass through here, so subscribers get one
        // LocationChangedEvent per exit.
        RxBus.post(LocationChangedEvent())
        super.onBackPressed()
    }

    private fun initData() {
        intent?.run {
            if (intent.extras != null) {
                // Missing extras default to false and 0L. An intent without cityCode therefore
                // matches only a city whose citycode is 0.
                val isLocationCity = intent.extras!!.getBoolean("isLocationCity")
                val cityCode = intent.extras!!.getLong("cityCode")
                // The located city is the first stored entry with a non-null location. Otherwise
                // it is the first entry with the requested citycode, and no match leaves data
                // null.
                this@AirQualityActivity.data = if (isLocationCity) {
                    SpManager.getLocalCityWeatherData().firstOrNull { it.location != null }
                } else {
                    SpManager.getLocalCityWeatherData().firstOrNull { it.citycode == cityCode }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        data?.run {
            val cityVideoData = VideoResManager.getCityWeatherVideoData(this)
            //背景图片
            weatherBgImage.setImageBitmap(
                VideoResManager.getVideoFirstFrameBitmap(
                    cityVideoData.currentVideoFilePath
                )?.blurBitmap(15f)
            )

            if (location != null) {
                val drawable = ContextCompat.getDrawable(this@AirQualityActivity, R.drawable.icon_location_white)!!
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // the intrinsic size first; with zero bounds the icon would not show.
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                cityName.setCompoundDrawables(drawable, null, null, null)
            }

            //城市名称
            val p = Pattern.compile("[\u4e00-\u9fa5]")
            // The pattern matches one character in U+4E00–U+9FA5, and find() is true if the name
            // contains any such character. A name with at least one is shown unchanged; a name
            // with none goes through toDisplayText.
            val m = p.matcher(city)
            val containsCN = m.find()
            if (containsCN) {
                cityName.text = city
            } else {
                cityName.text = city.toDisplayText()
            }

            // Each box holds its own type and number TextViews, so findViewById is scoped to that
            // box. All six boxes are left untouched when airnow is null.
            airnow?.run {
                pm25Box.run {
                    findViewById<TextView>(R.id.type).text = "PM2.5"
                    findViewById<TextView>(R.id.number).text = pm25.toDisplayText()
                }
                pm10Box.run {
                    findViewById<TextView>(R.id.type).text = "PM10"
                    findViewById<TextView>(R.id.number).text = pm10.toDisplayText()
                }
                o3Box.run {
                    findViewById<TextView>(R.id.type).text = "O₃"
                    findViewById<TextView>(R.id.number).text = o3.toDisplayText()
                }
                so2Box.run {
                    findViewById<TextView>(R.id.type).text = "SO₂"
                    findViewById<TextView>(R.id.number).text = so2.toDisplayText()
                }
                coBox.run {
                    findViewById<TextView>(R.id.type).text = "CO"
                    findViewById<TextView>(R.id.number).text = co.toDisplayText()
                }
                no2Box.run {
                    findViewById<TextView>(R.id.type).text = "NO₂"
                    findViewById<TextView>(R.id.number).text = no2.toDisplayText()
                }
            }
            airdaily?.run daily@{
                //xxrv初始化
                val linearLayoutManager = LinearLayoutManager(this@AirQualityActivity)
                airForecast5List.run {
                    // Nested scrolling is disabled on both lists. The adapter gets a mutable copy
                    // of the daily entries.
                    isNestedScrollingEnabled = false
                    layoutManager = linearLayoutManager
                    mAirForcecat5Adapter =
                        AirForcecat5Adapter(this@AirQualityActivity, this@daily.toMutableList())
                    adapter = mAirForcecat5Adapter
                }
            }
            airstations?.run stations@{
                //xxrv初始化
                val linearLayoutManager = LinearLayoutManager(this@AirQualityActivity)
                detectionList.run {
                    isNestedScrollingEnabled = false
                    layoutManager = linearLayoutManager
                    //只显示有空气质量数据的监测点
                    val stationsWithAqi = this@stations.filter { it.aqi.isNotEmpty() }
                    mAirStationAdapter = AirStationAdapter(
                        this@AirQualityActivity,
                        stationsWithAqi.toMutableList()
                    )
                    adapter = mAirStationAdapter
                }
            }
            // Handler() binds to the calling thread's looper, which is the main thread here since
            // onCreate runs there. The 500 ms delay counts from this call.
            val handler = Handler()
            handler.postDelayed(AqiUpdater(this, this@AirQualityActivity), 500)
        }
    }
    /**
     * Runs once after the delay, passing the current AQI, converted to an Int, to roundIndicator.
     * Does nothing when airnow is null.
     */
    private class AqiUpdater(val data: LocalCityWeatherData, val activity: AirQualityActivity) :
        Runnable {

        override fun run() {
            data.airnow?.run {
                activity.roundIndicator.resetValue(aqi.toDisplayText()!!.toInt())
            }
        }

    }
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the home item is handled here. super still runs for it and for every other item,
        // and its result is returned.
        when (item!!.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onLocated(location: String) {
    }
}
