package com.calsavik.sharkweather.data

/** Air quality forecast for one day ("yyyy-MM-dd"). */
data class AirDailyData(var date: String = "", var aqi: String? = null)
