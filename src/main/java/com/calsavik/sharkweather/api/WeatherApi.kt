/*
 * Declares the Retrofit endpoints the app calls: weather by city code or location, the hot city
 * list, push alarm text, news tabs and lists, update checks, share data, config, city tag
 * reporting, crash log upload and raw file download. Every method returns a cold RxJava Observable
 * of the raw response body, so nothing is sent until it is subscribed and each caller parses the
 * body itself. Paths without a scheme resolve against the base URL of the Retrofit instance that
 * built the proxy, while full URLs bypass it.
 */
package com.calsavik.sharkweather.api

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface WeatherApi {

    /**
     * The no-cache request header makes any HTTP cache revalidate with the server before reusing a
     * stored weather response; callers pick the lookup mode by which of location and citycode they
     * fill.
     */
    @GET("weather/v4/xz/99999999/list")
    @Headers("Cache-Control: no-cache")
    fun getCityWeather(
        @Query("clientid") clientid: String,
        @Query("package") packageName: String,
        @Query("v") v: String,
        @Query("qid") qid: String,
        @Query("location") location: String,
        @Query("citycode") citycode: String
    ): Observable<ResponseBody>

    /**
     * max-age=7200 lets a cached hot city list be reused while it is at most 7200 seconds (two
     * hours) old, without asking the server.
     */
    @Headers("Cache-Control: public, max-age=7200")
    @GET("weather/hotcity/index.html")
    fun getHotCityList(
        @Query("clientid") clientid: String,
        @Query("package") packageName: String,
        @Query("v") v: String,
        @Query("qid") qid: String
    ): Observable<ResponseBody>

    @GET
    @Streaming
    fun downloadFile(@Url url: String): Observable<Response<ResponseBody>>

    @GET("weather/android/alarm/index.html")
    fun getPushContent(
        @Query("citycode") citycode: String,
        @Query("weathertype") weathertype: String,
        @Query("level") level: String
    ): Observable<ResponseBody>

    @FormUrlEncoded
    @POST("http://www.crash-report.example:8888/bug/logReport/")
    fun reportBugLog(
        @Field("device_type") deviceType: String,
        @Field("app_id") appId: String,
        @Field("version") version: String,
        @Field("os_version") osVersion: String,
        @Field("model_name") model: String,
        @Field("error_level") errorLevel: String,
        @Field("user_name") userName: String,
        @Field("log_detail") logDetail: String
    ): Observable<ResponseBody>

    @GET("http://api.config-host.example/AndroidApp/ConfigParam.html")
    @Headers("Cache-Control: no-cache")
    fun getConfigParams(
        @Query("package") packageName: String, @Query("v") v: String,
        @Query("qid") qid: String
    ): Observable<ResponseBody>

    @GET("http://api.forecast-news.example/news/category/v5/99999999/list?")
    fun getHomeTabs(
        @Query("clientid") clientid: String,
        @Query("package") packageName: String, @Query("v") v: String,
        @Query("qid") qid: String
    ): Observable<ResponseBody>

    /**
     * All 25 parameters are non-null Kotlin types, so every one is always appended as a query
     * pair; floats use their toString form, so latitude 31.2 becomes latitude=31.2.
     */
    @GET("http://api.forecast-news.example/news/v6/home/99999999/list?")
    fun getNewsList(
        @Query("cateId") cateId: String,
        @Query("clientid") clientid: String,
        @Query("index") index: Int,
        @Query("size") size: Int,
        @Query("idenid") idenid: String,
        @Query("startkey") startKey: String,
        @Query("newkey") newKey: String,
        @Query("idx") idx: Int,
        @Query("osversion") osversion: String,
        @Query("city") city: String,
        @Query("contentType") contentType: Int,
        @Query("connectionType") connectionType: Int,
        @Query("operatorType") operatorType: Int,
        @Query("vendor") vendor: String,
        @Query("model") model: String,
        @Query("screenWidth") screenWidth: Int,
        @Query("screenHeight") screenHeight: Int,
        @Query("coordinateType") coordinateType: Int,
        @Query("longitude") longitude: Float,
        @Query("latitude") latitude: Float,
        @Query("package") packageName: String,
        @Query("qid") qid: String,
        @Query("v") v: String,
        @Query("passback") passback: String,
        @Query("adversion") adversion: String
    ): Observable<ResponseBody>

    @POST("weather/android/reportcitytags/index.html")
    @Headers("Cache-Control: no-cache")
    @FormUrlEncoded
    fun reportCityTags(
        @Field("package") packageName: String,
        @Field("qid") qid: String,
        @Field("cityCode") cityCode: String,
        @Field("cityName") cityName: String,
        @Field("regId") regId: String,
        @Field("pushChannel") pushChannel: String
    ): Observable<ResponseBody>

    @GET("android/updateapp/{channelName}/1/{versionCode}")
    @Headers("Cache-Control: no-cache")
    fun getAppUpdate(
        @Path("channelName") channelName: String, @Path("versionCode") code: Int
    ): Observable<ResponseBody>

    /**
     * Year and weather are Ints written as plain numbers, while month and day are Strings, so any
     * zero padding must come from the caller.
     */
    @GET("http://api.forecast-news.example/weather/share/{year}/{month}/{day}/{weather}")
    fun getShareWeather(
        @Path("year") year: Int,
        @Path("month") month: String,
        @Path("day") day: String,
        @Path("weather") weather: Int,
        @Query("citycode") cityCode: String,
        @Query("clientid") clientid: String,
        @Query("v") v: String
    ): Observable<ResponseBody>

}
