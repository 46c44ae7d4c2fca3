package com.calsavik.sharkweather.util

import com.calsavik.sharkweather.api.IApi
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
 * 创建IApi实例（普通请求）
 *
 * 用法：
 * ```
 * val api = createApi()
 * ```
 */
fun Biz.createApi(): IApi {
    return RetrofitUtil.getApiRetrofit("http://api.service.example/")
        .create(IApi::class.java)
}

/**
 * 创建IApi实例（带下载进度监听）
 *
 * 用法：
 * ```
 * val api = createDownloadApi(progressListener)
 * ```
 */
fun Biz.createDownloadApi(downloadProgressListener: DownloadProgressListener): IApi {
    return RetrofitUtil.getDownloadRetrofit("http://api.service.example/", downloadProgressListener)
        .create(IApi::class.java)
}

/**
 * Observable<Response<ResponseBody>> 的订阅扩展
 * 统一处理Rx API的线程配置
 *
 * 用法：
 * ```
 * api.getData().subscribeIo(observer)
 * ```
 */
fun Observable<Response<ResponseBody>>.subscribeIo(observer: Observer<Response<ResponseBody>>) {
    this.c(Schedulers.b())
        .a(Schedulers.b())
        .subscribe(observer)
}

/**
 * Observable<ResponseBody> 的主线程订阅扩展
 * 统一处理Rx API的线程配置（观察在主线程）
 *
 * 用法：
 * ```
 * api.getData().subscribeObserveMain(observer)
 * ```
 */
fun Observable<ResponseBody>.subscribeObserveMain(observer: Observer<ResponseBody>) {
    this.c(Schedulers.b())
        .a(AndroidSchedulers.mainThread())
        .subscribe(observer)
}
