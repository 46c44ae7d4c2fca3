package com.calsavik.sharkweather.db.bean

/** A downloaded weather video: its url, the quotation shown with it and the local file path. */
data class WeatherVideoBean(var url: String, var text: String, var path: String)
