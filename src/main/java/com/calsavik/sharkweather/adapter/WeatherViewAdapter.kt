/*
 * Fills one swipeable page per city in a weather pager: each page is a nested scroll view holding
 * a background image, current conditions, rain and alert chips, hourly and multi-day forecasts,
 * and living-index tiles, all taken from one LocalCityWeatherData. onCreate and onBind size the
 * page and reset its scroll, then resetData fills every section and wires its scroll and click
 * listeners. Scrolling one page copies the same scroll position to every page created so far, so
 * swiping between cities keeps the offset. Clicks go out through an optional IJumpListener set
 * with setJumpListener. Separate entry points update the refresh banner, swap the background,
 * toggle the video tip, and capture the page as a bitmap.
 */
package com.calsavik.sharkweather.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import androidx.core.app.ActivityCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.adapter.base.CommonRecyclerAdapter
import com.calsavik.sharkweather.constant.Constant
import com.calsavik.sharkweather.utils.AnimUtil
import com.calsavik.sharkweather.utils.BitmapUtil
import com.calsavik.sharkweather.utils.LogUtil
import com.calsavik.sharkweather.utils.ScrollUtil
import com.calsavik.sharkweather.utils.UnitUtil
import com.calsavik.sharkweather.data.AlertData
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.manager.ImageLoader
import com.calsavik.sharkweather.widget.CommonNestedScrollView
import com.calsavik.sharkweather.widget.weather.DailyHourWeatherIconView
import com.calsavik.sharkweather.widget.weather.DailyHourWeatherView
import com.calsavik.sharkweather.widget.weather.DayWeatherItemView
import com.calsavik.sharkweather.widget.weather.ObservableScrollView

import java.text.SimpleDateFormat

/**
 * Binds each LocalCityWeatherData in the shared list to one full-screen page; the list and
 * inflater handling come from CommonRecyclerAdapter.
 */
