package com.calsavik.adlib.data

/** The ad server's answer: {data: AdData}. */
data class AdRetData(var data: AdData? = null)
