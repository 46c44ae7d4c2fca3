/*
 * Shows one city's weather page and refreshes it on demand. newInstance stores the top-area height
 * and a LocalCityWeatherData in the fragment's arguments, and that bundle is the shared store: the
 * cached data is drawn at creation, and every later read takes "data" from it. A refresh runs when
 * the page becomes visible without loaded data, on each resume while visible, or on the reload
 * button. It may first take a location fix. It then calls WeatherPresenter, whose getWeatherStart,
 * getWeatherSuccess and getWeatherFail callbacks fade the status boxes. Success redraws through
 * setViewData, which writes the new data back into SpManager and the arguments.
 */
package com.calsavik.sharkweather.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.umeng.analytics.MobclickAgent
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.activity.AirQualityActivity
import com.calsavik.sharkweather.activity.MainActivity
import com.calsavik.sharkweather.activity.WeatherDetailActivity
import com.calsavik.sharkweather.adapter.HourWeatherAdapter
import com.calsavik.sharkweather.adapter.LivingLevelAdapter
import com.calsavik.sharkweather.adapter.base.HeaderFooterRecyclerAdapter
import com.calsavik.sharkweather.util.DisplayUtils
import com.calsavik.sharkweather.util.captureScrollView as capture
import com.calsavik.sharkweather.util.animateAlpha as fade
import com.calsavik.sharkweather.util.DisplayUtils.isDaytime as isDayTime
import com.calsavik.sharkweather.util.isNetworkAvailable
import com.calsavik.sharkweather.util.DisplayUtils.formatText as toText
import com.calsavik.sharkweather.util.translateView as translate
import com.calsavik.sharkweather.data.BugData
import com.calsavik.sharkweather.data.HourData
import com.calsavik.sharkweather.data.LivingLevelData
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.net.GsonHolder
import com.calsavik.sharkweather.presenter.WeatherContract
import com.calsavik.sharkweather.presenter.WeatherPresenter
import com.calsavik.sharkweather.service.LocationManager
import com.calsavik.sharkweather.widget.LivingLevelDialog
import com.calsavik.sharkweather.widget.weather.DayWeatherItemView

import kotlinx.android.synthetic.main.fragment_weather_index.*

import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * 首页天气Fragment
 */
class IndexWeatherFragment : Fragment(), View.OnClickListener, WeatherContract.View
{
    companion object
    {
        // The "topHeight" and "data" keys set here are read again in initView, initData,
        // refreshData and onClick. setViewData overwrites "data" later, so the bundle always holds
        // the latest data shown.
        fun newInstance(topHeight: Int, data: LocalCityWeatherData): IndexWeatherFragment
        {
            val fragment = IndexWeatherFragment()

            val bundle = Bundle()
            bundle.putInt("topHeight", topHeight)
            bundle.putParcelable("data", data)
            fragment.arguments = bundle

            return fragment
        }
    }

    // Kept between onCreateView calls so the same inflated layout is reused. Before it is
    // returned, it is detached from any previous parent, because a view can have only one parent.
    private var mView: View? = null

    //当前页天气数据
    private var currentData: LocalCityWeatherData? = null

    //时刻天气
    private var mHourWeatherAdapter: HourWeatherAdapter? = null
    private var mWeatherList: MutableList<HourData> = ArrayList()

    //生活指数
    private var mLivingLevelList: MutableList<LivingLevelData> = ArrayList()
    private var mLivingLevelAdapter: LivingLevelAdapter? = null
    private var mLivingLevelDialog: LivingLevelDialog? = null

    //Fragment可见的时候加载数据
    private var isCurrentVisible = false

    //天气数据
    private var presenter: WeatherPresenter = WeatherPresenter(this)

    //定位权限请求码
    private val permissionRequestCode = 0x1001

    //是否获取过数据
    public var isDataNull = true
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        //复用已创建的布局
        if (mView == null)
        {
            // Inflated with a null root, so the layout's root layout_* attributes are not applied
            // against a container at this point.
            mView = inflater.inflate(R.layout.fragment_weather_index, null)
        }
        (mView!!.parent as? ViewGroup)?.removeView(mView)

