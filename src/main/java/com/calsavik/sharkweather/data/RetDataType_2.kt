package com.calsavik.sharkweather.data

/** Server reply with a status, "ok" on success. */
data class RetDataType_2(var status: String = "")
