/*
 * Requests weather for a saved city, either by city code or by location, and reports through the
 * view with a cached LocalCityWeatherData entry as the starting point. Each call reads the saved
 * list and sends the chosen entry to getWeatherStart. It then builds an observer whose success
 * parses the response and whose failure hands back that same entry. The observers are kept in
 * fields so cancelReq can stop them, and getWeatherByLocation cancels both before it starts.
 */
package com.calsavik.sharkweather.presenter

import com.google.gson.JsonSyntaxException
import com.calsavik.sharkweather.biz.Biz
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.net.CommonObserver
import com.calsavik.sharkweather.net.GsonHolder

class WeatherPresenter(private var mView: WeatherContract.View?):WeatherContract.Presenter {
    private var locationObserver: CommonObserver? = null
    private var cityCodeObserver: CommonObserver? = null

    override fun getWeatherByCityCode(cityCode: String, isCompound: Boolean) {
        val weatherDataList = SpManager.getLocalCityWeatherData()
        // cityCode must parse as a Long, or toLong throws; if no saved city has that code, no
        // request starts and the view hears nothing.
        val wd = weatherDataList.firstOrNull { it.citycode == cityCode.toLong() }
        if (wd == null) return else mView?.getWeatherStart(wd)

        val biz = Biz()
        cityCodeObserver = object:CommonObserver(CommonObserver.DT_SERVER_TYPE_1){
            override fun onSuccess(retString: String) {
                try {
                    val retData = GsonHolder.gson?.fromJson<LocalCityWeatherData>(retString, LocalCityWeatherData::class.java) as LocalCityWeatherData

                    mView?.getWeatherSuccess(retData, isCompound)

                } catch (e: JsonSyntaxException) {
                    mView?.getWeatherFail(wd,"-404", "json parse error")
                }
            }

            override fun onError(status: String, msg: String) {
                mView?.getWeatherFail(wd,status, msg)
            }
        }
        biz.getWeatherByCityCode(cityCode, cityCodeObserver!!)
    }

    override fun getWeatherByLocation(location: String, isCompound: Boolean) {
        cancelReq()

        val locationCode = location

        val cityWeathers = SpManager.getLocalCityWeatherData()

        // first throws NoSuchElementException when no saved entry has a location, so at least one
        // must exist before this is called.
        val wd = cityWeathers.first{it.location!=null}

        mView?.getWeatherStart(wd)

        val biz = Biz()
        locationObserver = object :CommonObserver(CommonObserver.DT_SERVER_TYPE_1){

            override fun onSuccess(retString: String) {

                try {
                    val retData = GsonHolder.gson?.fromJson(retString, LocalCityWeatherData::class.java) as LocalCityWeatherData

                    // The requested location string replaces whatever location the parsed response
                    // held.
                    retData.location = locationCode

                    mView?.getWeatherSuccess(retData, isCompound)

                } catch (e: JsonSyntaxException) {
                    mView?.getWeatherFail(wd,"-404", "json parse error")
                }
            }

            override fun onError(status: String, msg: String) {
                mView?.getWeatherFail(wd,status, msg)
            }
        }
        biz.getWeatherByLocation(location,locationObserver!!)
    }

    fun cancelReq(){
        cityCodeObserver?.cancelObserve()
        locationObserver?.cancelObserve()
    }
}
