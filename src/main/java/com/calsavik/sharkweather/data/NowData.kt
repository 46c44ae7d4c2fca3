package com.calsavik.sharkweather.data

/** Current weather; sysdate is the server's time of the data ("yyyy-MM-dd HH:mm:ss"). */
data class NowData(
    var temp: String? = null,
    var climate: String? = null,
    var daycode: String? = null,
    var pubdate: String? = null,
    var sysdate: String = ""
)
