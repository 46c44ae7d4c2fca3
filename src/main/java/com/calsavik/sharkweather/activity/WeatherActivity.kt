/*
 * Runs the app's main weather screen: a horizontally paged list with one WeatherBaseFragment per
 * saved city, a muted looping background video, optional background music, spoken weather through
 * a speech synthesizer, and the permission dialogs these features need. The saved list in
 * SpManager, the in-memory mLocalCityWeatherDataList and the adapter's fragments are kept in the
 * same order, so one page index addresses all three; the RxBus subscriptions made in
 * registerRxEvent keep them in step when cities are added, removed or picked elsewhere. Fragments
 * call back into the public methods (checkDataUpdate, onClickSound, the onTo*Activity jumps), and
 * WeatherPresenter answers through getWeatherStart, getWeatherSuccess and getWeatherFail. onCreate
 * must create the adapter in initView before initData fills it. Everything registered in onCreate
 * and onStart is released again in onDestroy.
 */
package com.calsavik.sharkweather.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.baidu.tts.client.SpeechError
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.SpeechSynthesizerListener
import com.baidu.tts.client.TtsMode
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.umeng.message.PushAgent
import com.umeng.message.tag.TagManager
import com.calsavik.adhouse.AdVendorManager
import com.calsavik.adlib.ad.AdManager
import com.calsavik.pushlibrary.PushManager
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.RxBus
import com.calsavik.sharkweather.activity.base.BaseActivity
import com.calsavik.sharkweather.adapter.ManagedFragmentAdapter
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.event.AppStateChangedEvent
import com.calsavik.sharkweather.event.CityChangedEvent
import com.calsavik.sharkweather.event.CityCheckEvent
import com.calsavik.sharkweather.event.LanguageChangedEvent
import com.calsavik.sharkweather.event.LocationChangedEvent
import com.calsavik.sharkweather.event.PlaceholderEvent
import com.calsavik.sharkweather.event.WeatherLocalVideoDeleteEvent
import com.calsavik.sharkweather.event.WeatherVideoDownloadEvent
import com.calsavik.sharkweather.data.AlertData
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.db.bean.WeatherVideoBean
import com.calsavik.sharkweather.fragment.WeatherBaseFragment
import com.calsavik.sharkweather.manager.FileManager
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.manager.VideoResManager
import com.calsavik.sharkweather.manager.WeatherBgManager
import com.calsavik.sharkweather.manager.ttsUtils.InitConfig
import com.calsavik.sharkweather.manager.ttsUtils.OfflineResource
import com.calsavik.sharkweather.manager.ttsUtils.SpeechSynthesizerHelper
import com.calsavik.sharkweather.ad.ClickThrottle
import com.calsavik.sharkweather.presenter.CityTagPresenter
import com.calsavik.sharkweather.presenter.WeatherContract
import com.calsavik.sharkweather.presenter.WeatherPresenter
import com.calsavik.sharkweather.presenter.WeatherVideoContract
import com.calsavik.sharkweather.presenter.WeatherVideoPresenter
import com.calsavik.sharkweather.push.TimeChangeReceiver
import com.calsavik.sharkweather.push.util.NotificationUtil
import com.calsavik.sharkweather.service.DownloadService
import com.calsavik.sharkweather.service.EmptyServiceConnection
import com.calsavik.sharkweather.service.MyWidgetService
import com.calsavik.sharkweather.util.DisplayUtils
import com.calsavik.sharkweather.util.blurBitmap
import com.calsavik.sharkweather.util.logInfo
import com.calsavik.sharkweather.util.showToast
import com.calsavik.sharkweather.util.showToastRes
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_weather.*
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.regex.Pattern

class WeatherActivity : BaseActivity(), View.OnClickListener ,WeatherContract.View, WeatherVideoContract.View, SpeechSynthesizerListener {

    companion object {
        /**
         * Table of alert type names with a "-" placeholder at index 0, so a numeric alert type
         * from 1 upward can be used directly as the index; it is public in the companion so code
         * outside this activity can read it.
         */
        val weatherNames = arrayOf(
            "-",
            "台风", "暴雨", "暴雪", "寒潮", "大风", "沙尘暴", "高温", "干旱", "雷电",
            "冰雹", "霜冻", "大雾", "霾", "道路结冰", "森林火灾", "雷雨大灾", "雷电大风",
            "森林火险", "寒冷", "灰霾", "降温", "道路冰雪", "干热风", "空气重污染", "冰冻", "海上大雾",
            "雷暴大风", "持续低温", "浓浮尘", "龙卷风", "低温冻害", "海上大风", "低温雨雪冰冻",
            "强对流", "臭氧", "大雪", "强降雨", "强降温", "雪灾", "森林火险", "雷暴", "严寒", "沙尘",
            "海上雷雨大风", "海上雷电", "海上台风", "低温", "地质灾害"
        )

        /**
         * Process-wide flag, set true at the end of onCreate and false in onDestroy, so other
         * components can tell whether this screen currently exists.
         */
        var isActivityRunning = false
    }


    //--------------------数据区--------------------
    //tts播报
    private var synthesizer // 语音合成的管理类
            : SpeechSynthesizerHelper? = null


    /**
     * Request codes come in two groups: PERMISSION_* values are matched in
     * onRequestPermissionsResult, and SETTING_* values are matched in onActivityResult after the
     * system app-settings page returns. PLAY_SOUND is used for both paths. All values must stay
     * distinct, or a result would be routed to the wrong branch.
     */
    private val PERMISSION_SHARE = 0x3001

    /**
     * Shared by the runtime permission request for sound playback and by the settings page opened
     * for it; both results end in initTTS.
     */
    private val PLAY_SOUND = 0x3007
    private val PERMISSION_COMPOSED = 0x3005
    private val SETTING_COMPOSED = 0x3006
    private val PERMISSION_DOWNLOAD_VIDEO = 0x3002

    //是否正在播报
    private var audioIsPlaying = false
    //是否有新的每日视频待查看
    var isDownLoading = false
    /**
     * Is written and read nowhere in the code below.
     */
    private var isNewDailyVideo = false

    /**
     * Sent with the app-settings intent when the share or video-download permission was refused;
     * onActivityResult checks the permission again on return.
     */
    private val SETTING_SHARE = 0x3003
    private val SETTING_DOWNLOAD_VIDEO = 0x3004

    //顶部栏是否为切换样式
    private var isTopChange = false


    //当前滚动到的页面位置
    var cachePosition = 0


    /**
     * Holds the time-broadcast filter built in registerTimeChangeReceiver; the receiver is
     * registered once in onCreate and unregistered in onDestroy.
     */
    private var intentFilter: IntentFilter? = null

    private var timeChangeReceiver: TimeChangeReceiver? = null


    //viewpager上的adapter
    private var mAdapter: ManagedFragmentAdapter? = null

    //回调的动画
    private var anim: AnimationDrawable? = null
    /**
     * Set when speech starts; the code below never reads it.
     */
    private var speechStartTime: Long = 0L
    private var mediaPlayer: MediaPlayer? = null
    private var backgroundPlayer: MediaPlayer? = null

    //--------------------Rx事件区--------------------
    //天气视频下载事件
    private var mWeatherVideoDownloadDisposable: Disposable? = null
    //城市列表变更事件
    private var mCityChangedDisposable: Disposable? = null
    //选择城市事件
    private var mCityCheckDisposable: Disposable? = null
    //增加评论事件
    private var mShowCommentDisposable: Disposable? = null
    //前后台切换disposable
    private var mAppStateChangedDisposable: Disposable? = null
    //天气小视频下载的图片变更
    private var mDailyVideoDownloadDisposable: Disposable? = null
    //天气本地视频删除事件
    private var mWeatherLocalVideoDeleteDisposable: Disposable? = null


    /**
     * Is true for 1500 ms after the first back press; a second press in that window exits the
     * process in checkQuit.
     */
    private var mIsReadyQuitApp: Boolean = false

    /**
     * Set when checkDataUpdate sees a city not yet in cityList, which makes that call fetch
     * regardless of data age; cleared again after the fetch is started.
     */
    private var forceUpdate = false

    /**
     * False while a daily video waits to be watched. getWeatherStart uses it, together with
     * isDownLoading, to decide whether the current page shows the video tip.
     */
    private var isWatch = true
    // --------------------数据区--------------------

    private var mLocalCityWeatherDataList = ArrayList<LocalCityWeatherData>()
    /**
     * Text most recently passed to onClickSound; it is kept here and the code below does not read
     * it again.
     */
    private var playContent = ""

