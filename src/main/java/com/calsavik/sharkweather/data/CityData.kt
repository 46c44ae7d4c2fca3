package com.calsavik.sharkweather.data

/** A hot city of the city picker. */
data class CityData(var citycode: Long = 0L, var cityname: String = "")
