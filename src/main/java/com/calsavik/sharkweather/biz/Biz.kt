/*
 * Implements IBiz by turning each business call into a WeatherApi request and subscribing it with
 * the caller's observer. Device and app values such as package name, version, channel, serial and
 * screen size are read once when Biz is constructed, so SharkApp.instance must already exist.
 * Ordinary calls go through createApi and subscribeObserveMain, so the observer sees the raw
 * response body; download instead uses createDownloadApi with a progress listener, subscribeIo and
 * a local observer that writes the body to disk and reports to a DownloadCallback.
 */
package com.calsavik.sharkweather.biz

import android.os.Build
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.manager.AppUtil
import com.calsavik.sharkweather.manager.ChannelHelper
import com.calsavik.sharkweather.net.BaseObserver
import com.calsavik.sharkweather.net.CommonObserver
import com.calsavik.sharkweather.net.download.DownloadCallback
import com.calsavik.sharkweather.net.download.DownloadProgressListener
import com.calsavik.sharkweather.util.DisplayUtils
import com.calsavik.sharkweather.util.createApi
import com.calsavik.sharkweather.util.createDownloadApi
import com.calsavik.sharkweather.util.logInfo
import com.calsavik.sharkweather.util.saveResponseBody
import com.calsavik.sharkweather.util.subscribeIo
import com.calsavik.sharkweather.util.subscribeObserveMain
import java.io.File
import okhttp3.ResponseBody

class Biz : IBiz {

    /**
     * Computed at construction and never refreshed, so these reflect the app and device at the
     * moment this object was built.
     */
    private val packageName: String = SharkApp.instance.packageName
    private val versionName = DisplayUtils.getVersionName(SharkApp.instance)
    private val versionCode= DisplayUtils.getVersionCode(SharkApp.instance)
    private val channelName = ChannelHelper.getChannel(SharkApp.instance)
    /**
     * Sent later as the idenid query of the news list.
     */
    private val serial: String = Build.SERIAL
    private val osVersion: String = Build.VERSION.RELEASE
    private val model: String = Build.MODEL
    private val vendor: String = Build.MANUFACTURER
    private val screenWidth =DisplayUtils.getScreenWidth(SharkApp.instance)
    private val screenHeight=DisplayUtils.getScreenHeight(SharkApp.instance)

    //根据城市获取天气
    override fun getWeatherByCityCode(cityCode: String, observer: CommonObserver) {
        // Lookup by city code: location stays empty and the code goes in citycode, the reverse of
        // getWeatherByLocation.
        val request = createApi(this).getCityWeather(
            "99999999", packageName, versionName, channelName, "", cityCode
        )
        subscribeObserveMain(request, observer)
    }


    //检查更新
    override fun checkUpdate(observer: CommonObserver) {
        // Both values become path segments of the update URL; versionCode is the Int from
        // DisplayUtils.
        val request = createApi(this).getAppUpdate(channelName, versionCode)
        subscribeObserveMain(request, observer)

    }

    //上报tag城市
    override fun reportTag(
        cityCode: String, cityName: String, registId: String,
        channel: String, observer: CommonObserver
    ) {
        // Filled by position: packageName goes to package, channelName to qid, and the caller's
        // channel argument to pushChannel, so the two channel values are different things.
        val request = createApi(this).reportCityTags(
            packageName, channelName, cityCode
            , cityName, registId, channel
        )
        subscribeObserveMain(request, observer)
    }

    //获取推送内容
    override fun getPushContent(
        cityCode: String, weatherType: String
        , level: String, observer: CommonObserver
    ) {
        val request = createApi(this).getPushContent(cityCode, weatherType, level)
        subscribeObserveMain(request, observer)
    }