    /**
     * Single handler for the delayed UI work below (cover hiding, the delayed success update, the
     * quiet failure state and the loader runnable), all posted to the main looper.
     */
    private val mHandler = Handler()

    /**
     * Answers come back through the WeatherContract.View callbacks of this activity. Each new
     * fetch is preceded by cancelReq, so only the newest request reports back.
     */
    private var weatherPresenter = WeatherPresenter(this)
    private var weatherVideoPresenter = WeatherVideoPresenter(this)
    private var cityTagPresenter = CityTagPresenter()
    /**
     * Names of cities already fetched since the last return to the foreground. The foreground
     * branch of the app-state subscription clears it, so each city fetches again on its next
     * check.
     */
    private var cityList = mutableListOf<String>()


    /**
     * Mixed mode lets the synthesizer use both network and offline voices; getTtsParams also sets
     * the mix strategy and the paths of the offline model files.
     */
    private var ttsMode: TtsMode = TtsMode.MIX
    private val ttsOfflineVoice = "F" //当前合成音色

    /**
     * Connection object that is passed to bindService in onStart and unbindService in onDestroy;
     * it holds no other state in this class.
     */
    private val mMyWidgetConnect = EmptyServiceConnection()

    /**
     * Decides whether the daily-video tip shows, then starts listening for clock changes. It is
     * called once from onCreate, after initView and initData, because it reads the adapter and the
     * current page.
     */
    private fun registerTimeChangeReceiver() {
        // Example: if the stored daily video time is 25 hours old, 90,000,000 ms exceeds
        // 86,400,000 ms (24 hours), so the watched record is reset and the tip appears on the
        // activity and on the current page.
        if (System.currentTimeMillis() - SpManager.getDailyVideoTime() > 1000 * 60 * 60 * 24){
            SpManager.setDailyVideoRecord(false)
            findViewById<View>(R.id.home_video_tip)?.visibility = View.VISIBLE
            mAdapter?.getItem(mContent.currentItem)?.setHomeVideoTip(true)
        }

        // Covers both the reset just done and a record left unwatched earlier; isWatch=false also
        // makes later getWeatherStart calls keep the page tip visible.
        if (!SpManager.getDailyVideoIsRecord()){
            isWatch = false
            runOnUiThread {
                findViewById<View>(R.id.home_video_tip)?.visibility = View.VISIBLE
                mAdapter?.getItem(mContent.currentItem)?.setHomeVideoTip(true)
            }

        }

        /// 创建intentFilter对象
        intentFilter = IntentFilter()
        // Listens for the per-minute tick, time zone changes and manual clock changes;
        // TimeChangeReceiver handles them.
        intentFilter?.run {
            addAction("android.intent.action.TIME_TICK")
            addAction("android.intent.action.TIMEZONE_CHANGED")
            addAction("android.intent.action.TIME_SET")
        }
        //创建BroadcastReceiver
        timeChangeReceiver = TimeChangeReceiver()
        //注册BroadcastReceiver

        registerReceiver(timeChangeReceiver, intentFilter)
    }

    /**
     * Opens the system detail page for this app so the user can turn notifications on. The first
     * branch applies to every API level from 9 up.
     */
    private fun toSetting() {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        when {
            Build.VERSION.SDK_INT >= 9 -> {
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", packageName, null)
            }
            Build.VERSION.SDK_INT <= 8 -> {
                intent.action = Intent.ACTION_VIEW
                intent.setClassName(
                    "com.android.settings",
                    "com.android.setting.InstalledAppDetails"
                )
                intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
            }
        }
        // No branch in onActivityResult matches 4099, so returning from this page triggers nothing
        // here.
        startActivityForResult(intent, 4099)
    }

    /**
     * Opens the share screen for the city on the current page and passes that page's data as the
     * "data" parcelable. If the page has no data yet, a toast is shown instead. The background
     * music is stopped first so it does not play over the next screen.
     */
    private fun toShare() {
        stopBackgroundMusic()

        val data = mAdapter?.getItem(mContent.currentItem)?.getData()

        if (data != null) {
            val bundle = Bundle()
            bundle.putParcelable("data", data)
            val intent = Intent(this@WeatherActivity, ShowVideoActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
            overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
        } else {
            showToastRes(this@WeatherActivity, R.string.errorWhenDataRefreshPrompt)
        }
    }

    /**
     * Runs once from onCreate. When notifications are off for the app, it shows a non-cancelable
     * dialog whose positive button leads to toSetting; the negative button only closes it.
     */
    private fun checkNotification() {
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled() ) {
                val builder =  AlertDialog.Builder(this)
                builder.setCancelable(false)
                builder.setTitle("请开启推送权限")
                builder.setMessage("开启推送以便每日接收天气预报信息")
                builder.setNegativeButton("不用了") { _, _ -> }
                builder.setPositiveButton("去设置") { _, _ -> toSetting() }
                builder.show()
        }
    }

    /**
     * Double-back exit. Example: first press at t=0 sets the flag and shows a toast; a press at
     * t=1.2 s deletes the cached share videos and exits the process. A press at t=2 s finds the
     * flag cleared by the 1500 ms timer and starts over.
     */
    private fun checkQuit(){
        if (mIsReadyQuitApp) {
            deleteAllShareVideo()
            System.exit(0)
        } else {
            mIsReadyQuitApp = true
            showToastRes(this, R.string.clickAgainToQuit)
            // A new Handler on the main looper resets the flag, so the exit window is exactly the
            // posted delay.
            Handler().postDelayed({ mIsReadyQuitApp = false }, 1500)
        }
    }

    /**
     * Deletes the share/video folder under the cache path. It is called on exit, on resume, on
     * return to the foreground and after the delayed start-up work, so share files never outlive
     * the session.
     */
    private fun deleteAllShareVideo(){
        val shareVideoStr =
            FileManager.getCachePath() + "share/video"
        FileManager.deletePath(shareVideoStr)
    }

    /**
     * Builds the synthesizer options as strings: speaker, volume, speed and pitch values, the mix
     * mode, and the text and speech model files of the offline voice.
     */
    private fun getTtsParams(): MutableMap<String, String>{
        // 发音人
        val params: MutableMap<String, String> = HashMap()
        params[SpeechSynthesizer.PARAM_SPEAKER] = "0"
        // 音量
        params[SpeechSynthesizer.PARAM_VOLUME] = "9"
        // 语速
        params[SpeechSynthesizer.PARAM_SPEED] = "4"
        // 语调
        params[SpeechSynthesizer.PARAM_PITCH] = "5"
        params[SpeechSynthesizer.PARAM_MIX_MODE] = SpeechSynthesizer.MIX_MODE_HIGH_SPEED_NETWORK
        // 离线资源文件
        val offlineResource = createOfflineResource(ttsOfflineVoice)
        // If the offline resource could not be created, the !! throws before either file path is
        // set; the catch swallows it and the map is returned without the two model-file entries.
        try {
            params[SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE] = offlineResource!!.textFilename
            params[SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE] = offlineResource.modelFilename
        } catch (e: Exception) {
        }

        return params
    }

    /**
     * Returns null when the offline voice files fail to load with an IOException; getTtsParams
     * handles that case.
     */
    private fun createOfflineResource(voiceType: String): OfflineResource? {
        var offlineResource: OfflineResource? = null
        try {
            offlineResource = OfflineResource(this, voiceType)
        } catch (e: IOException) {
        }
        return offlineResource
    }

    /**
     * Fills the pager from the saved city list at start-up. It needs mAdapter from initView, and
     * it always resets the saved current index and the pager to page 0.
     */
    private fun initData() {
        //显示本地数据
        val listData = SpManager.getLocalCityWeatherData()

        Log.e("页面初始化", "总数据" + listData)
        if (listData.isNotEmpty()) {
            val listFragment = mutableListOf<WeatherBaseFragment>()
            listData.forEach { localCityWeatherData ->
                listFragment.add(WeatherBaseFragment.newInstance(localCityWeatherData))
            }
            mAdapter?.setFragments(listFragment)
            // A limit equal to the page count keeps every city fragment alive off screen, so
            // swiping never recreates a page. The add and delete handlers in registerRxEvent
            // update it the same way.
            mContent.offscreenPageLimit = listFragment.size
        }


        // Runs even for an empty list, so the saved index is 0 whenever the screen opens.
        SpManager.saveCurrentCityIndex(0)
        mContent.setCurrentItem(0,false)

        if (listData.isNotEmpty()) {
            mLocalCityWeatherDataList.clear()
            mLocalCityWeatherDataList.addAll(listData)
        }

        // The background video and header come from the first city; with no cities both keep their
        // layout defaults.
        if (listData.size > 0) {
            loadBackgroundVideo(mLocalCityWeatherDataList[0])
        }


        mAdapter?.selectFragment(0)
        recyclerViewPagerIndicatorView.notifyChanged(mContent, 0)

        if (listData.size > 0) {
            updateCityHeader(listData[0])
        }

    }

