/*
 * Shows the splash screen, sets up the SDKs once the user agreement has been accepted, and then
 * hands off to either the city picker or the weather screen. The hand-off is the single
 * finishRunnable posted on mHandler. initData schedules it after 3000 ms. The ConfigPresenter
 * callbacks cancel it and post it again, after 1000 ms on error or 3000 ms when a local ad is
 * shown. onDestroy removes it, so a pending jump from mHandler does not run after the page is
 * gone.
 */
package com.calsavik.sharkweather.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI
import com.calsavik.adhouse.AdVendor
import com.calsavik.adhouse.AdVendorManager
import com.calsavik.adlib.util.ThreadPool
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.ad.DialogHelper
import com.calsavik.sharkweather.ad.InterstitialAdCache
import com.calsavik.sharkweather.activity.base.BaseActivity
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.manager.ChannelHelper
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.presenter.ConfigContract
import com.calsavik.sharkweather.presenter.ConfigPresenter
import com.calsavik.sharkweather.service.LocationManager
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : BaseActivity(), ConfigContract.View {
    private var mTTAdNative: TTAdNative? = null
    // Guards the one-time SDK setup in initData. It starts true and is set false on the first
    // pass, so a later initData call skips the setup but still restarts location, the ad and the
    // timeout.
    private var isInitAgreement = true
    private val configPresenter = ConfigPresenter(this)
    // Value of the launching intent's type extra, or -1 when absent; toMain forwards it to
    // WeatherActivity.
    private var type = -1
    // Created with the activity on the main thread and owns the pending jump; onDestroy and the
    // config callbacks cancel only posts made on this handler.
    private var mHandler = Handler()

    //跳转主页的 Runnable
    private val finishRunnable = object : Runnable {
        override fun run() {
            toMain()
        }
    }

    // If the user agreement has not been accepted yet, initData runs only from the dialog's click
    // listener.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        if (!SpManager.getUserAgreementHint()) {
            isInitAgreement = true
            DialogHelper.showUserAgreement(this, View.OnClickListener {
                initData()
            })
        } else {
            initData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacks(finishRunnable)
    }

    /**
     * 上报保存的崩溃日志
     */
    private fun reportCrashLog() {
        var crashLog = SpManager.getCrashLog()
        // An empty string means no saved log. After a report the stored log is reset to empty, so
        // the same crash is not sent again on the next launch.
        if (crashLog.isNotEmpty()) {
            MobclickAgent.reportError(this, crashLog)
            SpManager.saveCrashLog("")
        }
    }

    private fun initData() {
        if (isInitAgreement) {
            isInitAgreement = false
            AdVendorManager.init(
                this,
                listOf(
                    AdVendor.GDT,
                    AdVendor.TOUTIAO,
                    AdVendor.BAIDU,
                    AdVendor.ADMOB
                )
            )
            // Preloads the interstitial off the main thread, and only when the ADMOB vendor
            // reports ready. Any exception is printed and swallowed, so a failure here cannot stop
            // the splash flow.
            ThreadPool.executeLongTimeTask(Runnable {
                try {
                    val googleVendor = AdVendorManager.getVendor(AdVendor.ADMOB)
                    if (googleVendor != null && googleVendor.isReady()) {
                        InterstitialAdCache.getInstance().loadAd(this@SplashActivity)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
            //友盟推送
            UMConfigure.init(
                SharkApp.instance,
                "YOUR_UMENG_APP_KEY",
                ChannelHelper.getChannel(SharkApp.instance),
                UMConfigure.DEVICE_TYPE_PHONE,
                "YOUR_UMENG_PUSH_SECRET"
            )
            // Registers the share-platform keys with the Umeng share library after
            // UMConfigure.init has run and before UMShareAPI is obtained.
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET")
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")
            UMShareAPI.get(SharkApp.instance)
            SharkApp.instance.initUmengPush()
        }
        //开始定位
        LocationManager.start()
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this)
        setAdData(
            this,
            mTTAdNative,
            splash_fl,
            null,
            mHandler,
            finishRunnable
        )
        // The config request answers through sendError or sendSuccess, which adjust the timeout
        // posted below. If it never answers, the 3000 ms post still moves on.
        configPresenter.getConfigParams()
        // This is read before any jump can run, because every post of finishRunnable is delayed.
        type = intent.getIntExtra("type", -1)

        reportCrashLog()
        //超时后跳转主页
        mHandler.postDelayed(finishRunnable, 3000)
    }

    private fun toMain(){
        // Sets the saved update time of every stored city to 0 before the next screen loads them.
        for (data in SpManager.getLocalCityWeatherData()) {
            //重置更新时间
            data.lastUpdateTime = 0;
            //更新数据库
            SpManager.insertOrUpdateData(data);
        }
        // A fresh Handler with a 0 ms delay runs the hand-off on the next main-loop pass, after
        // the writes above. It is not mHandler, so onDestroy does not cancel it.
        Handler()
            .postDelayed({
                val cities = SpManager.getLocalCityWeatherData()
                // An empty or null city list leads to CityCheckActivity; otherwise WeatherActivity
                // receives the type extra.
                if(cities.isNullOrEmpty()){
                    startActivity(Intent(this@SplashActivity, CityCheckActivity::class.java))
                    this@SplashActivity.overridePendingTransition(
                        R.anim.activity_right_in,
                        R.anim.activity_left_out
                    )
                }else{
                    var bundle = Bundle();
                    bundle.putInt("type",type)
                    var intent = Intent(this@SplashActivity, WeatherActivity::class.java)
                    intent.putExtras(bundle);
                    startActivity(intent)
                    this@SplashActivity.overridePendingTransition(
                        R.anim.activity_right_in,
                        R.anim.activity_left_out
                    )
                }
                finish()
                overridePendingTransition(R.anim.activity_enter_alpha_anim, R.anim.activity_exit_alpha_anim)
            }, 0)
    }



    //回退
    override fun sendError(error: Int) {
        Log.e("广告显示 ", "  请求失败")
        // If the page is no longer available, the error is dropped and no jump is rescheduled.
        if (!isPageAvailable(this)) {
            return
        }
        // Replaces the pending timeout with a shorter one. For example, an error 500 ms after
        // initData moves the jump from 3000 ms to 1500 ms.
        mHandler.removeCallbacks(finishRunnable)
        mHandler.postDelayed(finishRunnable, 1000)
    }

    override fun sendSuccess(
        hasSyncService: Boolean,
        gdtProportion: Int,
        ttProportion: Int,
        googleProportion: Int
    ) {
        Log.e("广告显示 ", "  请求成功")
        // As in sendError: an answer after the page went on schedules no second jump.
        if (!isPageAvailable(this)) {
            return
        }

        // With hasSyncService, the proportions go to showSplashAdService and the first 3000 ms
        // timeout stays in place. Otherwise the timeout restarts at 3000 ms from this answer; for
        // example, an answer at 800 ms moves the jump to 3800 ms.
        if (hasSyncService) {
            showSplashAdService(gdtProportion, ttProportion, googleProportion)
        } else {
            //移除正在等待广告加载超时时执行的 Runnable

            mHandler.removeCallbacks(finishRunnable)
            //添加广告获取成功后的跳转 Runnable

            mHandler.postDelayed(finishRunnable, 3000)
            showSplashAdLocal()
        }
    }

    // This screen does not use location results.
    override fun onLocated(location: String) {

    }

}
