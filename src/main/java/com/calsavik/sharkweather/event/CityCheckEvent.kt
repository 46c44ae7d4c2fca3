/*
 * Event naming the newly selected city, whose private LocalCityWeatherData is read through
 * getData.
 */
package com.calsavik.sharkweather.event

import com.calsavik.sharkweather.data.LocalCityWeatherData

/**
 * desc :城市选中城市切换状态 事件
 */
data class CityCheckEvent(private var data: LocalCityWeatherData) {
    fun getData() = data

    override fun toString(): String {
        return "OnCityCheckEvent(data=$data)"
    }
}