    /**
     * (Re)creates the synthesizer with the current parameters. It runs from the delayed start-up
     * task and again after the sound permission is granted or the settings page returns, so the
     * old instance is released first.
     */
    private fun initTTS() {
        //关闭上次播放的资源
        synthesizer?.release()

        // The activity is passed as the listener, so the onSpeech* and onSynthesize* callbacks
        // below receive playback events.
        val ttsConfig = InitConfig(
            "YOUR_TTS_APP_ID",
            "YOUR_TTS_API_KEY",
            "YOUR_TTS_SECRET_KEY", ttsMode,
            getTtsParams(), this
        )

        synthesizer = SpeechSynthesizerHelper(this, ttsConfig)
    }

    /**
     * Creates the adapter and sets up the pager. It must run before initData and before any event
     * can use mAdapter.
     */
    private fun initView() {
        mAdapter = ManagedFragmentAdapter(supportFragmentManager)
        mContent.adapter = mAdapter
        mContent.setScroll(true)
        //页面切换时，刷新当前选中的城市

        mContent.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                // The page counts as changed once the next page is more than 70% in view. Example:
                // position 2 with offset 0.8 gives 3; offset 0.5 stays 2.
                cachePosition = if (positionOffset > 0.7) position + 1 else position

                // The saved index is read with the last valid index of the saved list as its
                // argument; the page is re-selected only when that index differs from the new
                // position.
                val currentIndex = SpManager.getCurrentCityIndex(SpManager.getLocalCityWeatherData().size - 1)


                // Because this runs on every scroll frame, the compare with the saved index keeps
                // the save, indicator update, select and reload to once per page change.
                if (currentIndex != cachePosition) {
                    SpManager.saveCurrentCityIndex(cachePosition)
                    recyclerViewPagerIndicatorView.notifyChanged(mContent, cachePosition)
                    mAdapter?.selectFragment(cachePosition)
                    mAdapter?.reloadFragment(cachePosition)
                }

            }

