package com.calsavik.sharkweather.data

/** One item of the hourly forecast: its label (name), temperature, weather and wind. */
data class HourData(
    var type: Int = 0,
    var temp: Int = 0,
    var name: String? = null,
    var text: String? = null,
    var climate: String? = null,
    var direction: String? = null,
    var scale: String? = null,
    var aqi: String? = null
)
