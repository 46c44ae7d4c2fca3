/*
 * Fetches the day's weather video for a city and keeps a small per-city, per-weather record of
 * videos in SpManager. getWeatherVideo builds zero-padded month and day strings from the current
 * time and asks Biz for a video URL. The success callback decrypts that URL, derives a local file
 * path under FileManager's cache path, and compares it with the saved map for the same folder. The
 * view then either gets a saved WeatherVideoBean to play or a URL and target path to load. When a
 * sixth distinct URL arrives for one folder, the oldest entry is dropped and a
 * WeatherLocalVideoDeleteEvent is posted on RxBus.
 */
package com.calsavik.sharkweather.presenter

import com.calsavik.sharkweather.RxBus
import com.calsavik.sharkweather.ad.DateUtils
import com.calsavik.sharkweather.biz.Biz
import com.calsavik.sharkweather.db.bean.WeatherVideoBean
import com.calsavik.sharkweather.db.bean.WeatherVideoSaveBean
import com.calsavik.sharkweather.event.WeatherLocalVideoDeleteEvent
import com.calsavik.sharkweather.manager.FileManager
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.net.GsonHolder
import com.calsavik.sharkweather.net.CommonObserver
import com.calsavik.sharkweather.util.decryptUrl
import com.calsavik.sharkweather.util.getFileNameFromUrl
import org.json.JSONObject
import java.io.File

/**
 * mView is nullable, so every view callback below does nothing when no view is attached.
 */
class WeatherVideoPresenter(private val mView: WeatherVideoContract.View? = null) : WeatherVideoContract.Presenter{

