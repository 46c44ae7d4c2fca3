/*
 * Builds the app's OkHttp clients: a lazily made general client with a disk cache that falls back
 * to stored responses when offline, and download clients whose interceptor wraps each response
 * body so reading it reports progress. RetrofitUtil reads mOkHttpClient for ordinary calls and
 * calls getDownloadOkHttpClient for downloads.
 */
package com.calsavik.sharkweather.net

import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.net.download.DownloadProgressListener
import com.calsavik.sharkweather.net.download.ProgressResponseBody
import com.calsavik.sharkweather.util.DisplayUtils
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.io.File
import java.util.concurrent.TimeUnit

object OkHttp3Util {

    /**
     * Created on the first read and then returned as is; setting it to null makes the next read
     * build a new client.
     */
    var mOkHttpClient : OkHttpClient? = null
        get() {
            if (field == null) {
                // The cache lives in "sharkWeather" under the app cache directory, capped at 1024
                // * 1024 * 30 = 31457280 bytes.
                field = OkHttpClient.Builder().cache(Cache(File(SharkApp.instance.cacheDir, "sharkWeather"), 1024 * 1024 * 30))
                        .addInterceptor(CacheInterceptor())
                        .addNetworkInterceptor(CacheInterceptor())
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build().apply {
                            dispatcher().maxRequests = 64
                            dispatcher().maxRequestsPerHost = 10
                        }
            }
            return field
        }


    /**
     * Added both as an application and a network interceptor, so it runs on the outgoing call and
     * again on each wire exchange.
     */
    class CacheInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain?): Response {
            val isConnected = DisplayUtils.isNetworkAvailable(SharkApp.instance)
            var request = chain!!.request()
            // Offline, the request may only be answered from the cache; OkHttp returns a 504 if
            // nothing is stored.
            if (!isConnected) {
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build()
            }
            val response = chain.proceed(request)
            return if (isConnected) {
                response.newBuilder()
                        .header("Cache-Control", request.cacheControl().toString())
                        .removeHeader("Pragma") //清除头信息
                        .build()
            } else {
                response.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + 2419200)
                        .removeHeader("Pragma")
                        .build()
            }
        }

    }

    private var mDownloadOkHttpClient: OkHttpClient? = null

    /**
     * The first call's client is kept. Later calls copy its settings and pool and replace its
     * interceptor with one for their own listener.
     */
    fun getDownloadOkHttpClient(listener: DownloadProgressListener): OkHttpClient {
        return if (mDownloadOkHttpClient == null) {
            OkHttpClient.Builder()
                    .addInterceptor(DownloadInterceptor(listener))
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build().also { mDownloadOkHttpClient = it }
        } else {
            // newBuilder keeps the first client's pool and dispatcher; clearing interceptors stops
            // earlier listeners' interceptors from stacking.
            mDownloadOkHttpClient!!.newBuilder()
                    .apply { interceptors().clear() }
                    .addInterceptor(DownloadInterceptor(listener))
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build()
        }
    }

    class DownloadInterceptor(private val listener:DownloadProgressListener): Interceptor{
        override fun intercept(chain: Interceptor.Chain?): Response {
            // Progress is reported as the caller reads the wrapped body, not when headers arrive.
            val originalResponse = chain!!.proceed(chain.request())
            //将拦截到的响应体设置到我们自定义的 ProgressResponseBody对象中
            return originalResponse.newBuilder()
                    .body(ProgressResponseBody(originalResponse.body()!!,listener))
                    .build()
        }

    }
}
