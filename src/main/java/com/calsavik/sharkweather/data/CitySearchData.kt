package com.calsavik.sharkweather.data

import com.calsavik.sharkweather.db.bean.City

/** A city found by a search: the typed keyWord and the label shown for it. */
data class CitySearchData(val city: City, val keyWord: String, val showName: String)
