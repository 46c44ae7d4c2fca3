package com.calsavik.sharkweather.data

/** A living index: its title, short verdict (text) and advice (details). */
data class LivingLevelData(var title: String? = null, var text: String = "", var details: String = "")
