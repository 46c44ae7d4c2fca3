package com.calsavik.sharkweather.service

import com.baidu.location.LocationClientOption
import com.baidu.location.b_2
import com.baidu.location.g_2
import com.calsavik.sharkweather.ad.AppLog
import com.calsavik.sharkweather.app.SharkApp

/**
 * The app holds a single location client here. start, stop and requestLocation are synchronized on
 * this object.
 */
object LocationManager {
    private var client: g_2? = null
    private var option: LocationClientOption? = null
    // 上次请求定位的时间，避免频繁请求
    private var lastRequestTime: Long = 0

    /**
     * Built on the first call, then reused by every later start().
     */
    private fun getDefaultOption(): LocationClientOption {
        if (option == null) {
            option = LocationClientOption()
            option!!.a(LocationClientOption.LocationMode.Hight_Accuracy)// 定位模式：高精度
            option!!.b("bd09ll")// 定位结果坐标系
            option!!.b(0)
            option!!.e(true)
            option!!.g(true)
            option!!.j(false)
            option!!.i(false)
            option!!.d(true)
            option!!.g(true)
            option!!.h(true)
            option!!.a(false)
            option!!.m(true)
            option!!.f(false)
        }
        return option as LocationClientOption
    }

    @Synchronized
    fun start() {
        // Repeated start() calls keep the first client and its options.
        if (client == null) {
            client = g_2(SharkApp.getContext())
            client!!.a(getDefaultOption())
        }
    }

    fun registerListener(listener: b_2) {
        // Listeners passed in before start() are silently dropped.
        if (client != null) {
            client!!.a(listener)
        }
    }

    fun unregisterListener(listener: b_2) {
        client?.b(listener)
    }

    @Synchronized
    fun stop() {
        if (client != null) {
            client!!.n()
        }
    }

    /**
     * 请求定位
     */
    @Synchronized
    fun requestLocation() {
        val now = System.currentTimeMillis()
        // Calls within 5 minutes (300000 ms) of the last accepted call are ignored.
        if (now - lastRequestTime < 5 * 60 * 1000) {
            // 距上次请求不足5分钟，直接返回
            return
        }
        lastRequestTime = now
        AppLog.log("定位", "发起请求定位")
        if (client != null && !client!!.f()) {
            client!!.l()
        }
    }
}
