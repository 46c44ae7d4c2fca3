/*
 * Declares the business calls the rest of the app uses, each reporting its result through a
 * CommonObserver except download, which reports through a DownloadCallback; Biz is the
 * implementation shown.
 */
package com.calsavik.sharkweather.biz

import com.calsavik.sharkweather.net.CommonObserver
import com.calsavik.sharkweather.net.download.DownloadCallback

interface IBiz {

    fun checkUpdate(observer: CommonObserver)//检查版本更新
    fun getConfigParams(observer: CommonObserver) //获取配置信息
    fun getHotCityList(observer: CommonObserver) //热门城市
    fun getWeatherByCityCode(citycode: String, observer: CommonObserver) //根据城市获取天气
    /**
     * Kotlin named arguments resolve against the declared type, so calls made through IBiz use
     * these names (appId, model, logDetail) even though Biz renames them.
     */
    fun reportBugLog(
        deviceType: String, appId: String, version: String, osVersion: String,
        model: String, errorLevel: String, userName: String, logDetail: String, observer: CommonObserver
    )

    fun download(url: String, filePath: String, downloadCallback: DownloadCallback)//下载文件
    fun getPushContent(citycode: String, weatherType: String, level: String, observer: CommonObserver) //获取推送内容
    fun reportTag(cityCode: String, cityName: String, regId: String, pushChannel: String, observer: CommonObserver) //上报tag城市
    fun getWeatherByLocation(location: String, observer: CommonObserver) //根据经纬度获取天气数据
    fun getHomeTabs(observer: CommonObserver) //获取首页新闻tab
    /**
     * Longitude comes before latitude here, the same order Biz passes them to the API.
     */
    fun getNewsList(
        cateId: String,
        index: Int,
        size: Int,
        startKey: String,
        newKey: String,
        idx: Int,
        city: String,
        longitude: Float,
        latitude: Float,
        passback: String,
        observer: CommonObserver
    )

    fun getVideoUrl(
        year: Int,
        month: String,
        day: String,
        weather: Int,
        citycode: String,
        observer: CommonObserver
    )
}
