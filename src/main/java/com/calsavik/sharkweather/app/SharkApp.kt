package com.calsavik.sharkweather.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.calsavik.sharkweather.RxBus
import com.calsavik.sharkweather.crash.CrashHandler
import com.calsavik.sharkweather.event.AppStateChangedEvent

class SharkApp : Application() {

    /** Activities started and not yet stopped; 0 means the app is in the background. */
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        instance = this
        CrashHandler().install(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                if (startedActivities++ == 0) RxBus.post(AppStateChangedEvent(true))
            }

            override fun onActivityStopped(activity: Activity) {
                if (--startedActivities == 0) RxBus.post(AppStateChangedEvent(false))
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    companion object {
        @JvmStatic
        lateinit var instance: SharkApp
            private set

        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext

        @JvmStatic
        fun getContext(): Context = instance.applicationContext
    }
}
