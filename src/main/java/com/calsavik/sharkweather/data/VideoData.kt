package com.calsavik.sharkweather.data

/** Background videos for one kind of weather (text): dv by day, nv by night. */
data class VideoData(var text: String = "", var nv: String? = null, var dv: String? = null)
