/*
 * Pairs a presenter that asks for weather by location or by city code, with an optional compound
 * flag, with a view told of start, success and failure.
 */
package com.calsavik.sharkweather.presenter

import com.calsavik.sharkweather.data.LocalCityWeatherData

class WeatherContract {
    interface Presenter{
        fun getWeatherByLocation(location:String,isCompound:Boolean=false)
        fun getWeatherByCityCode(cityCode:String,isCompound:Boolean=false)
    }

    interface View{
        /**
         * data is the cached entry shown before the request began.
         */
        fun getWeatherFail(data:LocalCityWeatherData,status:String,msg:String)
        fun getWeatherStart(data:LocalCityWeatherData)
        fun getWeatherSuccess(data:LocalCityWeatherData,isCompound: Boolean)
    }
}
