package com.calsavik.sharkweather.data

/** One day of the forecast; date is "yyyy-MM-dd", temperatures in °C. */
data class DayWeatherData(
    var date: String = "",
    var datename: String? = null,
    var climate: String? = null,
    var nightclimate: String? = null,
    var daycode: String? = null,
    var nightcode: String? = null,
    var direction: String? = null,
    var grade: String? = null,
    var aqi: String? = null,
    var sunrise: String? = null,
    var sunset: String? = null,
    var tempheight: Int = 0,
    var templow: Int = 0
)