    /**
     * cityCode is passed to the request, while nameCode names the local folder together with
     * weatherCode.
     */
    override fun getWeatherVideo(weatherCode:Int,cityCode:String,nameCode:String){
        val timeSpan: Long = System.currentTimeMillis()
        var yearInt: Int = DateUtils.getYear(timeSpan)
        var monthInt: Int = DateUtils.getMonth(timeSpan)
        var monthStr:String
        // Pads to two digits, for example 3 becomes "03" while 11 stays "11"; the day below is
        // padded the same way.
        if(monthInt<10){
            monthStr = "0"+monthInt
        }else{
            monthStr = monthInt.toString()
        }
        var dayInt: Int = DateUtils.getDayOfMonth(timeSpan)
        var dayStr:String
        if(dayInt<10){
            dayStr = "0"+dayInt
        }else{
            dayStr = dayInt.toString()
        }
        // When nameCode is "0" or weatherCode is 0, no request is sent and the view gets no
        // callback.
        if(nameCode != "0" && weatherCode != 0){
            Biz().getVideoUrl(yearInt,monthStr,dayStr,weatherCode,cityCode,object:CommonObserver(){

                override fun onSuccess(retString: String) {
                    var videoJson:JSONObject = JSONObject(retString)
                    var quotationsTxt = videoJson.optString("QuotationsTxt")
                    var videoUrl = videoJson.optString("VideoUrl")
                    // The decrypted URL is the key of the saved map, and its file name becomes the
                    // local file name.
                    var decryptedUrl: String = videoUrl?.decryptUrl()!!

                    // For example, nameCode "12" and weatherCode 3 give "download/c12w3", which is
                    // both the SpManager key and the folder under the cache path.
                    var videoFilePathRelative = "download/c"+nameCode+"w"+weatherCode;
                    var videoFilePath =
                        FileManager.instance.cachePath + videoFilePathRelative + "/"+decryptedUrl.getFileNameFromUrl()

                    var cacheWeatherVideoBean: WeatherVideoSaveBean? =
                        SpManager.getCacheWeatherVideoDatas(videoFilePathRelative)
                    // First video for this folder: the map is created with one entry, totalNum 1
                    // is saved, and the view is told to load from the URL.
                    if(cacheWeatherVideoBean == null){
                        var beanSaveMap=linkedMapOf<String,WeatherVideoBean>()
                        var newWeatherVideoBean:WeatherVideoBean = WeatherVideoBean(decryptedUrl,quotationsTxt, videoFilePath);
                        beanSaveMap.put(decryptedUrl,newWeatherVideoBean)
                        var totalNum = beanSaveMap.size
                        var newWeatherVideoSaveBean = WeatherVideoSaveBean(beanSaveMap,totalNum)
                        // If gson is null or produces an empty result, an empty string is saved
                        // under the key.
                        val videoSaveJson: String? = GsonHolder.gson?.toJson(newWeatherVideoSaveBean)
                        SpManager.saveHomeNewsDatas(
                            if (videoSaveJson.isNullOrEmpty()) "" else videoSaveJson,
                            videoFilePathRelative
                        )
                        mView?.showVideoUrl(decryptedUrl,videoFilePath)
                    }else{
                        var beanSaveMap:LinkedHashMap<String,WeatherVideoBean> = cacheWeatherVideoBean.beanSaveMap
                        var totalNum:Int=cacheWeatherVideoBean.totalNum
                        var keySet : MutableSet<String> = beanSaveMap.keys
                        // This URL is already recorded, so the saved map is left unchanged.
                        if(keySet.contains(decryptedUrl) ){
                            val file = File(videoFilePath)
                            if (!file.exists()) {//本地文件被删除了，重新返回该接口
                                mView?.showVideoUrl(decryptedUrl,videoFilePath)
                            }else{
                                // The key was checked above, so the view gets the recorded bean
                                // with its quotation text and path and plays the local file.
                                var weatherVideoBean:WeatherVideoBean = beanSaveMap.get(decryptedUrl)!!
                                mView?.showVideo(weatherVideoBean)
                            }

                        }else{
                            // totalNum comes from the saved bean, so up to four saved entries take
                            // the new one without eviction.
                            if(totalNum<5){
                                var newWeatherVideoBean:WeatherVideoBean = WeatherVideoBean(decryptedUrl,quotationsTxt, videoFilePath);
                                beanSaveMap.put(decryptedUrl,newWeatherVideoBean)
                                // This inner totalNum shadows the outer one and is recounted from
                                // the map after the insert.
                                var totalNum = beanSaveMap.size
                                var newWeatherVideoSaveBean = WeatherVideoSaveBean(beanSaveMap,totalNum)
                                val videoSaveJson: String? = GsonHolder.gson?.toJson(newWeatherVideoSaveBean)
                                SpManager.saveHomeNewsDatas(
                                    if (videoSaveJson.isNullOrEmpty()) "" else videoSaveJson,
                                    videoFilePathRelative
                                )
                            }else{
                                // The first key in the LinkedHashMap's order is removed. For
                                // example, with entries A to E and a new F, A is dropped, its path
                                // is posted, and B to F with count 5 are saved.
                                var oldWeatherVideoBean = beanSaveMap.get( beanSaveMap.keys.first() )
                                var oldFilePath = oldWeatherVideoBean?.path
                                beanSaveMap.remove( beanSaveMap.keys.first() )
                                // The path is null if the first key maps to no bean.
                                RxBus.post(WeatherLocalVideoDeleteEvent(oldFilePath))

                                var newWeatherVideoBean:WeatherVideoBean = WeatherVideoBean(decryptedUrl,quotationsTxt, videoFilePath);
                                beanSaveMap.put(decryptedUrl,newWeatherVideoBean)
                                var totalNum = beanSaveMap.size
                                var newWeatherVideoSaveBean = WeatherVideoSaveBean(beanSaveMap,totalNum)
                                val videoSaveJson: String? = GsonHolder.gson?.toJson(newWeatherVideoSaveBean)
                                SpManager.saveHomeNewsDatas(
                                    if (videoSaveJson.isNullOrEmpty()) "" else videoSaveJson,
                                    videoFilePathRelative
                                )
                            }
                            // Both branches for a new URL end by handing the view the URL and the
                            // local path where the file should go.
                            mView?.showVideoUrl(decryptedUrl,videoFilePath)
                        }

                    }

                }

                // Failures are ignored, so the view gets no callback and the saved data stays
                // unchanged.
                override fun onError(status: String, msg: String) {

                }

            })
        }

    }
}