        return mView
    }

    // initView and initData both touch the synthetic views, so they run only once the view exists.
    // initData must follow initView because it ends by drawing the cached data into those views.
    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
    }

    /**
     * 界面初始化
     */
    private fun initView()
    {
        // temperatureBox, reloadBtn and aqiText all route to onClick, which branches on the view
        // id.
        temperatureBox.setOnClickListener(this)
        reloadBtn.setOnClickListener(this)
        aqiText.setOnClickListener(this)

        //设置顶部区域高度
        val topHeight = arguments!!.getInt("topHeight") - DisplayUtils.dp2px(context!!, 50)
        // Both boxes get the argument height minus 50dp in pixels. For example, an argument of 700
        // at a density of 2 gives 700 - 100 = 600. The scroll listener below captures this same
        // value.
        val topContentBoxParams = topContentBox.layoutParams
        topContentBoxParams.height = topHeight
        topContentBox.layoutParams = topContentBoxParams

        val topEmptyBoxParams = topEmptyBox.layoutParams
        topEmptyBoxParams.height = topHeight
        topEmptyBox.layoutParams = topEmptyBoxParams

        //监听滚动
        mScrollListener = object : ViewTreeObserver.OnScrollChangedListener
        {
            override fun onScrollChanged()
            {
                // The synthetic scrollView lookup returns null once the fragment's view is gone,
                // so late scroll events are ignored.
                if (scrollView != null)
                {
                    val scrollY = scrollView.scrollY
                    // Updates stop once the scroll passes topHeight, so the views keep their last
                    // offset and alpha. For example, with topHeight 600 and scrollY 300, ratio is
                    // 0.5 and alpha is 0.5. The shifts are -30, -225 and -297, so the three boxes
                    // move at different speeds.
                    if (Math.abs(scrollY) <= topHeight)
                    {
                        // ratio runs from 0 at the top to 1 at topHeight. It drives the fade.
                        val ratio = scrollY / topHeight.toFloat()
                        weatherImage.translate(0f, -scrollY * 0.1f, 0)
                        temperatureBox.translate(0f, -scrollY * 0.75f, 0)
                        airBox.translate(0f, -scrollY * 0.99f, 0)

                        weatherImage.alpha = 1 - ratio
                        temperatureBox.alpha = 1 - ratio
                        airBox.alpha = 1 - ratio
                    }
                }
            }
        }
        // The listener is stored in the field before it is added, so onDestroyView can remove this
        // exact instance.
        scrollView.viewTreeObserver.addOnScrollChangedListener(mScrollListener)
    }

    // Added to the window's observer with each view, so it is removed with the view.
    private var mScrollListener: ViewTreeObserver.OnScrollChangedListener? = null

    override fun onDestroyView()
    {
        // Removal goes through the root view's observer. The root view and scrollView sit in the
        // same window, so the listener added through scrollView's observer is found here.
        mView?.viewTreeObserver?.removeOnScrollChangedListener(mScrollListener)
        super.onDestroyView()
    }

    /**
     * 初始化数据
     */
    private fun initData()
    {
        //温度
        val weatherManager = LinearLayoutManager(context)
        // The hourly forecast scrolls sideways in its own RecyclerView.
        weatherManager.orientation = LinearLayoutManager.HORIZONTAL
        hourWeatherForecastList.layoutManager = weatherManager
        mHourWeatherAdapter = HourWeatherAdapter(context!!, mWeatherList)
        hourWeatherForecastList.adapter = mHourWeatherAdapter

        //生活指数
        val livingLevelManager = GridLayoutManager(context, 3)
        livingLevelManager.isSmoothScrollbarEnabled = true
        livingLevelManager.isAutoMeasureEnabled = true
        livingLevelList.layoutManager = livingLevelManager
        livingLevelList.setHasFixedSize(true)
        // With nested scrolling off, the three-column index grid moves with the outer scrollView
        // instead of handling flings itself.
        livingLevelList.isNestedScrollingEnabled = false
        mLivingLevelAdapter = LivingLevelAdapter(context!!, mLivingLevelList)
        livingLevelList.adapter = mLivingLevelAdapter
        //设置点击事件
        mLivingLevelAdapter?.setItemClickListener(object : HeaderFooterRecyclerAdapter.ItemClickListener<LivingLevelData>
        {
            // Each tapped index gets an icon from keywords in its title and a level from its text,
            // then opens the shared dialog.
            override fun onItemClick(position: Int, data: LivingLevelData)
            {
                val title = toText(data.title)
                val text = data.text

                // The first matching keyword wins, and any other title gets the default icon. The
                // !! throws if toText returns null.
                val iconId = when
                {
                    title!!.contains("限行") -> R.drawable.icon_living_car_white_1
                    title.contains("洗车") -> R.drawable.icon_living_car_white_2
                    title.contains("穿衣") -> R.drawable.icon_living_clothes_white
                    title.contains("感冒") -> R.drawable.icon_living_cold_white
                    title.contains("运动") -> R.drawable.icon_living_run_white
                    title.contains("旅游") -> R.drawable.icon_living_tour_white
                    title.contains("紫外线") -> R.drawable.icon_living_sun_white
                    else -> R.drawable.icon_living_default
                }

                val good = listOf("适合", "适宜", "舒适", "困难", "最弱")
                val fairlyGood = listOf("较适合", "较适宜", "较舒适", "少发", "弱")
                val common = listOf("较不宜", "较冷", "较热", "较易发", "中等")
                val bad = listOf("不宜", "冷", "热", "较强", "强", "易发", "极易发")

                // List.contains tests whole-string equality, not a substring. So "较适宜" gives 2,
                // not 1, and any text outside the four lists gives 5.
                val level = when
                {
                    good.contains(text) -> 1
                    fairlyGood.contains(text) -> 2
                    common.contains(text) -> 3
                    bad.contains(text) -> 4
                    else -> 5
                }

                // The level word (text) is passed as the dialog title and the details as its body.
                showLivingLevelDialog(text, data.details, iconId, level)
            }

            override fun onItemLongClick(position: Int, data: LivingLevelData)
            {

            }
        })


        // The cached argument data is drawn right away, before any network reply arrives.
        val data = arguments!!.getParcelable<LocalCityWeatherData>("data")
        if (data != null)
        {
            setViewData(data)
        }
    }

    /**
     * 返回截屏的Bitmap
     */
    fun captureScrollView(): Bitmap?
    {
        // Returns null until a success callback has set isDataLoaded. The view is scrolled to the
        // top before the bitmap is taken.
        if (!isDataLoaded)
        {
            return null
        }
        scrollView.scrollTo(0, 0)
        return scrollView.capture()
    }

    //控制Fragment可见的时候加载数据
    override fun setUserVisibleHint(isVisibleToUser: Boolean)
    {
        // This can be called before the view exists; refreshData then returns early through its
        // null check. A fetch starts only for a visible page that has not loaded yet. The icon
        // update also tells MainActivity about the page that is now visible.
        isCurrentVisible = isVisibleToUser
        if (isCurrentVisible && !isDataLoaded)
        {
            refreshData()
        }

        if (isCurrentVisible && currentData != null && currentData!!.now != null)
        {
            updateWeatherImage(currentData!!)
        }
    }

    /**
     * 更新天气图标
     */
    private fun updateWeatherImage(localData: LocalCityWeatherData)
    {
        (activity as? MainActivity)?.onWeatherChanged(currentData!!)

        //now
        val data = localData.now!!
        //天气状态文字
        val climate = toText(data.climate)
        //日出日落时间
        var sunriseTime = "06:00"
        // Without forecast days, day and night are judged against 06:00 and 18:00. Otherwise the
        // first forecast day's sunrise and sunset are used.
        var sunsetTime = "18:00"
        val future = localData.future
        if (future != null)
        {
            sunriseTime = toText(future[0].sunrise)!!
            sunsetTime = toText(future[0].sunset)!!
        }

        when
        {
            // The branch order decides mixed conditions. "雨夹雪" matches rain and snow, and "雷阵雨"
            // matches thunder and rain, before the plain rain case is tried. Clear skies and any
            // unmatched text get the sun or the moon, depending on isDayTime.
            climate!!.contains("晴") ->
            {
                if (isDayTime(this, sunriseTime, sunsetTime))
                {
                    weatherImage.setImageResource(R.drawable.icon_sun)
                }
                else
                {
                    weatherImage.setImageResource(R.drawable.icon_moon)
                }
            }
            climate.contains("雨") && climate.contains("雪") -> weatherImage.setImageResource(R.drawable.icon_snow_rain)
            climate.contains("雷") && climate.contains("雨") -> weatherImage.setImageResource(R.drawable.icon_thunder_rain)
            climate.contains("雨") -> weatherImage.setImageResource(R.drawable.icon_rain)
            climate.contains("雪") -> weatherImage.setImageResource(R.drawable.icon_snow)
            climate.contains("阴") -> weatherImage.setImageResource(R.drawable.icon_cloudy)
            climate.contains("沙") -> weatherImage.setImageResource(R.drawable.icon_sand)
            climate.contains("云") -> weatherImage.setImageResource(R.drawable.icon_cloud)
            climate.contains("雾") -> weatherImage.setImageResource(R.drawable.icon_fog)
            climate.contains("霾") -> weatherImage.setImageResource(R.drawable.icon_fog)
            climate.contains("风") -> weatherImage.setImageResource(R.drawable.icon_wind)

            isDayTime(this, sunriseTime, sunsetTime) -> weatherImage.setImageResource(R.drawable.icon_sun)
            else -> weatherImage.setImageResource(R.drawable.icon_moon)
        }
    }

    /**
     * 刷新数据
     */
    private fun refreshData()
    {
        // weatherDataBox is null when the view is not created yet, for example when the visibility
        // hint arrives first.
        if (weatherDataBox == null)
        {
            return
        }

        //加载天气数据
        val data = arguments!!.getParcelable<LocalCityWeatherData>("data")
        if (data != null)
        {
            // A page with stored coordinates is a located city. With the network up it takes a
            // fresh fix; without it, the last saved "lat,lon" goes to the presenter. Any other
            // page is fetched by its numeric city code, turned into a string.
            if (data.location != null)
            {
                //网络不可用时直接使用上次的坐标
                if (isNetworkAvailable(activity!!))
                {
                    requestLocation()
                }
                else
                {
                    presenter.getWeatherByLocation(data.location!!)
                }
            }
            else
            {
                presenter.getWeatherByCityCode("${data.citycode}")
            }
        }
    }

    //--------------------------------------定位请求--------------------------------------

    /**
     * 重新请求定位
     */
    private fun requestLocation()
    {
        // When DisplayUtils.requestPermissions returns false, nothing else happens here.
        // onRequestPermissionsResult calls this method again once the permission is granted.
        if (!DisplayUtils.requestPermissions(activity!!, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), permissionRequestCode))
        {
            return
        }

        Handler().postDelayed(object : Runnable
        {
            override fun run()
            {
                // Checked again after the 500 ms delay, because the fragment may have been
                // detached or the network lost in the meantime.
                if (activity == null || !isNetworkAvailable(activity!!))
                {
                    return
                }

                loadingBox.fade(0.6f, 300L)

                //初始化定位SDK
                LocationManager.start()
                //添加监听事件
                LocationManager.registerListener(mLocationListener)
                //启动定位
                LocationManager.requestLocation()
            }
        }, 500L)
    }

    //定位监听
    private var mLocationListener = object : BDLocationListener
    {
        override fun onReceiveLocation(location: BDLocation?)
        {
            // Null fixes are ignored, and the listener stays registered until a real one arrives.
            if (location != null)
            {
                val city = location.city
                val lon = location.longitude
                val lat = location.latitude

                // Unregistering and stopping on the first fix means each request produces a single
                // weather fetch.
                LocationManager.unregisterListener(this)
                // The city and coordinates are saved with id 0. The same "lat,lon" string,
                // latitude first, is then sent to the presenter.
                LocationManager.stop()

                //保存城市名称和坐标
                SpManager.insertOrUpdateData(LocalCityWeatherData(0, city, location = "$lat,$lon"))

                //根据经纬度请求天气
                presenter.getWeatherByLocation("$lat,$lon")
            }
        }
    }

    /**
     * 刷新界面显示
     */
    private fun setViewData(localData: LocalCityWeatherData)
    {
        // currentData is set first because updateWeatherImage, called further down, reads it.
        currentData = localData

        //修改地址
        val currentCity = toText(localData.city)
        if (currentCity != null && currentCity.isNotEmpty())
        {
            localData.city = currentCity
        }

        //保存当前数据
        SpManager.insertOrUpdateData(localData, false)
        arguments!!.putParcelable("data", localData)

        //now
        val now = localData.now
        if (now != null)
        {
            //温度
            temperatureText.text = toText(now.temp)

            //天气描述
            val climate = toText(now.climate)
            climateText.text = climate

            dataBox.visibility = View.VISIBLE
            if (isCurrentVisible)
            {
                updateWeatherImage(localData)
            }
            // isDataNull turns false only when current conditions were present. getWeatherFail
            // reads it to decide whether to show the full network-error box.
            isDataNull = false
        }

        //PM2.5
        val airnow = localData.airnow
        if (airnow != null)
        {
            aqiText.text = "${toText(airnow.aqi)} ${toText(airnow.quality)}"
        }

        //风向及湿度
        val today = localData.today
        if (today != null)
        {
            windText.text = today.wind
            humidityText.text = today.humidity
        }

        //时刻天气
        localData.hour?.let {
            mHourWeatherAdapter?.clear()
            // Only hour items whose type is 1 are listed, and the old items are cleared first so
            // the list is not appended twice.
            mHourWeatherAdapter?.addDatas(it.items.filter { item -> item.type == 1 })
        }

        //每日天气
        localData.future?.let {
            // The day rows are rebuilt from scratch on every update.
            dayTemperatureBox.removeAllViews()

            //收集每日最高温和最低温
            val tempList: MutableList<Int> = ArrayList()
            val lowList: MutableList<Int> = ArrayList()
            for (f in it)
            {
                tempList.add(f.tempheight)
                lowList.add(f.templow)
            }
            // The range spans both highs and lows, so every row draws on the same scale. For
            // example, highs 30, 28, 25 and lows 20, 18, 15 give max 30 and min 15.
            val maxTemp = Math.max(tempList.max()!!, lowList.max()!!)
            val minTemp = Math.min(tempList.min()!!, lowList.min()!!)

            for (i in 0 until it.size)
            {
                val data = it[i]

                val item = DayWeatherItemView(context!!)
                val datename = toText(data.datename)

                val dateText = toText(data.date)
                val inputFormat = SimpleDateFormat("yyyy-MM-dd")
                val shownFormat = SimpleDateFormat("MM/dd")
                // A yyyy-MM-dd string is shown as MM/dd. A date in any other shape makes parse
                // throw.
                val formatDate = shownFormat.format(inputFormat.parse(dateText))

                val dayClimate = toText(data.climate)
                val nightClimate = toText(data.nightclimate)
                val direction = toText(data.direction)
                val grade = toText(data.grade)
                val aqi = toText(data.aqi)
                // Each row also gets its neighbours' temperatures, and -1000 marks a missing
                // neighbour. With three days, row 0 gets -1000, -1000 before it and 28, 18 after
                // it; row 2 gets -1000, -1000 after it.
                item.setData(datename, dateText, formatDate, dayClimate, nightClimate, data.daycode, data.nightcode, direction, grade, aqi,
                    maxTemp, minTemp, tempList[i], lowList[i],
                    if (i == 0) -1000 else tempList[i - 1],
                    if (i == 0) -1000 else lowList[i - 1],
                    if (i == tempList.size - 1) -1000 else tempList[i + 1],
                    if (i == lowList.size - 1) -1000 else lowList[i + 1]
                )

                //打开每日天气详情
                item.setOnClickListener {
                    // The click captures i and this localData, so the detail screen opens on the
                    // tapped day of this city.
                    val bundle = Bundle()
                    bundle.putInt("index", i)
                    bundle.putLong("cityCode", localData.citycode)
                    bundle.putBoolean("isLocationCity", localData.location != null)

                    val intent = Intent(activity, WeatherDetailActivity::class.java)
                    intent.putExtras(bundle)
                    activity!!.startActivity(intent)
                    activity!!.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
                }
                dayTemperatureBox.addView(item)
            }
        }

        //生活指数
        localData.index?.let {
            // The index grid is cleared and refilled, matching the hourly list.
            mLivingLevelAdapter?.clear()
            mLivingLevelAdapter?.addDatas(it)
        }
    }

    /**
     * 显示指数弹窗
     */
    private fun showLivingLevelDialog(title: String, content: String, icon: Int, level: Int)
    {
        // One dialog is created lazily and then reused for every tapped index.
        if (mLivingLevelDialog == null)
        {
            mLivingLevelDialog = LivingLevelDialog(activity!!)
        }
        mLivingLevelDialog!!.show(title, content, icon, level)
    }

    // Set false when a request starts and true as soon as success is reported, before the delayed
    // redraw runs. It gates both captureScrollView and the fetch in setUserVisibleHint.
    var isDataLoaded = false
    //------------------------------------天气数据回调---------------------------------------

    override fun getWeatherStart(data: LocalCityWeatherData)
    {
        // Hides the fail and success boxes at once, fades the loading box in, and hides the
        // network error and the reload button.
        isDataLoaded = false
        loadFailBox.fade(0f, 0)
        loadSuccessBox.fade(0f, 0)
        loadingBox.fade(0.6f, 300L)

        netErrorBox.visibility = View.GONE
        reloadBtn.visibility = View.GONE
    }

    override fun getWeatherSuccess(data: LocalCityWeatherData, isCompound: Boolean)
    {
        isDataLoaded = true
        // The redraw waits 500 ms. The dataBox check skips it if the view was destroyed in the
        // meantime.
        Handler().postDelayed(object : Runnable
        {
            override fun run()
            {
                if (dataBox != null)
                {
                    //关闭刷新动画
                    loadingBox.fade(0f, 0)
                    loadFailBox.fade(0f, 0)

                    updateTimeText.text = "" + resources.getString(R.string.updateSuccess) + "  ${data.now?.pubdate}"

                    //显示更新数据的提示
                    loadSuccessBox.fade(0.6f, 300L)

                    //刷新数据显示
                    setViewData(data)
                }
            }
        }, 500L)

        // At 2000 ms the success notice starts a 2000 ms fade-out, so it has been fully visible
        // for about 1.5 s after the redraw.
        Handler().postDelayed(object : Runnable
        {
            override fun run()
            {
                if (dataBox != null)
                {
                    loadSuccessBox?.fade(0f, 2000L)
                }
            }
        }, 2000L)

        //保存json数据
        val pm = context!!.packageManager
        // Each successful load builds a BugData from the package name, app version, OS release,
        // device model and the full weather JSON. It is sent through MobclickAgent.reportError.
        val version: String = pm.getPackageInfo(context!!.packageName, PackageManager.GET_ACTIVITIES).versionName
        val release = Build.VERSION.RELEASE//系统版本
        val model = Build.MODEL//手机型号
        val packageName = context!!.packageName

        val bugData = BugData(packageName, version, "" + release, model, GsonHolder.gson!!.toJson(data))
        val json = GsonHolder.gson!!.toJson(bugData)
        MobclickAgent.reportError(context!!, json)
    }

    override fun getWeatherFail(data: LocalCityWeatherData, status: String, msg: String)
    {
        // Failure shows after the same 500 ms delay as success. The full-page network error
        // appears only when the network is down and no data has ever been shown. Otherwise just
        // the fail box and the reload button appear, and the button leads back to refreshData.
        Handler().postDelayed(object : Runnable
        {
            override fun run()
            {
                if (dataBox != null)
                {
                    loadingBox.fade(0f, 0)
                    loadSuccessBox.fade(0f, 0)
                    loadFailBox.fade(1f, 300L)
                    //更新数据网络错误提示
                    if (!isNetworkAvailable(activity!!) && isDataNull)
                    {
                        netErrorBox.visibility = View.VISIBLE
                    }

                    reloadBtn.visibility = View.VISIBLE
                }
            }
        }, 500L)
    }

    override fun onClick(v: View?)
    {
        when (v!!.id)
        {
            R.id.aqiText ->
            {
                // Reads the current arguments data, so the air-quality screen opens for the latest
                // city code and located-city flag. The !! throws if no data is stored.
                val data = arguments!!.getParcelable<LocalCityWeatherData>("data")

                val bundle = Bundle()
                bundle.putLong("cityCode", data!!.citycode)
                bundle.putBoolean("isLocationCity", data.location != null)

                val intent = Intent(activity, AirQualityActivity::class.java)
                intent.putExtras(bundle)
                activity!!.startActivity(intent)
                activity!!.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
            }

            R.id.reloadBtn -> refreshData()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    {
        // Only the first result is checked, because requestLocation asks for a single permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //请求定位权限
        if (requestCode == permissionRequestCode && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            requestLocation()
        }
    }

    override fun onResume()
    {
        super.onResume()

        // Unlike setUserVisibleHint, this refreshes on every resume of the visible page, even when
        // data is already loaded.
        if (isCurrentVisible)
        {
            refreshData()
        }
    }

    override fun onDestroy()
    {
        super.onDestroy()

        // Cancels pending presenter requests and drops the location listener, in case a fix is
        // still pending when the fragment goes away.
        presenter.cancelReq()
        LocationManager.unregisterListener(mLocationListener)
    }
}