    //下载文件
    override fun download(url: String, path: String, downloadCallback: DownloadCallback) {
        // Maps the raw download onto DownloadCallback: a body saved to path gives onSuccess with
        // that file, a failed save or null body gives onFailure with a fixed message, and errors
        // forward only msg, dropping status.
        val observer = object : BaseObserver() {

            override fun onSuccess(responseBody: ResponseBody?) {
                if (responseBody != null) {
                    if (responseBody.saveResponseBody(path)){
                        downloadCallback.onSuccess(File(path))
                    }else{
                        downloadCallback.onFailure("save file failed")
                    }
                }else{
                    downloadCallback.onFailure("none data")
                }
            }

            override fun onCancelled() {
                downloadCallback.onCancel()
            }

            override fun onError(status: String, msg: String) {
                downloadCallback.onFailure(msg)
            }
        }
        // Every progress tick goes to the callback and to the log as bytesRead/contentLength, e.g.
        // 512/2048.
        val request = createDownloadApi(this, object : DownloadProgressListener {
            override fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
                downloadCallback.onProgress(bytesRead, contentLength)
                logInfo(this, "download", "$bytesRead/$contentLength")
            }
        }).downloadFile(url)
        // onStart runs only after subscribeIo has been given the observer, so the callback
        // receives the same observer this request was handed to.
        subscribeIo(request, observer)
        downloadCallback.onStart(observer)
    }

    //错误日志上传
    override fun reportBugLog(
        deviceType: String,
        packageName: String,
        version: String,
        osVersion: String,
        modelName: String,
        errorLevel: String,
        userName: String,
        log: String,
        observer: CommonObserver
    ) {
        // The packageName parameter shadows the field of the same name, so the caller's value, not
        // this app's package, is sent as app_id.
        val request = createApi(this).reportBugLog(
            deviceType,
            packageName,
            version,
            osVersion,
            modelName,
            errorLevel,
            userName,
            log
        )
        subscribeObserveMain(request, observer)
    }

    //热门城市
    override fun getHotCityList(observer: CommonObserver) {
        val request = createApi(this).getHotCityList("99999999"
            , packageName, versionName, channelName)
        subscribeObserveMain(request, observer)
    }


    override fun getVideoUrl(
        year: Int, month: String, day: String, weather: Int, cityCode: String,
        observer: CommonObserver
    ) {
        // Only cityCode, clientid and version go out as queries; the date and weather code become
        // path segments.
        val request = createApi(this).getShareWeather(year, month, day, weather, cityCode, "99999999", versionName)
        subscribeObserveMain(request, observer)
    }

    //获取配置信息
    override fun getConfigParams(observer: CommonObserver) {
        val request = createApi(this).getConfigParams(packageName, versionName, channelName)
        subscribeObserveMain(request, observer)
    }

    //获取首页新闻tab
    override fun getHomeTabs(observer: CommonObserver) {
        val request = createApi(this).getHomeTabs("99999999", packageName, versionName
            , channelName)
        subscribeObserveMain(request, observer)
    }

    //获取新闻列表
    override fun getNewsList(
        cateid: String,
        index: Int,
        size: Int,
        startKey: String,
        newKey: String,
        idx: Int,
        city: String,
        lng: Float,
        lat: Float,
        passback: String,
        observer: CommonObserver
    ) {
        // Arguments match WeatherApi.getNewsList by position: serial fills idenid, contentType and
        // coordinateType get fixed 0 and 3, network and operator types are read fresh on each
        // call, channelName fills qid and adversion is fixed at 1.1.
        val request = createApi(this).getNewsList(
            cateid,
            "99999999",
            index,
            size,
            serial,
            startKey,
            newKey,
            idx,
            osVersion,
            city,
            0,
            AppUtil.getNetworkType(),
            AppUtil.getSimOperatorType(),
            vendor,
            model,
            screenWidth,
            screenHeight,
            3,
            lng,
            lat,
            packageName,
            channelName,
            versionName,
            passback,
            "1.1"
        )
        subscribeObserveMain(request,observer)
    }

    //根据经纬度获取天气数据
    override fun getWeatherByLocation(location: String, observer: CommonObserver) {
        // Lookup by coordinates: location carries the caller's string and citycode is fixed at 0
        // rather than left empty.
        val request = createApi(this).getCityWeather(
            "99999999", packageName, versionName,
            channelName, location, "0"
        )
        subscribeObserveMain(request,observer)
    }
}
