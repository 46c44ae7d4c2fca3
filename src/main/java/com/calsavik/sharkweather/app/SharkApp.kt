/*
 * Sets up crash handling, watches activity lifecycles and gathers push tokens for the whole
 * process. The started-activity count posts AppStateChangedEvent on RxBus only when it crosses
 * between 0 and 1. A token that arrives while needReportTag is set posts PendingEvent. Vendor push
 * starts in onCreate and Umeng push only when initUmengPush runs; both feed one tokenListener,
 * whose result is kept in the companion.
 */
package com.calsavik.sharkweather.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.calsavik.pushlibrary.PushManager
import com.calsavik.pushlibrary.listener.TokenListener
import com.calsavik.pushlibrary.vendor.VendorPushInitializer
import com.calsavik.sharkweather.RxBus
import com.calsavik.sharkweather.crash.CrashHandler
import com.calsavik.sharkweather.event.AppStateChangedEvent
import com.calsavik.sharkweather.event.PendingEvent
import com.calsavik.sharkweather.push.PushActivity
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent

class SharkApp : Application() {

    /** Activities started and not yet stopped; 0 means the app is in the background. */
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        // Set before anything else so the companion accessors work for the code below.
        instance = this
        CrashHandler().install(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // Post-increment: only the start that lifts the count from 0 posts true. Moving
                // between activities starts the next one before stopping the last, so the count
                // stays above 0.
                if (startedActivities++ == 0) RxBus.post(AppStateChangedEvent(true))
            }

            override fun onActivityStopped(activity: Activity) {
                if (--startedActivities == 0) RxBus.post(AppStateChangedEvent(false))
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {
                top = activity
            }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                // Cleared only if no other activity has resumed since, so a newer top is not lost.
                if (top === activity) top = null
            }
        })
        initVendorPush()
    }

    /** True while an activity of the app is started. */
    fun isForeground(): Boolean = startedActivities > 0

    /** Takes the token of the Umeng channel and of the vendor channel. */
    private val tokenListener = object : TokenListener {
        override fun onToken(token: String?, type: PushManager.PushType) {
            // A blank token is a failed registration; Umeng's token doesn't replace a vendor channel's.
            val vendorKept = type == PushManager.PushType.UM && pushType != null && pushType != type
            if (token.isNullOrBlank() || vendorKept) return
            pushToken = token
            pushType = type
            // a page that found no token asked for its city tag to be reported once one arrives
            if (needReportTag) {
                // Cleared before posting, so one report request gets one event.
                needReportTag = false
                RxBus.post(PendingEvent())
            }
        }
    }

    /** Starts the push channel of the phone's vendor (VendorPushInitializer) and listens for its token. */
    fun initVendorPush() {
        VendorPushInitializer.initVendorPush(this)
        // With a null builder no listener is set and vendor tokens are not recorded.
        PushManager.getPushBuilder()?.setTokenListener(tokenListener)
    }

    /** Registers with Umeng push; SplashActivity calls it after UMConfigure.init, once the user agreed. */
    fun initUmengPush() {
        PushAgent.getInstance(this).setNotificationClickHandler(PushActivity.clickHandler)
        PushAgent.getInstance(this).setMessageHandler(PushActivity.messageHandler)
        PushAgent.getInstance(this).register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String?) {
                tokenListener.onToken(deviceToken, PushManager.PushType.UM)
            }

            // A failure leaves pushToken as it was.
            override fun onFailure(code: String?, message: String?) {}
        })
    }

    companion object {
        /**
         * lateinit: reading instance before onCreate has run throws.
         */
        @JvmStatic
        lateinit var instance: SharkApp
            private set

        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext

        /**
         * Returns the same context as getAppContext.
         */
        @JvmStatic
        fun getContext(): Context = instance.applicationContext

        /** The latest push token and the channel that issued it; null until one arrives. */
        var pushToken: String? = null
        var pushType: PushManager.PushType? = null

        /** The last resumed activity that is not yet destroyed. */
        private var top: Activity? = null

        @JvmStatic
        fun topActivity(): Activity? = top

        /** Set by a page that had a city tag to report before any token came. */
        var needReportTag = false

        /** Cleared once MainActivity has offered a new version, so it checks once per process. */
        var needCheckUpdate = true
    }
}