class WeatherViewAdapter constructor(mContext: Context, mDatas: MutableList<LocalCityWeatherData>) :
        CommonRecyclerAdapter<LocalCityWeatherData>(mContext, mDatas) {
    /**
     * Receives every navigation and media click; it stays null until setJumpListener is called,
     * and some click handlers assert it is set.
     */
    private var mJumpListener: IJumpListener? = null
    private var mContext: Context = mContext
    /**
     * Keeps every holder this adapter has created, so the scroll listener can copy one page's
     * scroll position to all the others.
     */
    private var listHolder: MutableList<RecyclerView.ViewHolder> = ArrayList()

    /**
     * Inflates one page and starts its scroll view at Constant.scroolHeight, so a new page opens
     * at the same offset that onBind restores.
     */
    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val inflater = getLayoutInflater()
        val layout = inflater!!.inflate(R.layout.item_weahter_view, parent, false)
        with(layout) {
            val scrollView = this.findViewById<CommonNestedScrollView>(R.id.scrollView)
            scrollView.setScrollY(Constant.scroolHeight)
        }
        // The stored holder wraps the same inflated layout as the returned one, so the scroll-sync
        // loop reaches this page's scroll view.
        listHolder.add(ViewHolder(layout))
        return ViewHolder(layout)
    }

    /**
     * Recycled pages are reset to the shared start offset and resized before any content is filled
     * in.
     */
    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: LocalCityWeatherData) {
        viewHolder?.itemView?.findViewById<CommonNestedScrollView>(R.id.scrollView)?.setScrollY(Constant.scroolHeight)
        // The top block is made screen height minus 150dp, so the first section starts just above
        // the bottom edge; for example, a 2000 px screen at density 3 gives 2000 - 450 = 1550 px.
        // The stop listener uses the same value as its snap target.
        val height = UnitUtil.getScreenHeight(mContext) - UnitUtil.dp2px(mContext, 150)
        val params = viewHolder?.itemView?.findViewById<RelativeLayout>(R.id.topContentBox)?.layoutParams
        params?.let {
            it.height = height
            viewHolder?.itemView?.findViewById<RelativeLayout>(R.id.topContentBox)?.layoutParams = it
        }

        // The tag is 0L when the entry has a location, and its citycode otherwise.
        viewHolder?.itemView?.setTag(if (data.location != null) 0L else data.citycode)
        resetData(viewHolder?.itemView, data)
    }


    /**
     * Rebuilds every section of a page from data: each block is shown and filled when its part of
     * data is non-null and hidden otherwise. Listeners are set again on each call, replacing the
     * earlier ones, and views added at runtime are removed first so a rebind does not stack
     * duplicates.
     */
    fun resetData(itemView: View?, data: LocalCityWeatherData) {
        itemView?.let {
            val source = itemView
            LogUtil.log(this, "--------------", "设置了高度")
            // The blurred background starts transparent at the top of the page; its alpha is
            // driven by the scroll listener below.
            val bgInfo = ImageLoader.getWeatherBg(data)
            source.findViewById<ImageView>(R.id.weatherBgImage)?.let {
                val bgBitmap = ImageLoader.loadBitmap("" + bgInfo.getFilePath())
                it.setImageBitmap(if (bgBitmap == null) {
                    null
                } else {
                    BitmapUtil.blur(bgBitmap, 15.0f)
                })
            }

            // Background and cover alpha grow with scroll depth as 1.1 × scrollY / screenHeight;
            // for example, on a 2000 px screen, scrollY 1000 gives 0.55, and full opacity is
            // reached at about 91% of the screen height.
            source.findViewById<CommonNestedScrollView>(R.id.scrollView)?.let {
                it.setOnScrollChangeListener(object :NestedScrollView.OnScrollChangeListener {
                    override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                        val flag  = scrollY.toFloat() / UnitUtil.getScreenHeight(mContext)
                        val alpha = 1.1f * flag
                        source.findViewById<ImageView>(R.id.weatherBgImage)?.let{
                            it.alpha = alpha
                        }
                        source.findViewById<FrameLayout>(R.id.cover)?.let{
                            it.alpha = alpha
                        }
                        // Copies this page's offset to every known page so the other cities line
                        // up when swiped to.
                        listHolder.forEach {
                            it.itemView.findViewById<CommonNestedScrollView>(R.id.scrollView)?.setScrollY(scrollY)
                        }
                    }
                })
            }

            source.findViewById<CommonNestedScrollView>(R.id.scrollView)?.let {
                ScrollUtil.setFlingLimit(it, 1000)
            }

            // When scrolling stops, the page snaps to one of two rest positions instead of staying
            // in between.
            source.findViewById<CommonNestedScrollView>(R.id.scrollView)?.let {
                it.setOnStopListener(object : CommonNestedScrollView.OnStopListener {
                    override fun onStop(scrollViewY: Int, appBarExpanded: Boolean) {
                        // While expanded, a stop between 30dp and screen height minus 120dp
                        // scrolls smoothly to screen height minus 150dp, the same value as the top
                        // block height set in onBind.
                        if (appBarExpanded) {
                            val minLine = UnitUtil.dp2px(mContext, 30f)
                            val maxLine = UnitUtil.getScreenHeight(mContext) - UnitUtil.dp2px(mContext, 120f)
                            if (minLine <= scrollViewY && maxLine >= scrollViewY) {
                                source.findViewById<CommonNestedScrollView>(R.id.scrollView)?.smoothScrollTo(0, UnitUtil.getScreenHeight(mContext) - UnitUtil.dp2px(mContext, 150))
                            }
                        } else {
                            // While collapsed, any stop above screen height minus 80dp springs
                            // back to the top; deeper positions are left as they are.
                            if (scrollViewY < UnitUtil.getScreenHeight(mContext) - UnitUtil.dp2px(mContext, 80f))
                                source.findViewById<CommonNestedScrollView>(R.id.scrollView)?.smoothScrollTo(0, 0)
                        }

                    }
                })
            }


            // Current temperature and condition text only appear when the now part is present.
            if (data.now != null) {
                val nowData = data.now!!

                source.findViewById<TextView>(R.id.temperatureText)?.let {
                    it.text = UnitUtil.asString(nowData.temp)
                }
                source.findViewById<TextView>(R.id.climateText)?.let {
                    it.text = UnitUtil.asString(nowData.climate)
                }
                source.findViewById<RelativeLayout>(R.id.temperatureBox)?.let {
                    it.visibility = View.VISIBLE
                }
            } else {
                source.findViewById<RelativeLayout>(R.id.temperatureBox)?.let {
                    it.visibility = View.GONE
                }
            }
            // Shows AQI value and quality on one chip; tapping it asks the listener to open air
            // quality for this city.
            if (data.airnow != null) {
                val airNowData = data.airnow!!
                source.findViewById<TextView>(R.id.aqiText)?.let {
                    it.text = "" + UnitUtil.asString(airNowData.aqi) + " " + UnitUtil.asString(airNowData.quality)
                }
                source.findViewById<TextView>(R.id.aqiText)?.let {
                    it.setOnClickListener {
                        mJumpListener?.onToAirQualityActivity(data)
                    }
                }

                source.findViewById<TextView>(R.id.aqiText)?.let {
                    it.visibility = View.VISIBLE
                }
            } else {
                source.findViewById<TextView>(R.id.aqiText)?.let {
                    it.visibility = View.GONE
                }
            }
            // The rain chip and the alert chips share rainyBox, so alerts are only drawn when
            // precipitation data exists.
            if (data.precipminit != null) {

                // Clears chips from an earlier bind before adding new ones.
                source.findViewById<LinearLayout>(R.id.rainyBox).removeAllViews()

                val precipminit = data.precipminit
                // The chip is added to rainyBox before its layout params are read, because a view
                // gets its params from its parent when it is added.
                precipminit?.let{
                    val tv = TextView(mContext)
                    tv.background = ActivityCompat.getDrawable(mContext, R.drawable.btn_translucent)
                    tv.gravity = Gravity.CENTER
                    tv.setPadding(UnitUtil.dp2px(mContext, 12), 0, UnitUtil.dp2px(mContext, 12), 0)
                    source.findViewById<LinearLayout>(R.id.rainyBox).addView(tv)
                    val params = tv.layoutParams
                    params.height = UnitUtil.dp2px(mContext, 30)
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    tv.layoutParams = params
                    tv.compoundDrawablePadding = UnitUtil.dp2px(mContext, 6.5f)
                    tv.setTextColor(Color.parseColor("#FFFFFF"))
                    //降水量大于 0.03 表示有降水
                    var hasMinit = it.minit.any { it > 0.03 }
                    // Precipitation is shown when any minute value is above 0.03; for example,
                    // [0.0, 0.02, 0.05] counts as rain, and an all-zero list shows the no-rain
                    // icon.
                    if (hasMinit) {
                        tv.text = "有降水"
                        val frameAnim = mContext.resources.getDrawable(R.drawable.anim_rain) as AnimationDrawable
                        frameAnim.setBounds(0, 0, UnitUtil.dp2px(mContext, 20), UnitUtil.dp2px(mContext, 20))
                        tv.setCompoundDrawables(frameAnim, null, null, null)
                        frameAnim.start()
                    } else {
                        tv.text = "无降水"
                        val frameAnim = mContext.resources.getDrawable(R.drawable.icon_not_rain)
                        frameAnim.setBounds(0, 0, UnitUtil.dp2px(mContext, 20), UnitUtil.dp2px(mContext, 20))
                        tv.setCompoundDrawables(frameAnim, null, null, null)
                    }
                    // This handler asserts that the jump listener has been set.
                    tv.setOnClickListener {
                        mJumpListener!!.onToRainyActivity(data)
                    }
                }


                // Adds one chip per alert, in list order, after the rain chip; its text and icon
                // come from the alert level code.
                data.alerts?.let {
                    it.forEach {
                        val tv = TextView(mContext)
                        tv.background = ActivityCompat.getDrawable(mContext, R.drawable.btn_translucent)
                        tv.gravity = Gravity.CENTER
                        tv.setTextColor(Color.parseColor("#FFFFFF"))
                        tv.setPadding(UnitUtil.dp2px(mContext, 12), 0, UnitUtil.dp2px(mContext, 12), 0)
                        source.findViewById<LinearLayout>(R.id.rainyBox).addView(tv)
                        tv.compoundDrawablePadding = UnitUtil.dp2px(mContext, 6.5f)
                        val params = tv.layoutParams
                        params.height = UnitUtil.dp2px(mContext, 30)
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        tv.layoutParams = params
                        // getAlertStr uses the first two characters of level and getAlertDrawable
                        // uses the first four, so level must be at least four characters long.
                        tv.text = getAlertStr(it.level)
                        val drawable = getAlertDrawable(it.level)
                        drawable.setBounds(0, 0, UnitUtil.dp2px(mContext, 20), UnitUtil.dp2px(mContext, 20))
                        tv.setCompoundDrawables(drawable, null, null, null)
                        val alertData = it
                        tv.setOnClickListener {
                            mJumpListener!!.onToEarlyWarnActivity(alertData, data)
                        }
                    }
                }
                // Visibility is set without a null check, so the layout must contain rainyBox.
                source.findViewById<LinearLayout>(R.id.rainyBox).let{
                    it.visibility = View.VISIBLE
                }
            } else {
                source.findViewById<LinearLayout>(R.id.rainyBox).let{
                    it.visibility = View.GONE
                }
            }
            if (data.today != null) {
                val todayData = data.today!!
                source.findViewById<TextView>(R.id.windText)?.let {
                    it.text = todayData.wind
                }
                source.findViewById<TextView>(R.id.humidityText)?.let {
                    it.text = todayData.humidity
                }
                source.findViewById<RelativeLayout>(R.id.airBox)?.let {
                    it.visibility = View.VISIBLE
                }
            } else {
                source.findViewById<RelativeLayout>(R.id.airBox)?.let{
                    it.visibility = View.GONE
                }
            }
            // Only hour items with type 1 feed the hourly chart, the icon row, and the high and
            // low labels.
            if (data.hour != null) {
                val hourWeatherData = data.hour!!
                source.findViewById<DailyHourWeatherView>(R.id.dailyHourWeatherView)?.let {
                    it.resetData(hourWeatherData.items.filter { it.type == 1 })
                }
                source.findViewById<DailyHourWeatherIconView>(R.id.dailyHourWeatherIconView)?.let {
                    it.resetData(hourWeatherData.items.filter { it.type == 1 })
                }
                source.findViewById<DailyHourWeatherIconView>(R.id.dailyHourWeatherIconView)?.let {
                    // Links the icon row to the chart view; this requires the chart view to exist
                    // in the layout.
                    it.attachDailyHourWeatherView(source.findViewById<DailyHourWeatherView>(R.id.dailyHourWeatherView)!!)
                }
                // maxBy and minBy are asserted non-null, so hour data needs at least one type-1
                // item.
                val hourItems = hourWeatherData.items.filter { it.type == 1 }
                val maxTemperature = hourItems.maxBy { it.temp }!!
                val maxTemperatureStr = "${maxTemperature.temp}" + "\u00B0"

                val minTemperature = hourItems.minBy { it.temp }!!
                val minTemperatureStr = "${minTemperature.temp}" + "\u00B0"
                source.findViewById<TextView>(R.id.temperatureMaxText)?.let {
                    it.text = maxTemperatureStr
                }
                source.findViewById<TextView>(R.id.temperatureMinText)?.let {
                    it.text = minTemperatureStr
                }
                source.findViewById<LinearLayout>(R.id.dailyHourWeatherBox)?.let {
                    it.visibility = View.VISIBLE
                }
            } else {
                source.findViewById<LinearLayout>(R.id.dailyHourWeatherBox)?.let{
                    it.visibility = View.GONE
                }
            }
            // Horizontal scrolling of the hourly strip is passed to the icon row as an offset so
            // the icons move with the chart.
            source.findViewById<ObservableScrollView>(R.id.dailyHourWeatherScrollView)?.let {
                it.setOnScrollListener(object : ObservableScrollView.OnScrollListener {
                    override fun onScroll(offset: Int) {
                        source.findViewById<DailyHourWeatherIconView>(R.id.dailyHourWeatherIconView)?.let {
                            it.onScroll(offset)
                        }
                    }
                })
            }

            // Fills the today and tomorrow cards and the multi-day strip from future.
            if (data.future != null) {
                val weekWeather = data.future!!
                // Each day is checked for being today and then for being tomorrow; a day that
                // matches today skips the tomorrow check through continue.
                val days = (0 until weekWeather.size).asSequence().map { index -> data.future!![index] }.iterator()
                while (days.hasNext()) {
                    val day = days.next()
                    // asString(day.date) is asserted non-null, so every future entry needs a date.
                    if (UnitUtil.isToday(this, UnitUtil.asString(day.date)!!)) {
                        source.findViewById<TextView>(R.id.todayWeather)?.text = UnitUtil.asString(day.climate)
                        source.findViewById<TextView>(R.id.todayTemperature)?.text = "${day.tempheight}/${day.templow}" + "\u00B0"
                        val todayResId = UnitUtil.getResId(mContext, "weather_" + UnitUtil.asString(day.daycode))
                        source.findViewById<ImageView>(R.id.todayWeatherImage)?.let {
                            it.setImageResource(todayResId)
                        }

                        var sunriseTime: String? = null
                        var sunsetTime: String? = null
                        // Sunrise and sunset always come from the first future entry, whichever
                        // index matched today, and they decide whether the card says today or
                        // tonight.
                        data.future?.let { weekWeather ->
                            sunriseTime = UnitUtil.asString(weekWeather[0].sunrise)!!
                            sunsetTime = UnitUtil.asString(weekWeather[0].sunset)!!
                            source.findViewById<TextView>(R.id.sunriseText)!!.setText(sunriseTime)
                            source.findViewById<TextView>(R.id.sunsetText)!!.setText(sunsetTime)
                        }
                        if (UnitUtil.isDaytime(this, sunriseTime, sunsetTime)) {
                            source.findViewById<TextView>(R.id.today)?.text = mContext.resources.getString(R.string.today)
                        } else {
                            source.findViewById<TextView>(R.id.today)?.setText(mContext.resources.getString(R.string.tonight))
                        }
                        continue
                    }
                    if (UnitUtil.isTomorrow(this, (UnitUtil.asString(day.date)!!))) {
                        source.findViewById<TextView>(R.id.tomorrowWeather)?.text = UnitUtil.asString(day.climate)
                        source.findViewById<TextView>(R.id.tomorrowTemperature)?.text = "${day.tempheight}/${day.templow}" + "\u00B0"
                        val tomorrowResId = UnitUtil.getResId(mContext, "weather_" + UnitUtil.asString(day.daycode))
                        source.findViewById<ImageView>(R.id.tomorrowWeatherImage)?.setImageResource(tomorrowResId)
                    }
                }
                // Visibility is set without a null check, so the layout must contain
                // todayTomorrowBox.
                source.findViewById<LinearLayout>(R.id.todayTomorrowBox).let{
                    it.visibility = View.VISIBLE
                }
                source.findViewById<LinearLayout>(R.id.dayTemperatureBox)?.let{
                    it.removeAllViews()
                }




                // Collects highs and lows in day order; both lists are the same length as future
                // and are indexed in parallel below.
                val highTemperatures = ArrayList<Int>()
                val lowTemperatures = ArrayList<Int>()
                for (i in 0..data.future!!.size - 1) {
                    highTemperatures.add(data.future!!.get(i).tempheight)
                    lowTemperatures.add(data.future!!.get(i).templow)
                }
                // One shared scale from the lowest low to the highest high across all days lets
                // every item draw its curve on the same axis; this needs future to be non-empty.
                val maxValue = Math.max(highTemperatures.max()!!, lowTemperatures.max()!!)
                val minValue = Math.min(highTemperatures.min()!!, lowTemperatures.min()!!)

                // Each day gets its own view, passed its neighbours' highs and lows so it can draw
                // joined segments. -1000 marks a missing neighbour at either end; for example,
                // with highs [30, 32, 28], index 0 gets previous -1000 and next 32.
                for (index in 0 until data.future!!.size) {
                    val dayWeather = data.future!![index]
                    val dayWeatherItemView = DayWeatherItemView(mContext)
                    // Dates are parsed as yyyy-MM-dd and shown as MM/dd; a date in any other form
                    // makes parse throw.
                    val date = SimpleDateFormat("yyyy-MM-dd").parse(UnitUtil.asString(dayWeather.date))
                    dayWeatherItemView.setData(UnitUtil.asString(dayWeather.datename),
                            UnitUtil.asString(dayWeather.date), SimpleDateFormat("MM/dd").format(date.time),
                            UnitUtil.asString(dayWeather.climate), UnitUtil.asString(dayWeather.nightclimate),
                            UnitUtil.asString(dayWeather.daycode), UnitUtil.asString(dayWeather.nightcode),
                            UnitUtil.asString(dayWeather.direction), UnitUtil.asString(dayWeather.grade),
                            UnitUtil.asString(dayWeather.aqi), maxValue, minValue,
                            highTemperatures[index], lowTemperatures[index],
                            if (index == 0) -1000 else highTemperatures[index - 1],
                            if (index == 0) -1000 else lowTemperatures[index - 1],
                            if (index == highTemperatures.size - 1) -1000 else highTemperatures[index + 1],
                            if (index == lowTemperatures.size - 1) -1000 else lowTemperatures[index + 1])
                    source.findViewById<LinearLayout>(R.id.dayTemperatureBox).addView(dayWeatherItemView)
                }
                // View.setNestedScrollingEnabled exists from API 21, so older devices skip this
                // call.
                if (Build.VERSION.SDK_INT >= 21) {
                    source.findViewById<ObservableScrollView>(R.id.dayTemperatureScrollView).setNestedScrollingEnabled(false)
                }
                // A tap on the strip is turned into a day index by dividing its x offset by 70dp,
                // the assumed width of each day item.
                source.findViewById<ObservableScrollView>(R.id.dayTemperatureScrollView).setOnCustomClickListener(object : ObservableScrollView.OnCustomClickListener {
                    override fun onClick(x: Float) {
                        // For example, at density 3, 70dp is 210 px, so x = 450 gives 2.14, which
                        // becomes day 2.
                        val position = (x / UnitUtil.dp2px(mContext, 70f)).toInt()
                        mJumpListener?.onToWeatherDetailActivity(data,position)
                    }
                })
                source.findViewById<LinearLayout>(R.id.day15WeatherBox)?.let{
                    it.visibility = View.VISIBLE
                }
            } else {
                source.findViewById<LinearLayout>(R.id.todayTomorrowBox).let{
                    it.visibility = View.GONE
                }
                source.findViewById<LinearLayout>(R.id.day15WeatherBox)?.let{
                    it.visibility = View.GONE
                }
            }
            // Opens detail at the index of today in future; -1 means no entry matched, and then
            // nothing is sent.
            source.findViewById<RelativeLayout>(R.id.todayBox).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    // The loop stops at the first match; with no match, index ends equal to size
                    // and is mapped to -1.
                    var todayIndex = data.future?.let {
                        var index = 0
                        for (i in it.iterator()) {
                            if (UnitUtil.isToday(this@WeatherViewAdapter, (UnitUtil.asString(i.date)!!))) {
                                break
                            }
                            index++
                        }
                        when {
                            index >= it.size -> -1
                            else -> index
                        }
                    }
                    if (todayIndex != -1) {
                        mJumpListener?.onToWeatherDetailActivity(data, todayIndex!!)
                    }
                }
            })
            // Same search as the today card, but for the first entry that is tomorrow.
            source.findViewById<RelativeLayout>(R.id.tomorrowBox).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    var tomorrowIndex = data.future?.let {
                        var index = 0
                        for (i in it.iterator()) {
                            if (UnitUtil.isTomorrow(this@WeatherViewAdapter, UnitUtil.asString(i.date)!!)) {
                                break
                            }
                            index++
                        }
                        when {
                            index >= it.size -> -1
                            else -> index
                        }
                    }
                    if (tomorrowIndex != -1) {
                        mJumpListener?.onToWeatherDetailActivity(data, tomorrowIndex!!)
                    }
                }
            })
            // Living indexes are shown in a two-column grid inside the page.
            if (data.index != null) {
                val layoutManager = GridLayoutManager(mContext, 2)
                layoutManager.setSmoothScrollbarEnabled(true)
                layoutManager.setAutoMeasureEnabled(true)
                source.findViewById<RecyclerView>(R.id.livingLevelList)?.layoutManager = layoutManager
                source.findViewById<RecyclerView>(R.id.livingLevelList)?.setHasFixedSize(true)
                val livingLevelAdapter = LivingLevelAdapter(mContext, data.index!!.toMutableList())
                // With nested scrolling off, the grid does not take scroll gestures from the outer
                // page scroll view.
                source.findViewById<RecyclerView>(R.id.livingLevelList)?.isNestedScrollingEnabled = false
                source.findViewById<RecyclerView>(R.id.livingLevelList)?.adapter = livingLevelAdapter
                source.findViewById<LinearLayout>(R.id.livingLevelBox)?.let{
                    it.visibility = View.VISIBLE
                }
            } else {
                source.findViewById<LinearLayout>(R.id.livingLevelBox)?.let{
                    it.visibility = View.GONE
                }
            }
            // Builds a spoken summary for the city and hands it to the listener with the button's
            // frame animation to play.
            source.findViewById<ImageView>(R.id.home_sound).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The button's background must be an AnimationDrawable, or this cast throws.
                    val frameAnim = view.background as AnimationDrawable
                    var carNo = ""
                    // data.index and data.airnow are null for a city without living indexes or air
                    // quality, so neither is asserted. Only the first vehicle-restriction entry is used.
                    for (i in data.index.orEmpty()) {
                        // A living index titled for vehicle restriction adds its text as the
                        // plate-number suffix.
                        if (UnitUtil.asString(i.title) == "车辆限行") {
                            carNo = "限行尾号：" + i.text
                            break
                        }
                    }
                    // Joins city, today's high and low, AQI, quality and wind into one sentence;
                    // any missing part appears as the text null.
                    val content = "鲨鱼天气为您播报：" + data.city + "，今天最高气温" + data.today?.tempheight + "摄氏度，最低气温" + data.today?.templow + "摄氏度，空气质量" + UnitUtil.asString(data.airnow?.aqi) + ", " + UnitUtil.asString(data.airnow?.quality) + ",风向" + data.today?.wind + '，' + carNo + '。'
                    mJumpListener?.onClickSound(frameAnim, content)
                }
            })
            source.findViewById<ImageView>(R.id.home_video).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    mJumpListener?.onClickVideo()
                }
            })
        }
    }

    /**
     * Adds nothing to the base holder; it only gives this adapter a concrete holder type.
     */
    inner class ViewHolder(view: View) : CommonRecyclerAdapter.Holder(view) {

    }

    /**
     * Maps the first two characters of an alert level to a hazard name, with "--" for codes
     * outside 01 to 16; a level shorter than two characters throws.
     */
    private fun getAlertStr(level: String): String? {
        return when (level.substring(0, 2)) {
            "01" -> "台风"
            "02" -> "暴雨"
            "03" -> "暴雪"
            "04" -> "寒潮"
            "05" -> "大风"
            "06" -> "沙尘暴"
            "07" -> "高温"
            "08" -> "干旱"
            "09" -> "雷电"
            "10" -> "冰雹"
            "11" -> "霜冻"
            "12" -> "大雾"
            "13" -> "霾"
            "14" -> "道路结冰"
            "15" -> "森林火灾"
            "16" -> "雷雨大灾"
            else -> "--"
        }
    }

    /**
     * 根据预警级别获取对应图标
     */
    private fun getAlertDrawable(level: String): Drawable {
        // The first two characters give the hazard type and the next two give the severity; for
        // example, level "0203" loads the drawable named icon02_03.
        val firstNo = level.substring(0, 2)
        val secondNo = level.substring(2, 4)
        val iconStr = "icon" + firstNo + "_" + secondNo

        val resId = UnitUtil.getResId(mContext, iconStr)
        // Depends on a drawable with the built name existing; getResId's result for a missing name
        // is passed straight through.
        return ActivityCompat.getDrawable(mContext, resId)
    }

    /**
     * Shows the refresh banner for updateState: 1 fades in loadingBox, 2 shows loadSuccessBox with
     * the pubdate, and 3 shows loadFailBox. Any other value leaves all three boxes as they are.
     */
    fun changeUpdateState(itemView: View?, data: LocalCityWeatherData) {
        itemView?.let {
            val source = itemView
            // The two other boxes are hidden at once (0 ms) before the chosen one fades to 0.6
            // over 300 ms.
            if (data.updateState == 1) {
                source.findViewById<LinearLayout>(R.id.loadFailBox).let {
                    AnimUtil.alphaTo(it, 0f, 0)
                }
                source.findViewById<LinearLayout>(R.id.loadSuccessBox).let {
                    AnimUtil.alphaTo(it, 0f, 0)
                }
                source.findViewById<LinearLayout>(R.id.loadingBox).let {
                    AnimUtil.alphaTo(it, 0.6f, 300)
                }
            } else if (data.updateState == 2) {
                source.findViewById<LinearLayout>(R.id.loadingBox).let {
                    AnimUtil.alphaTo(it, 0f, 0)
                }
                source.findViewById<LinearLayout>(R.id.loadFailBox).let {
                    AnimUtil.alphaTo(it, 0f, 0)
                }
                source.findViewById<TextView>(R.id.updateTimeText).let {
                    it.text = "" + mContext.resources.getString(R.string.updateSuccess) + "  " + data.now?.pubdate
                }
                source.findViewById<LinearLayout>(R.id.loadSuccessBox).let {
                    AnimUtil.alphaTo(it, 0.6f, 300)
                }
                // The success banner stays for 2000 ms and then fades out over another 2000 ms;
                // the posted runnable holds a reference to the page view until it runs.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        source.findViewById<LinearLayout>(R.id.loadSuccessBox)?.let {
                            AnimUtil.alphaTo(it, 0f, 2000)
                        }
                    }
                }, 2000)
            } else if (data.updateState == 3) {
                source.findViewById<LinearLayout>(R.id.loadingBox).let {
                    AnimUtil.alphaTo(it, 0f, 0)
                }
                source.findViewById<LinearLayout>(R.id.loadSuccessBox).let {
                    AnimUtil.alphaTo(it, 0f, 0)
                }
                source.findViewById<LinearLayout>(R.id.loadFailBox).let {
                    AnimUtil.alphaTo(it, 1f, 300)
                }


            }
        }
    }

    /**
     * Replaces the page background with a blurred bitmap from the given path, and clears it if
     * nothing loads.
     */
    fun updateWeatherBgImage(itemView: View?, videoFilePath: String) {
        itemView?.let {
            val source = itemView
            source.findViewById<ImageView>(R.id.weatherBgImage)?.let {
                val bgBitmap = ImageLoader.loadBitmap(videoFilePath)
                it.setImageBitmap(if (bgBitmap == null) {
                    null
                } else {
                    BitmapUtil.blur(bgBitmap, 15.0f)
                })
            }
        }
    }

    /**
     * Returns null for a null view; otherwise it scrolls the page back to the top before
     * ScrollUtil.capture reads the scroll view.
     */
    fun captureView(itemView: View?): Bitmap? {
        return itemView?.let {
            itemView.findViewById<CommonNestedScrollView>(R.id.scrollView).scrollTo(0, 0)
            return ScrollUtil.capture(itemView.findViewById(R.id.scrollView))
        }
    }

    /**
     * Must be called before any click handler that asserts the listener; later calls replace the
     * earlier listener.
     */
    fun setJumpListener(jumpListener: IJumpListener) {
        this.mJumpListener = jumpListener
    }

    /**
     * Shows or fully removes the video tip view, when the page has one.
     */
    fun setHomeVideoTip(itemView: View?, isShow: Boolean) {
        itemView?.let {
            val source = itemView
            source.findViewById<View>(R.id.home_video_tip)?.let {
                it.visibility = if (isShow) View.VISIBLE else View.GONE
            }
        }
    }

    //跳转监听
    interface IJumpListener {
        /**
         * index is a position in data.future: the tapped day in the strip, or the matched today or
         * tomorrow entry.
         */
        fun onToWeatherDetailActivity(data: LocalCityWeatherData, index: Int)

        fun onToRainyActivity(data: LocalCityWeatherData)

        /**
         * Receives the tapped alert together with its city's weather.
         */
        fun onToEarlyWarnActivity(data: AlertData, weatherData: LocalCityWeatherData)

        fun onToAirQualityActivity(data: LocalCityWeatherData)

        /**
         * anim is the sound button's frame animation and content is the assembled summary to
         * speak.
         */
        fun onClickSound(anim: AnimationDrawable, content: String)

        fun onClickVideo()
    }
}
