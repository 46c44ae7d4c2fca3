/*
 * Event for a city being added or deleted; isDelete tells which, and the city's
 * LocalCityWeatherData is read through getDataValue.
 */
package com.calsavik.sharkweather.event

import com.calsavik.sharkweather.data.LocalCityWeatherData

/**
 * desc :城市添加删除 城市实体类更改事件
 */
data class CityChangedEvent(var isDelete: Boolean, private var data: LocalCityWeatherData) {
    fun getDataValue() = data

    override fun toString(): String {
        return "OnCityChangedEvent(isDelete=$isDelete, data=$data)"
    }
}
