/*
 * Builds WeatherApi clients from RetrofitUtil and subscribes Rx request streams with fixed
 * schedulers. Both factories use the same base URL, and the download variant also passes the
 * progress listener to createRetrofit. The two subscribe helpers differ only in which thread
 * delivers observer callbacks.
 */
package com.calsavik.sharkweather.util

import com.calsavik.sharkweather.api.WeatherApi
import com.calsavik.sharkweather.biz.Biz
import com.calsavik.sharkweather.net.RetrofitUtil
import com.calsavik.sharkweather.net.download.DownloadProgressListener
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Retrofit相关的工具函数和扩展
 */

/**
 * 创建WeatherApi实例（普通请求）
 *
 * 用法：
 * ```
 * val api = createApi(this)
 * ```
 */
fun createApi(biz: Biz): WeatherApi {
    return RetrofitUtil.createRetrofit("http://api.service.example/")
        .create(WeatherApi::class.java)
}

/**
 * 创建WeatherApi实例（带下载进度监听）
 *
 * 用法：
 * ```
 * val api = createDownloadApi(this, progressListener)
 * ```
 */
fun createDownloadApi(biz: Biz, downloadProgressListener: DownloadProgressListener): WeatherApi {
    return RetrofitUtil.createRetrofit("http://api.service.example/", downloadProgressListener)
        .create(WeatherApi::class.java)
}

/**
 * Observable<Response<ResponseBody>> 的订阅扩展
 * 统一处理Rx API的线程配置
 *
 * 用法：
 * ```
 * subscribeIo(api.getData(), observer)
 * ```
 */
fun subscribeIo(observable: Observable<Response<ResponseBody>>, observer: Observer<Response<ResponseBody>>) {
    // Callbacks arrive on an IO thread, so the observer may do blocking work such as writing the
    // body to disk but must not touch views directly.
    observable.subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(observer)
}

/**
 * Observable<ResponseBody> 的主线程订阅扩展
 * 统一处理Rx API的线程配置（观察在主线程）
 *
 * 用法：
 * ```
 * subscribeObserveMain(api.getData(), observer)
 * ```
 */
fun subscribeObserveMain(observable: Observable<ResponseBody>, observer: Observer<ResponseBody>) {
    // The request runs on IO, and callbacks come on the Android main thread, where views may be
    // updated.
    observable.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(observer)
}