            // Keeps cachePosition right when a page is selected without any scroll frames, for
            // example by setCurrentItem.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                cachePosition = position
            }
        })
    }



    /**
     * Any ringer mode other than normal (silent or vibrate) counts as muted, which blocks the
     * start-up music.
     */
    private fun isMute(): Boolean{
        val am = getSystemService(AUDIO_SERVICE) as AudioManager
        val mode = am.ringerMode
        return mode != AudioManager.RINGER_MODE_NORMAL
    }

    /**
     * Opens the system notification settings through NotificationUtil on API 19 and above, with an
     * empty completion callback; the code below does not call it.
     */
    private fun notifyCheck() {
        if (Build.VERSION.SDK_INT >= 19) {
            NotificationUtil.openNotificationSetting(this) {}
        }
    }

    /**
     * Plays the start-up music only when the user setting allows it and the ringer is normal.
     */
    private fun playBackgroundSound(){
        //背景音乐
        if (SpManager.getStartMusicOpen() && !isMute()) {
            // The player is created lazily on the application context and reused;
            // stopBackgroundMusic only stops it and never releases it.
            if (backgroundPlayer == null) {
                backgroundPlayer = MediaPlayer.create(SharkApp.instance, R.raw.weather)
            }
            backgroundPlayer?.run {
                start()
            }
        }
    }

    /**
     * Subscribes to all RxBus events this screen handles. Each subscription observes on the main
     * thread and is stored in its own field, so onDestroy can dispose it.
     */
    private fun registerRxEvent(){
        //监听天气视频下载事件
        mWeatherVideoDownloadDisposable = RxBus.ofType(WeatherVideoDownloadEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<WeatherVideoDownloadEvent> { event ->
                val bean = event.getDataValue()

                // Failed downloads are ignored. A success is attached to the first saved city it
                // matches: any city with a location wins when the event carries a city name;
                // otherwise a matching city code or name is needed.
                if (bean.isSuccess) {
                    val city = bean.city
                    val cityCode = bean.cityCode
                    //判断是否关注过此城市
                    var data: LocalCityWeatherData? = null
                    for (item in SpManager.getLocalCityWeatherData()) {
                        if (item.location != null && city != null) {
                            data = item
                            break
                        } else if (item.citycode == cityCode || item.city == city) {
                            data = item
                            break
                        }
                    }

                    // The matched city gets the local video path and the updated flag, and is
                    // written back to the saved list, so later getVideoInfo calls can find the
                    // downloaded file.
                    val target = data
                    if (target != null) {
                        target.videoLocalPath = bean.path
                        target.hasUpdateVideo = true
                        SpManager.insertOrUpdateData(target)

                        // The background video is reloaded only when the download belongs to the
                        // city on screen; other cities pick it up when they are shown.
                        if (city == mLocalCityWeatherDataList[mContent.currentItem].city) {
                            runOnUiThread {
                                loadBackgroundVideo(target)
                                mAdapter?.getItem(mContent.currentItem)?.resetWeatherVideo()
                            }
                        }
                    }
                }
            })
        //监听城市列表改变事件
        mCityChangedDisposable = RxBus.ofType(CityChangedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<CityChangedEvent> {
                    // The event carries one city. isDelete selects removal; otherwise the city is
                    // added. Every list, the adapter and the saved index are updated together so
                    // they keep the same order.
                    val data = it.getDataValue()

                    //如果是删除城市
                    if (it.isDelete) {
                        // Indexes are collected in the same loop as the items, so removeFragments
                        // drops the same positions that removeAll drops from the in-memory list.
                        val deleteIndex = mutableListOf<Int>()
                        val deleteCity = mutableListOf<LocalCityWeatherData>()
                        for ((index, item) in mLocalCityWeatherDataList.withIndex()) {
                            // Matches the same city code, or any location city when the deleted
                            // city is the location city; every match is removed, not only the
                            // first.
                            if (item.citycode == data.citycode || (item.location != null && data.location != null)) {
                                deleteIndex.add(index)
                                deleteCity.add(item)
                            }
                        }
                        mLocalCityWeatherDataList.removeAll(deleteCity)
                        //在显示列表里面移除这些数据
                        mAdapter?.removeFragments(deleteIndex)
                        // Keeps all remaining pages alive after the removal; falls back to 1 when
                        // the adapter is null.
                        mContent.offscreenPageLimit = mAdapter?.count ?: 1
                        // The pager moves to the saved index, read with the new last index as its
                        // argument, and that value is saved back, so the stored index and the
                        // visible page agree after the removal.
                        mContent.setCurrentItem(
                                SpManager.getCurrentCityIndex(mLocalCityWeatherDataList.size - 1),
                                false
                        )
                        SpManager.saveCurrentCityIndex(SpManager.getCurrentCityIndex(mLocalCityWeatherDataList.size - 1))


                        // With no pages left there is nothing to refresh or mark in the indicator.
                        if (mAdapter?.count == 0) {
                            return@Consumer
                        }

                        mAdapter?.getItem(mContent.currentItem)?.refreshPage()
                        recyclerViewPagerIndicatorView.notifyChanged(mContent, SpManager.getCurrentCityIndex(SpManager.getLocalCityWeatherData().size - 1))

                    } else {//如果是增加城市
                        // A location city always goes to the front of both the list and the
                        // adapter, and other cities go to the end, so index 0 stays the location
                        // page.
                        if (data.location != null) {//首位是定位城市
                            mLocalCityWeatherDataList.add(0, data)
                            val fragment = WeatherBaseFragment.newInstance(data)
                            mAdapter?.addFirstFragment(fragment)
                            mContent.offscreenPageLimit = mAdapter?.count ?: 1

                        } else {
                            mLocalCityWeatherDataList.add(data)
                            val fragment = WeatherBaseFragment.newInstance(data)
                            mAdapter?.addFragment(fragment)
                            mContent.offscreenPageLimit = mAdapter?.count ?: 1
                        }
                        // The pager jumps to the new city: page 0 for a location city, otherwise
                        // the new last page. That index is also saved.
                        if (data.location != null) {
                            mContent.setCurrentItem(0, false)
                            SpManager.saveCurrentCityIndex(0)
                        } else {
                            mContent.setCurrentItem(mLocalCityWeatherDataList.size - 1, false)
                            SpManager.saveCurrentCityIndex(mLocalCityWeatherDataList.size - 1)
                        }
                        mAdapter?.getItem(mContent.currentItem)?.refreshPage()
                        recyclerViewPagerIndicatorView.notifyChanged(mContent, SpManager.getCurrentCityIndex(SpManager.getLocalCityWeatherData().size - 1))
                    }
                })
        //全局选择城市Event
        mCityCheckDisposable = RxBus.ofType(CityCheckEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<CityCheckEvent> {
                    // Finds the page for a city chosen elsewhere: the location page when the
                    // chosen city has a location, otherwise the non-location page with the same
                    // city code. find stays -1 when nothing matches.
                    val data = it.getData()
                    var find = -1
                    for ((index, item) in mLocalCityWeatherDataList.withIndex()) {
                        if ((item.location != null && data.location != null) || (item.citycode == data.citycode && item.location == null)) {
                            find = index
                            break
                        }
                    }
                    // The found index is applied to the pager and saved, then the indicator and
                    // the page shown are refreshed.
                    mContent.setCurrentItem(find, false)
                    SpManager.saveCurrentCityIndex(find)
                    recyclerViewPagerIndicatorView.notifyChanged(mContent, mContent.currentItem)
                    mAdapter?.getItem(mContent.currentItem)?.refreshPage()
                })
        //增加评论模块
        mShowCommentDisposable = RxBus.ofType(LocationChangedEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<LocationChangedEvent> {
            // A location change is the moment chosen to offer the stored rating dialog, which is
            // shown only while its needShow flag is set.
            val data = SpManager.getCommentData()

            if (data != null && data.needShow ) {
                val builder =  AlertDialog.Builder(this)
                builder.setCancelable(false)
                builder.setTitle(data.title)
                builder.setMessage(data.message)
                builder.setNegativeButton(data.negativeButtonText) { _, _ -> }
                // Only the positive button opens the market and clears needShow; the negative
                // button leaves it set, so the dialog can come back on a later location change.
                builder.setPositiveButton(data.positiveButtonText) { _, _ ->
                    DisplayUtils.openMarket(this@WeatherActivity)
                    SpManager.setCommentDataDoNotNeedShow()
                }
                builder.show()
            }
        })

        //获取现在的app状态
        mAppStateChangedDisposable = RxBus.ofType(AppStateChangedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<AppStateChangedEvent> {
                    // Going to the background records the time and zeroes lastUpdateTime on every
                    // city and saves it; each city's data is marked as out of date.
                    val dateNow = System.currentTimeMillis()
                    if (!it.isForeground) {
                        SpManager.setBacgroundTime(dateNow)
                        for (data in mLocalCityWeatherDataList) {
                            data.lastUpdateTime = 0
                            SpManager.insertOrUpdateData(data)
                        }
                    } else {
                        //距上次进入后台超过30秒，从启动页面重新展示。
                        val time = SpManager.getBacgroundTime()
                        // Example: background at t=0 and foreground at t=45 s gives 45,000 ms,
                        // more than 30,000, so the splash screen starts again. A stored time of 0
                        // (never backgrounded) skips this check.
                        if (time != 0L) {
                            if (dateNow - time > 1000 * 30) {
                                startActivity(Intent(this@WeatherActivity, SplashActivity::class.java))
                                overridePendingTransition(0, 0)
                            }
                        }
                        // Clearing cityList makes the next checkDataUpdate of every city force a
                        // fetch; then the current page is refreshed and its video reset.
                        cityList.clear()
                        deleteAllShareVideo()
                        mAdapter?.getItem(mContent.currentItem)?.refreshPage()
                        mAdapter?.getItem(mContent.currentItem)?.resetWeatherVideo()
                    }
                })


       // A PlaceholderEvent marks a daily video as being downloaded and not yet watched, and shows
       // the tip; onClickVideo clears this state.
       mDailyVideoDownloadDisposable = RxBus.ofType(PlaceholderEvent::class.java)
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(Consumer<PlaceholderEvent>{
               isDownLoading = true
               isWatch = false
               SpManager.setDailyVideoRecord(false)
               runOnUiThread {
                   findViewById<View>(R.id.home_video_tip)?.visibility = View.VISIBLE
               }
           })
        //天气本地视频删除事件
        mWeatherLocalVideoDeleteDisposable = RxBus
                .ofType(WeatherLocalVideoDeleteEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DeleteCacheFileConsumer)
    }

    /**
     * Handles return from pages opened with startActivityForResult. Each SETTING_* code re-checks
     * what the user may have changed there.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Sharing continues only when storage write permission is now held; otherwise nothing
        // happens.
        if (requestCode == SETTING_SHARE) {
            if (DisplayUtils.hasPermissions(this@WeatherActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                toShare()
            }
        } else if (requestCode == SETTING_COMPOSED) {
            DisplayUtils.hasPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        } else if (requestCode == SETTING_DOWNLOAD_VIDEO) {
            // The current page runs its video check again, which reaches checkWeatherVideoUpdate
            // in this activity.
            mAdapter?.getItem(mContent.currentItem)?.checkWeatherVideoUpdate()
        } else if (requestCode == PLAY_SOUND) {
            // Rebuilds the synthesizer after the user returns from the settings page for the sound
            // permission.
            initTTS()
        }
    }


    //--------------------事件监听模块--------------------

    override fun onBackPressed() {
        // super is not called, so the back key never finishes the activity directly; only
        // checkQuit's double press exits.
        checkQuit()
    }

    /**
     * Click handler for the city manager box, the share button and the settings button; v must not
     * be null.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.toCityManagerBox -> {
                // ClickThrottle.isFastClick filters repeated taps, so a double tap opens only one
                // screen.
                if (!ClickThrottle.isFastClick()) {
                    val toCityManagerIntent = Intent(this@WeatherActivity, CityManageActivity::class.java)
                    startActivity(toCityManagerIntent)
                    overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out)
                }
            }

            R.id.share_Btn -> {
                if (!ClickThrottle.isFastClick()) {
                    // Shares at once when the helper reports the permission as held; otherwise it
                    // explains first and asks for read and write storage from the dialog, and the
                    // answer arrives in onRequestPermissionsResult under PERMISSION_SHARE.
                    if (DisplayUtils.requestPermissions(this@WeatherActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_SHARE)) {
                        toShare()
                    } else {
                        val builder =  AlertDialog.Builder(this@WeatherActivity)
                        builder.setCancelable(false)
                        builder.setMessage(resources.getString(R.string.permission_share_explain))
                        builder.setNegativeButton(resources.getString(R.string.next_time)) { _, _ -> }
                        builder.setPositiveButton(resources.getString(R.string.open_right_now)) { _, _ ->
                            DisplayUtils.requestPermissions(this@WeatherActivity, arrayOf(Manifest.permission
                                .READ_EXTERNAL_STORAGE, Manifest.permission
                                .WRITE_EXTERNAL_STORAGE), PERMISSION_SHARE)
                        }
                        builder.show()
                    }
                }
            }

            R.id.setting_Btn -> {
                if (!ClickThrottle.isFastClick()) {
                    val intent = Intent(this@WeatherActivity, SettingActivity::class.java)
                    startActivity(intent)
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
                }
            }
        }
    }

    /**
     * Start-up order matters: the Rx subscriptions come first, initView must precede initData, and
     * the receiver needs the pages that initData created. Speech, ads and share-file cleanup are
     * postponed by one second.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic view references used below (mContent, bgVideoView, share_Btn and the rest)
        // resolve against this layout, so they must not be used before this call.
        setContentView(R.layout.activity_weather)

        //初始化rx订阅
        registerRxEvent()

        //初始化回调监听
        checkNotification()
        playBackgroundSound()
        checkUpdate()

        // Called before the views are wired, so the ad dialog can appear while the pages are still
        // being built.
        AdManager.showAdDialog(this)
        //--------------------部分View事件--------------------
        toCityManagerBox.setOnClickListener(this)
        setting_Btn.setOnClickListener(this)
        share_Btn.setOnClickListener(this)


        //--------------------正式UI资源区--------------------
        initView()

        //--------------
        initData()

        // Registered here and unregistered in onDestroy, so this registration lasts the whole life
        // of the activity.
        registerTimeChangeReceiver()
        isActivityRunning = true



        // Puts the first frame of the current city's video on the video view and the cover image,
        // so a still picture shows until playback renders.
        try {
            if (mLocalCityWeatherDataList.isNotEmpty()) {
                val data = mLocalCityWeatherDataList[mContent.currentItem]
                // Without video info the catch skips the cover only; onCreate goes on.
                val videoInfo = WeatherBgManager.getVideoInfo(data)!!
                val firstFrame = VideoResManager.getVideoFirstFrameBitmap(videoInfo.path.toString(), 1)!!
                bgVideoView.background = BitmapDrawable(Resources.getSystem(), firstFrame)
                bgCoverImage.setImageBitmap(firstFrame)
            }
        } catch (e: Exception) {
        }

        // A do-while(false) with a label works as a breakable block: missing extras or a type
        // other than 1 leave it early, and type 1 moves to page 0.
        openFirstPage@ do {
            try {
                val bundle = intent.extras
                // A missing Bundle makes the elvis operator break out of the labeled block instead
                // of reading a type.
                val type: Int = bundle?.getInt("type", -1) ?: break@openFirstPage
                if (type == 1) {
                    mContent.setCurrentItem(0)
                } else {
                    break
                }
            }catch (e : Exception){

            }
        } while (false)

        // Runs one second after start-up on a new main-looper handler: builds the synthesizer,
        // creates the ad loader and fills the ad layouts, and clears cached share videos.
        Handler().postDelayed({
            //语音合成

            initTTS()
            val adNative = TTAdSdk.getAdManager().createAdNative(this)
            setAdData(this@WeatherActivity, adNative, adLayout, adParentLayout, null, null)
            deleteAllShareVideo()
        }, 1000)


    }


    /**
     * Releases, in turn, the ad vendor, the widget service binding, the time receiver, all seven
     * Rx subscriptions, the pending weather request, the synthesizer and the speech music player.
     */
    override fun onDestroy() {
        AdVendorManager.destroy()

        super.onDestroy()
        isActivityRunning = false
        // Pairs with bindService in onStart.
        unbindService(mMyWidgetConnect)
        //销毁广播
        unregisterReceiver(timeChangeReceiver)
        //--------------------事件反注册区--------------------
        mWeatherVideoDownloadDisposable?.dispose()
        mCityChangedDisposable?.dispose()
        mCityCheckDisposable?.dispose()
        mShowCommentDisposable?.dispose()
        mAppStateChangedDisposable?.dispose()
        mDailyVideoDownloadDisposable?.dispose()
        mWeatherLocalVideoDeleteDisposable?.dispose()
        // A weather answer that comes after this would fill pages that have no views.
        weatherPresenter.cancelReq()

        synthesizer?.release()//释放tts相关资源
        mediaPlayer?.release()//释放音频资源
    }


    /**
     * On a speech error only the speaker animation stops; audioIsPlaying is left as it was.
     */
    override fun onError(utteranceId: String?, error: SpeechError?) {
        anim?.stop()
    }

    /**
     * Pausing the background video here pairs with the start call in onResume.
     */
    override fun onPause() {
        super.onPause()
        bgVideoView.pause()
    }


    /**
     * Every denied branch follows one pattern. If the system would still show a rationale, the
     * positive button asks again. Otherwise it opens the app settings page with a SETTING_* code
     * (PLAY_SOUND for sound), and onActivityResult checks the permission again on return.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Sharing proceeds only when every requested permission was granted; an empty grant array
        // also counts as all granted.
        if (requestCode == PERMISSION_SHARE) {
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                toShare()
            } else {
                // True when the system would still show a rationale for at least one permission;
                // this decides the button labels and whether to ask again or open settings.
                val rationale = permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }
                val builder =  AlertDialog.Builder(this)
                builder.setCancelable(false)
                builder.setMessage(resources.getString(R.string.permission_share_explain))
                builder.setNegativeButton(
                    resources.getString(if (!rationale) R.string.next_time else R.string.no_text)
                ) { _, _ -> }
                builder.setPositiveButton(
                    resources.getString(if (rationale) R.string.next_time else R.string.to_setting)
                ) { _, _ ->
                    if (rationale) {
                        DisplayUtils.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_SHARE)
                    } else {
                        val intent =  Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        intent.data = Uri.fromParts("package", packageName, null)
                        startActivityForResult(intent, SETTING_SHARE)
                    }
                }

                builder.show()
            }
        } else if (requestCode == PLAY_SOUND) {
            // A granted sound permission rebuilds the synthesizer; it does not speak the stored
            // text.
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                initTTS()
            } else {
                val rationale = permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }
                val builder =  AlertDialog.Builder(this)
                builder.setCancelable(false)
                builder.setMessage(resources.getString(R.string.permission_play_sound))
                builder.setNegativeButton(
                    resources.getString(if (!rationale) R.string.next_time else R.string.no_text)
                ) { _, _ -> }
                builder.setPositiveButton(
                    resources.getString(if (rationale) R.string.next_time else R.string.to_setting)
                ) { _, _ ->
                    if (rationale) {
                        DisplayUtils.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PLAY_SOUND)
                    } else {
                       val intent =  Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        intent.data = Uri.fromParts("package", packageName, null)
                        startActivityForResult(intent, PLAY_SOUND)
                    }
                }

                builder.show()
            }
        } else if (requestCode == PERMISSION_COMPOSED) {
            // Nothing happens on grant; only a denial shows the dialog.
            if (!grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                val rationale = permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }
                val builder =  AlertDialog.Builder(this@WeatherActivity)
                builder.setCancelable(false)
                builder.setMessage(resources.getString(R.string.permission_share_explain))
                builder.setNegativeButton(
                    resources.getString(if (!rationale) R.string.next_time else R.string.no_text)
                ) { _, _ -> }
                builder.setPositiveButton(
                    resources.getString(if (rationale) R.string.next_time else R.string.to_setting)
                ) { _, _ ->
                    if (rationale) {
                        DisplayUtils.requestPermissions(this@WeatherActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_COMPOSED)
                    } else {
                        val intent =  Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        intent.data = Uri.fromParts("package", packageName, null)
                        startActivityForResult(intent, SETTING_COMPOSED)
                    }
                }

                builder.show()
            }
        } else if (requestCode == PERMISSION_DOWNLOAD_VIDEO) {
            // A grant re-runs the current page's video check, which then downloads through
            // checkWeatherVideoUpdate.
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                mAdapter?.getItem(mContent.currentItem)?.checkWeatherVideoUpdate()
            } else {
                val rationale = permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }
                val builder =  AlertDialog.Builder(this)
                builder.setCancelable(false)
                builder.setMessage(resources.getString(R.string.permission_download_video_explain))
                // Unlike the branches above, the negative label does not depend on the rationale.
                builder.setNegativeButton(resources.getString(R.string.do_not_need)) { _, _ -> }
                builder.setPositiveButton(resources.getString(if (rationale) R.string.experience_right_now else R.string.to_setting)) { _, _ ->
                    if (rationale) {
                        DisplayUtils.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_DOWNLOAD_VIDEO)
                    } else {
                        val intent =  Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        intent.data = Uri.fromParts("package", packageName, null)
                        startActivityForResult(intent, SETTING_DOWNLOAD_VIDEO)
                    }
                }

                builder.show()
            }
        }
    }

    /**
     * Restarts the background video and hides the cover after 1000 ms, time for the video to
     * render so the switch does not flash.
     */
    override fun onResume() {
        super.onResume()
        bgVideoView.start()
        deleteAllShareVideo()
        mHandler.postDelayed({
            bgCoverImage.visibility = View.GONE
        }, 1000)
    }

    //回调结束
    override fun onSpeechFinish(utteranceId: String?) {
        // The speaker animation is reset to its first frame and dropped, so a later onSpeechStart
        // without a new onClickSound animates nothing.
        runOnUiThread {
            anim?.stop()
            anim?.selectDrawable(0)
            if (anim != null) {
                anim = null
            }
        }

        // Clearing the flag lets the next onClickSound speak again.
        audioIsPlaying = false

    }


    /**
     * Keeps the flag set during playback, so taps in onClickSound are ignored while speech is
     * running.
     */
    override fun onSpeechProgressChanged(utteranceId: String?, progress: Int) {
        audioIsPlaying = true
    }

    //回调开始
    override fun onSpeechStart(utteranceId: String?) {
        // The animation touches a view drawable, so it is started on the UI thread; the playing
        // flag is set at once.
        speechStartTime = System.currentTimeMillis()
        runOnUiThread {
            anim?.start()
        }

        audioIsPlaying = true
    }

    /**
     * The widget service is bound on every start; the flag creates it if it is not running.
     */
    override fun onStart() {
        super.onStart()
        bindService(Intent(this@WeatherActivity, MyWidgetService::class.java), mMyWidgetConnect, BIND_AUTO_CREATE)
    }

    /**
     * On stop, music and speech stop, the speech player is released and set to null so
     * onClickSound creates a new one, and the cover image shows the video's first frame so the
     * screen is not blank when it comes back.
     */
    override fun onStop() {
        super.onStop()
        stopBackgroundMusic()
        try {
            // Without adapter data nothing is drawn, and the cover keeps its last picture.
            val currentCityData = mAdapter?.getItem(mContent.currentItem)?.getData()
            if (currentCityData != null) {
                // Without video info the catch skips the cover only; the players still stop.
                val videoInfo = WeatherBgManager.getVideoInfo(currentCityData)!!
                bgCoverImage.setImageBitmap(VideoResManager.getVideoFirstFrameBitmap(videoInfo.path.toString(), 1)!!)
                bgCoverImage.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
        }

        // Stops speech without releasing the synthesizer; it stays usable when the screen returns.
        synthesizer?.stop()
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }
        anim?.stop()
        anim?.selectDrawable(0)
        audioIsPlaying = false
    }

    /**
     * Points the background video at the given city's file and starts it. Any failure, including a
     * missing first frame, is swallowed, and the view keeps its previous content.
     */
    private fun loadBackgroundVideo(data: LocalCityWeatherData) {
        try {
            WeatherBgManager.getVideoInfo(data)?.let {
                val filePath = it.path
                bgVideoView.setVideoPath(filePath)
                bgVideoView.holder.setFixedSize(DisplayUtils.getScreenWidth(this), DisplayUtils.getScreenHeight(this))
                bgVideoView.requestFocus()
                // Restarting on completion makes the muted video loop.
                bgVideoView.setOnCompletionListener {
                    bgVideoView.start()
                }
                // The video is muted, and the first-frame background is cleared to transparent
                // only when the first video frame has rendered, so the picture never shows empty.
                bgVideoView.setOnPreparedListener { mp ->
                    mp.setVolume(0f, 0f)
                    mp.setOnInfoListener { _, what, _ ->
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            bgVideoView.setBackgroundResource(R.color.transparent)
                            return@setOnInfoListener true
                        } else {
                            return@setOnInfoListener false
                        }
                    }
                }
                // The tag holds the current path; resetWeatherVideo compares against it to avoid
                // restarting the same video.
                bgVideoView.tag = filePath
                // A null first frame throws here and is caught below, after the path and listeners
                // have already been set.
                val firstFrame = VideoResManager.getVideoFirstFrameBitmap(filePath.toString(), 1)!!
                bgVideoView.background = BitmapDrawable(Resources.getSystem(), firstFrame)
                bgVideoView.start()
            }
        } catch (e: Exception) {
        }
    }


    //--------------------外部调用方法模块--------------------

    /**
     * 切换顶部栏的显示状态
     */
    fun onChangeTopBg(isChange: Boolean) {
        // Acts only on a real change. While the alternate top bar is shown, paging is disabled;
        // hiding the bar enables it again.
        if (isChange) {
            if (isTopChange != isChange) {
                isTopChange = isChange
                topBoxChange.visibility = View.VISIBLE
                mContent.setScroll(false)
            }
        } else if (isTopChange != isChange) {
            isTopChange = isChange
            topBoxChange.visibility = View.GONE
            mContent.setScroll(true)
        }
    }

    fun updateCityHeader(data: LocalCityWeatherData) {
        // A name with at least one CJK ideograph is shown as is; any other name goes through
        // DisplayUtils.formatName.
        var cityName = if (Pattern.compile("[\u4e00-\u9fa5]").matcher(data.city).find())  data.city else DisplayUtils.formatName(data.city)
        if (data.street != null) {
            // A street containing "=" also goes through formatName; the street is appended after a
            // space.
            val street = if (data.street!!.contains("=")) {DisplayUtils.formatName(data.street!!)} else {data.street}
            cityName += " $street"
        }

        currentCityName.text = cityName
        currentCityNameChange.text = cityName


        // Weather icon and temperature of the alternate header come from data.now; without it the
        // previous icon and temperature stay.
        val now = data.now
        if (now != null) {
            val drawableId =
                DisplayUtils.getResId(
                    this,
                    "weather_" + DisplayUtils.weatherIconName(now.daycode)
                )
            currentCityImgChange.setImageResource(drawableId)

            currentCityTempChange.text = "${DisplayUtils.formatTemp(now.temp)}°"
        }


    }




    /**
     * A refreshing page has the current page selected again once the pending messages have run.
     */
    fun startRefresh() {
        // Posting rather than calling directly lets the selection run after the messages already
        // queued on the main looper.
        mHandler.post(mWeatherLoaderRunnable)
    }

    /**
     * 初始化左上角位置的icon
     */
    fun initLocationIcon() {
        // The index comes from the saved current index, read with the last valid index as its
        // argument, and must be within the saved list, or the list lookup below throws.
        val index =
            SpManager.getCurrentCityIndex(SpManager.getLocalCityWeatherData().size - 1)

        val drawable =
            ContextCompat.getDrawable(this@WeatherActivity, R.drawable.icon_location_white)
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

        // The location drawable goes on the right of the name only for the location city.
        if (SpManager.getLocalCityWeatherData()[index].location != null) {
            currentCityName.setCompoundDrawables(null, null, drawable, null)
        } else {
            currentCityName.setCompoundDrawables(null, null, null, null)
        }
    }

    /**
     * 点击视频事件
     */
    fun onClickVideo() {
        // Hides the tip on the activity and on the current page, marks the daily video as watched
        // and then opens the video screen.
        runOnUiThread {
            home_video_tip.visibility = View.GONE
            mAdapter?.getItem(mContent.currentItem)?.setHomeVideoTip(false)
        }
        isDownLoading = false
        isWatch = true
        stopBackgroundMusic()
        SpManager.setDailyVideoRecord(true)
        startActivity(
            Intent(
                this@WeatherActivity,
                ShowWeatherVideoActivity::class.java
            )
        )
        overridePendingTransition(
            R.anim.activity_right_in, R.anim.activity_left_out
        )
    }

    /**
     * 设置视频时间
     */
    @SuppressLint("SimpleDateFormat")
    fun setDailyVideoTime(){
        // Saves the most recent 20:30 as the daily video time. Example: 3 March at 10:00 is before
        // 21:00, so 2 March 20:30 is stored; at 21:15 the same day gives 3 March 20:30.
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        var month = calendar[Calendar.MONTH] + 1
        val day = calendar[Calendar.DATE]
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val timestamp: Long
        // Any hour before 21 is counted against the previous evening's 20:30.
        if (hour < 21) {
            val yesterday: Int
            // On the first of a month, the previous month's last day is used. Example: 1 March
            // 2024 gives month 2, and 2024 is a leap year (divisible by 4, not by 100), so 29 and
            // 2024-2-29 20:30.
            if (day == 1) {
                month--
                val longMonths = listOf(1, 3, 5, 7, 8, 10, 12)
                yesterday = if (longMonths.contains(month)) {
                    31
                } else if (month == 2) {
                    if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                        29
                    } else {
                        28
                    }
                } else {
                    30
                }
            } else {
                yesterday = day - 1
            }
            // SimpleDateFormat's default lenient parsing accepts the unpadded month, day and
            // seconds in this string.
            val date = sdf.parse("$year-$month-$yesterday 20:30:0")
            timestamp = date.time
        } else {
            val date = sdf.parse("$year-$month-$day 20:30:0")
            timestamp = date.time
        }
        SpManager.setDailyVideoTime(timestamp)
    }

    /**
     * Stops the start-up music; the player is not released and stays referenced in
     * backgroundPlayer.
     */
    fun stopBackgroundMusic(){
        backgroundPlayer?.stop()
    }


    /**
     * With storage write permission, the video fetch goes through weatherVideoPresenter, whose
     * answers come back as showVideo or showVideoUrl.
     */
    fun checkWeatherVideoUpdate(data: LocalCityWeatherData) {
        if (DisplayUtils.hasPermissions(this@WeatherActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            WeatherBgManager.fetchWeatherVideo(data, weatherVideoPresenter)
        } else if (System.currentTimeMillis() - SpManager.getShowDownloadVideoPermissionDialogTime() > 1000 * 60 * 60 * 24 * 3) {
            SpManager.resetShowDownloadVideoPermissionDialogTime()
            val builder =  AlertDialog.Builder(this)
            builder.setCancelable(false)
            builder.setMessage(resources.getString(R.string.permission_download_video_explain))
            builder.setNegativeButton(resources.getString(R.string.do_not_need)) { _, _ -> }
            builder.setPositiveButton(resources.getString(R.string.experience_right_now)) { _, _ ->
                DisplayUtils.requestPermissions(this@WeatherActivity, arrayOf(Manifest.permission
                    .READ_EXTERNAL_STORAGE, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE), PERMISSION_DOWNLOAD_VIDEO)
            }
            builder.show()
        }
    }

    /**
     * Hands the video URL from the presenter to the current page, which resets its video with it.
     */
    override fun showVideo(bean: WeatherVideoBean) {
        val videoPath = bean.url
        mAdapter?.getItem(mContent.currentItem)?.resetWeatherVideo(videoPath)
    }

    /**
     * Starts DownloadService with the remote url and the local target path as extras; the finished
     * download comes back as a WeatherVideoDownloadEvent.
     */
    override fun showVideoUrl(url:String,path:String) {

        val bundle = Bundle()
        bundle.putString("url",url)
        bundle.putString("filePath",path)
        startService(Intent(this@WeatherActivity, DownloadService::class.java).putExtras(bundle))

    }

    /**
     * Called by a page to decide whether to fetch. Either way it ends with postUpdateTimeout, so a
     * page marked as updating is cleared after 5 seconds even if no answer arrives.
     */
    fun checkDataUpdate(
        data: LocalCityWeatherData,
        isRightAway: Boolean = false,
        fragment: WeatherBaseFragment
    ) {
        // A LanguageChangedEvent is posted on every call, before any fetch decision.
        RxBus.post(LanguageChangedEvent())


        // First check of this city since the last foreground return (or since start), so the fetch
        // below is forced.
        if (!cityList.contains(data.city)){
            forceUpdate = true
        }

        val updateTime = if (data.now == null) 0L else SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(data.now!!.sysdate).time
        // Refetches when the server time in now.sysdate is more than 15 minutes old
        // (1000 * 60 * 15 = 900,000 ms), or when this city has not been fetched since the last
        // return to the foreground. For example, a sysdate of 10:00 checked at
        // 10:20 is 20 minutes old, so it refetches. With no `now`, the time is 0 and a fetch
        // always happens.
        if (System.currentTimeMillis() - updateTime > 1000 * 60 * 15 || forceUpdate) {
            cityList.add(data.city)
            // For the location city with network, the page is marked as updating and a fresh
            // location is requested; onLocated then fetches by the new location. Without network,
            // the stored location is used right away.
            if (data.location != null) {
                if (DisplayUtils.isNetworkAvailable(this)) {
                    data.updateState = 1
                    fragment.changeUpdateState(data)
                    requestLocation()
                } else {
                    // Cancelling before each request drops any earlier answer, so only this city's
                    // answer reaches the callbacks.
                    weatherPresenter.cancelReq()
                    weatherPresenter.getWeatherByLocation(data.location!!, true)
                }
            } else {
                weatherPresenter.cancelReq()
                weatherPresenter.getWeatherByCityCode(data.citycode.toString(), true)
            }
            forceUpdate = false
        } else if (isRightAway) {
            if (data.location != null) {
                if (DisplayUtils.isNetworkAvailable(this)) {
                    data.updateState = 1
                    fragment.changeUpdateState(data)
                    requestLocation()
                } else {
                    weatherPresenter.cancelReq()
                    weatherPresenter.getWeatherByLocation(data.location!!, true)
                }
            } else {
                weatherPresenter.cancelReq()
                weatherPresenter.getWeatherByCityCode(data.citycode.toString(), true)
            }
        }

        // Runs on every call, including when no fetch was started.
        postUpdateTimeout(data, fragment)
    }

    /**
     * 5秒后仍在更新中则结束更新状态
     */
    private fun postUpdateTimeout(data: LocalCityWeatherData, fragment: WeatherBaseFragment) {
        // updateState values used here: 1 means updating, 2 means finished, 3 means failed (see
        // getWeatherFail). A page still at 1 after 5000 ms is forced to 2, so its refresh indicator
        // does not spin forever.
        Handler().postDelayed({
            if (data.updateState == 1) {
                data.updateState = 2
                fragment.changeUpdateState(data)
                mAdapter?.getItem(mContent.currentItem)?.resetWeatherVideo()
            }
        }, 5000)
    }

    /**
     * 更新视频
     * @param data LocalCityWeatherData 数据
     * @param path String? 视频地址
     */
    fun resetWeatherVideo(data: LocalCityWeatherData, path: String? = null) {
        // Returns without change when no video information exists for the city and path.
        val videoInfo = WeatherBgManager.getVideoInfo(data, path) ?: return
        val videoPath = videoInfo.path
        // Only a different path reloads, so repeated calls for the city on screen do not restart
        // its video.
        if (bgVideoView.tag != videoPath) {
            try {
                // An error listener that returns true marks playback errors as handled, so no
                // system error dialog appears.
                bgVideoView.setOnErrorListener { _, _, _ -> true }
                bgVideoView.setVideoPath(videoPath)
                bgVideoView.tag = videoPath
                bgVideoView.setOnPreparedListener { mp ->
                    mp.setVolume(0f, 0f)
                    mp.setOnInfoListener { _, what, _ ->
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            bgVideoView.setBackgroundResource(R.color.transparent)
                            return@setOnInfoListener true
                        } else {
                            return@setOnInfoListener false
                        }
                    }
                }
                val firstFrame =
                    VideoResManager.getVideoFirstFrameBitmap(videoPath.toString(), 1)!!
                bgVideoView.background =
                    BitmapDrawable(Resources.getSystem(), firstFrame)
                bgVideoView.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * 点击播放天气声音事件
     */
    fun onClickSound(anim: AnimationDrawable, content: String) {
        // The animation and text are stored before the permission check, so onSpeechStart and
        // onSpeechFinish drive the animation of the tapped page.
        this.anim = anim
        this.playContent = content
        // Speaks only when the helper reports the permission as held; otherwise an explanation
        // dialog can request it, and the grant lands in onRequestPermissionsResult under
        // PLAY_SOUND.
        if (DisplayUtils.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PLAY_SOUND, false)) {
            // Taps during playback are ignored; otherwise the speech music player is created on
            // demand and the text is handed to the synthesizer together with the music.
            if (!audioIsPlaying) {
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer.create(SharkApp.instance, R.raw.bg_weather)
                }
                mediaPlayer?.start()
                synthesizer?.speak(content)

            }
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setCancelable(false)
            builder.setMessage(resources.getString(R.string.permission_play_sound))
            builder.setNegativeButton(resources.getString(R.string.next_time)) { _, _ -> }
            builder.setPositiveButton(resources.getString(R.string.open_right_now)) { _, _ ->
                DisplayUtils.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PLAY_SOUND)
            }

            builder.show()
        }
    }

    //--------------------activity跳转区--------------------

    //跳转空气质量Activity
    fun onToAirQualityActivity(data: LocalCityWeatherData) {
        // Passes the city code and whether the city is the location city; AirQualityActivity gets
        // nothing else.
        try {
            val bundle = Bundle()
            bundle.putLong("cityCode", data.citycode)
            bundle.putBoolean("isLocationCity", data.location != null)
            val intent = Intent(this, AirQualityActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
            overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //跳转降雨Activity
    fun onToRainyActivity(data: LocalCityWeatherData) {
        // Any exception while building the extras, such as missing data during a refresh, becomes
        // a "data is refreshing" toast and the screen does not open.
        try {
            val bundle = Bundle()
            bundle.putString("city", data.city)
            bundle.putLong("cityCode", data.citycode)
            bundle.putBoolean("isLocationCity", data.location != null)
            // The minute precipitation data goes in as a parcelable and the color is derived from
            // the current climate; isWeaterAct=1 marks that the screen was opened from here.
            bundle.putParcelable("rainyData", data.precipminit)
            bundle.putString("color", DisplayUtils.climateColor(data.now?.climate))
            bundle.putInt("isWeaterAct", 1)
            val intent = Intent(this, RainyActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
            overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
        } catch (e: Exception) {
            showToast(this, "数据正在刷新哦")
        }
    }

    //立即刷新该城市的天气
    fun powerUpdate(data: LocalCityWeatherData) {
        // Fetches at once without the age check or cancelReq. The location city fetches with its
        // stored location and also requests a new location, whose onLocated triggers a second
        // fetch.
        if (data.location != null) {
            weatherPresenter.getWeatherByLocation(data.location!!, true)
            requestLocation()
        } else {
            weatherPresenter.getWeatherByCityCode(data.citycode.toString(), true)
        }
    }

    //跳转预警详情Activity

    fun onToEarlyWarnActivity(data: AlertData, weatherData: LocalCityWeatherData) {
        // Opens the alert detail with a blurred (radius 15) first frame of the city's video as its
        // background; with no video information it returns without opening anything.
        try {
            val videoInfo = WeatherBgManager.getVideoInfo(weatherData) ?: return
            val firstFrame = VideoResManager.getVideoFirstFrameBitmap(videoInfo.path.toString())
            // A missing first frame passes a null bitmap; the screen still opens.
            val blurredFrame = if (firstFrame != null) firstFrame.blurBitmap(15f) else null

            val bundle = Bundle()
            bundle.putParcelable("detail", data)
            bundle.putString("color", DisplayUtils.climateColor(weatherData.now?.climate))
            bundle.putParcelable("bitmap", blurredFrame)
            bundle.putInt("isFromPush",1)

            val intent = Intent(this, EarlyWarnActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)

            overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the detail screen for one entry of the city, identified by index, city code and
     * location flag.
     */
    fun onToWeatherDetailActivity(
            data: LocalCityWeatherData, index: Int
    ) {
        val bundle = Bundle()
        bundle.putInt("index", index)
        bundle.putLong("cityCode", data.citycode)
        bundle.putBoolean("isLocationCity", data.location != null)
        val intent = Intent(this@WeatherActivity, WeatherDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
    }

    //--------------------结果返回区--------------------

    //接收本地数据
    override fun getWeatherStart(data: LocalCityWeatherData) {
        //显示本地的天气信息
        runOnUiThread {
            // Runs on the UI thread because the presenter may call from elsewhere. The cached data
            // is pushed into the page only when that page has no data yet.
            data.updateState = 1

            //显示缓存的天气信息Fragment
            var currentFragmentData = mAdapter?.getItem(mContent.currentItem)?.getData()
            if (currentFragmentData == null) {
                mAdapter?.getItem(mContent.currentItem)?.changeUpdateState(data)
                mAdapter?.getItem(mContent.currentItem)?.resetData(data)
            }

            // The video tip stays visible while a daily video downloads or is not yet watched.
            if (isDownLoading || !isWatch) {
                mAdapter?.getItem(mContent.currentItem)?.setHomeVideoTip(true)
            } else {
                mAdapter?.getItem(mContent.currentItem)?.setHomeVideoTip(false)
            }
        }

    }

    /**
     * show天气结果
     */
    override fun getWeatherSuccess(data: LocalCityWeatherData, isReallyResult: Boolean) {
        //显示这个城市的天气信息
        var city = DisplayUtils.formatName(data.city)
        // A blank formatted name is ignored, so the original city name stays.
        if (city != null && city.isNotEmpty()) {
            data.city = city
        }

        data.lastUpdateTime = System.currentTimeMillis()
        //更新数据库
        // Updates only: a city deleted while its answer was on the way is not saved again.
        SpManager.insertOrUpdateData(data, false)


        //获取
        var currentCityWeatherIndex = -1

        // The answer is matched as in the CityCheck handler: a non-location entry with the same
        // code, or the first location entry when the answer has a location.
        for ((index, item) in mLocalCityWeatherDataList.withIndex()) {
            if ((item.citycode == data.citycode && item.location == null) || (item.location != null && data.location != null)) {
                currentCityWeatherIndex = index
                break
            }
        }

        // A city deleted while its answer was on the way has no page left: the answer is dropped.
        if (currentCityWeatherIndex == -1) return
        mLocalCityWeatherDataList[currentCityWeatherIndex] = data

        logInfo(this@WeatherActivity, "获取的天气信息", "获得天气信息" + data.toString())

        // The data goes to the page on screen, which need not be the page of the city just
        // matched.
        mAdapter?.getItem(mContent.currentItem)?.resetData(data)
        mAdapter?.getItem(mContent.currentItem)?.resetPageData()

        // Each successful answer also checks for a video update of that city.
        checkWeatherVideoUpdate(data)

        val pushToken = SharkApp.pushToken
        val pushType = SharkApp.pushType
        // Push tags are reported only when a push type and a non-blank token exist: for the
        // location city (also setting the alias by city code), or for a city that is first in the
        // saved list.
        if (pushType != null && pushToken != null && pushToken.isNotBlank()) {
            if (data.location != null) {
                cityTagPresenter.reportTag(data.citycode.toString(), data.city.toString(), pushToken, pushType.name)
                PushManager.getPushBuilder()?.setAlias(data.citycode.toString())
                pushTag(data.citycode.toString(), pushType)
            } else if (data.citycode == SpManager.getLocalCityWeatherData()[0].citycode) {
                cityTagPresenter.reportTag(data.citycode.toString(), data.city.toString(), pushToken, pushType.name)
                pushTag(data.citycode.toString(), pushType)
            }
        }

        // After 500 ms the page leaves the updating state (2). The header name is refreshed with
        // the street only when the location city is current and index 0 is current.
        mHandler.postDelayed({
            if (data.location != null) {
                if (SpManager.getCurrentCityIndex(SpManager.getLocalCityWeatherData().size) == 0) {
                    val cityName = if (data.street.isNullOrEmpty()) data.city else data.city + " " + if (data.street!!.contains("=")) {
                        DisplayUtils.formatName(data.street!!)
                    } else {
                        data.street
                    }
                    currentCityName.text = cityName
                }
            }
            data.updateState = 2
            mAdapter?.getItem(mContent.currentItem)?.changeUpdateState(data)
        }, 500)
    }

    /**
     * The UM push type tags the device with the city code after a tag query returns; every other
     * type sets the city code as the alias.
     */
    private fun pushTag(cityCode: String, pushType: PushManager.PushType) {
        if (pushType == PushManager.PushType.UM) {
            val pushAgent = PushAgent.getInstance(SharkApp.instance)
            val tagManager = pushAgent.tagManager
            // addTags runs inside the getTags callback, so the tag is added only once the query
            // has answered; both results are ignored.
            tagManager.getTags { _, _ ->
                tagManager.addTags(TagManager.TCallBack { _, _ -> }, cityCode)
            }
        } else {
            PushManager.getPushBuilder()?.setAlias(cityCode)
        }
    }

    override fun getWeatherFail(data: LocalCityWeatherData, status: String, msg: String) {
        // The failed state (3) is applied through resetData first, then set quietly in a
        // posted runnable.
        data.updateState = 3
        mAdapter?.getItem(mContent.currentItem)?.resetData(data)
        mHandler.postDelayed({ mAdapter?.getItem(mContent.currentItem)?.changeUpdateState(data) }, 0)
    }

    //callBack返回结果
    override fun onLocated(location: String) {
        // Answers the location request made in checkDataUpdate or powerUpdate by fetching weather
        // for the new location.
        weatherPresenter.getWeatherByLocation(location, true)
    }

    /**
     * These synthesis and video callbacks are part of the interfaces and do nothing here; playback
     * state is handled in the onSpeech* callbacks.
     */
    override fun onSynthesizeDataArrived(utteranceId: String?, audioData: ByteArray?, progress: Int) {

    }

    override fun onSynthesizeFinish(utteranceId: String?) {

    }
    override fun onSynthesizeStart(utteranceId: String?) {

    }

    override fun showVideoError(status: String, msg: String) {

    }

    override fun showCheckFailed() {

    }




    /**
     * Re-selects the page that is currently shown; it is posted by startRefresh.
     */
    private val mWeatherLoaderRunnable = Runnable {
        val currentIndex = mContent.currentItem
        mAdapter?.selectFragment(currentIndex)
    }


}
