package com.calsavik.sharkweather.presenter

import com.calsavik.sharkweather.data.LocalCityWeatherData

class WeatherContract {
    interface Presenter{
        fun getWeatherByLocation(location:String,isCompound:Boolean=false)
        fun getWeatherByCityCode(cityCode:String,isCompound:Boolean=false)
    }

    interface View{
        /**
         * wd is the cached entry shown before the request began.
         */
        fun showError(wd:LocalCityWeatherData,status:String,msg:String)
        fun showLocalWeather(wd:LocalCityWeatherData)
        /**
         * isCompound is passed through unchanged from the request.
         */
        fun showWeatherResult(wd:LocalCityWeatherData,isCompound: Boolean)
    }
}
