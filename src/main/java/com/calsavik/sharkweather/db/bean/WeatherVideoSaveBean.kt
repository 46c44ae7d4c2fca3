package com.calsavik.sharkweather.db.bean

/** The videos kept for one city and weather, oldest first, keyed by url; totalNum is their count. */
data class WeatherVideoSaveBean(var beanSaveMap: LinkedHashMap<String, WeatherVideoBean>, var totalNum: Int)
