package com.calsavik.sharkweather.data

/** Server reply {code, msg, data}: code 10000 is success; data is the payload's JSON text. */
data class RetDataType_1(var code: Int = 0, var msg: String = "", var data: String = "")
