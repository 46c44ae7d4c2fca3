package com.calsavik.sharkweather.data

/** News server reply: returnCode "10000" is success; categoryList is the payload's JSON text. */
data class RetDataType_4(var returnCode: String = "", var msg: String? = null, var categoryList: String? = null)
