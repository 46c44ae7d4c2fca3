package com.calsavik.sharkweather.presenter

import com.calsavik.sharkweather.db.bean.WeatherVideoBean

class WeatherVideoContract {
    interface View{
        fun showVideoUrl(videoCode:String, phoneCode:String)
        fun showVideoError(status:String,msg:String)
        fun showVideo(weatherVideoBean:WeatherVideoBean)
    }

    interface Presenter{
        /**
         * weatherCode is an Int here, unlike the String cateid used for news.
         */
        fun getWeatherVideo(weatherCode:Int, cityCode:String, nameCode:String)
    }
}
