/*
 * Presenter contract for reporting a city tag with a registration id and channel.
 */
package com.calsavik.sharkweather.presenter

class CityTagContract {
    interface Presenter {
        fun reportTag(cityCode: String, cityName: String, regId:String, channel:String)
    }
}
