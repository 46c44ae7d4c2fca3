/*
 * Holds one shared Baidu location client for the app, set up lazily with a fixed high-accuracy
 * option set and address, description and POI results. start only builds and configures the
 * client, while requestLocation actually starts it, at most once per five minutes. start must run
 * first: before it, registerListener and requestLocation quietly do nothing.
 */
package com.calsavik.sharkweather.service

import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.calsavik.sharkweather.ad.AppLog
import com.calsavik.sharkweather.app.SharkApp

object LocationManager {
    private var client: LocationClient? = null
    private var option: LocationClientOption? = null
    // 上次请求定位的时间，避免频繁请求
    private var lastRequestTime: Long = 0

    /**
     * Builds the option on first use and caches it in option, so every later call returns that
     * same object.
     */
    private fun getDefaultOption(): LocationClientOption {
        if (option == null) {
            option = LocationClientOption()
            option!!.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)// 定位模式：高精度
            option!!.setCoorType("bd09ll")// 定位结果坐标系
            option!!.setScanSpan(0)
            option!!.setIsNeedAddress(true)
            option!!.setIsNeedLocationDescribe(true)
            option!!.setNeedDeviceDirect(false)
            option!!.setLocationNotify(false)
            option!!.setIgnoreKillProcess(true)
            option!!.setIsNeedLocationDescribe(true)
            option!!.setIsNeedLocationPoiList(true)
            option!!.SetIgnoreCacheException(false)
            option!!.setOpenGps(true)
            option!!.setIsNeedAltitude(false)
        }
        return option as LocationClientOption
    }

    @Synchronized
    fun start() {
        if (client == null) {
            client = LocationClient(SharkApp.getContext())
            client!!.setLocOption(getDefaultOption())
        }
    }

    fun registerListener(listener: BDLocationListener) {
        if (client != null) {
            client!!.registerLocationListener(listener)
        }
    }

    fun unregisterListener(listener: BDLocationListener) {
        client?.unRegisterLocationListener(listener)
    }

    @Synchronized
    fun stop() {
        if (client != null) {
            client!!.stop()
        }
    }

    /**
     * 请求定位
     */
    @Synchronized
    fun requestLocation() {
        val now = System.currentTimeMillis()
        // Example: a call four minutes after the last accepted one returns here without touching
        // lastRequestTime, so the window counts from the last accepted request.
        if (now - lastRequestTime < 5 * 60 * 1000) {
            // 距上次请求不足5分钟，直接返回
            return
        }
        // The timestamp is saved before the client check, so a call made while the client is null
        // or already started still uses up the five-minute window.
        lastRequestTime = now
        AppLog.log("定位", "发起请求定位")
        if (client != null && !client!!.isStarted()) {
            client!!.start()
        }
    }
}
