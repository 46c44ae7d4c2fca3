/*
 * Everything shown for one city lives in one object, so a single Gson round trip stores it,
 * restores it and hands it to another screen. The smaller models below are plain data classes
 * carried inside the enclosing JSON. Apart from this class, only PrecipData here has its own
 * CREATOR, so it alone can go into an Intent by itself. Sections the JSON leaves out stay null.
 */
package com.calsavik.sharkweather.data

/**
 * One followed city and its weather, as the weather server sends it and as SpManager keeps the list.
 * location is set ("lat,lng") only on the location city, which stays first in the list; citycode is
 * the 9-digit weather city code. The last four fields are the app's own and not in the server's JSON.
 */
data class LocalCityWeatherData(
    var citycode: Long = 0L,
    var city: String = "",
    var location: String? = null,
    var street: String? = null,
    var now: NowData? = null,
    var today: TodayData? = null,
    var future: List<DayWeatherData>? = null,
    var hour: HourWeatherData? = null,
    var airnow: AirNowData? = null,
    var airdaily: List<AirDailyData>? = null,
    var airstations: List<AirStationData>? = null,
    var precipminit: PrecipData? = null,
    var alerts: List<AlertData>? = null,
    var index: List<LivingLevelData>? = null,
    var mf: List<VideoData>? = null,
    // 上次更新时间 (ms); 0 makes the next check fetch again
    var lastUpdateTime: Long = 0L,
    // 1 updating, 2 done, 3 failed
    var updateState: Int = 0,
    var videoLocalPath: String? = null,
    var hasUpdateVideo: Boolean = false
) : JsonParcelable() {
    companion object {
        /**
         * Rebuilds the object from the JSON string that writeToParcel wrote, so the app-only
         * fields travel along with the server's.
         */
        @JvmField
        val CREATOR = Creator(LocalCityWeatherData::class.java)
    }
}

/** Today's wind and humidity texts and its high/low temperature. */
data class TodayData(var wind: String = "", var humidity: String = "", var tempheight: Int = 0, var templow: Int = 0)

/** The hourly forecast; items of type 1 are the hours. */
data class HourWeatherData(var items: List<HourData> = listOf())

/** Current air quality: the index, its quality word and the six pollutants. */
data class AirNowData(
    var aqi: String? = null,
    var quality: String? = null,
    var pm25: String? = null,
    var pm10: String? = null,
    var o3: String? = null,
    var so2: String? = null,
    var co: String? = null,
    var no2: String? = null
)

/** One air monitoring station; an empty aqi means it has no reading. */
data class AirStationData(var name: String? = null, var aqi: String = "", var quality: String? = null)

/** Minute precipitation: a description and one amount (mm) per minute. */
data class PrecipData(var precipdesc: String = "", var minit: List<Float> = listOf()) : JsonParcelable() {
    /**
     * Lets a minute-precipitation forecast be parcelled without the city that holds it.
     */
    companion object {
        @JvmField
        val CREATOR = Creator(PrecipData::class.java)
    }
}
