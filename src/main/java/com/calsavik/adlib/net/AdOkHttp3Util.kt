/*
 * Lazily builds one shared OkHttpClient on the first read of mOkHttpClient. The client has
 * 20-second connect, read and write timeouts and retries failed connections. Its dispatcher is
 * then capped at 10 concurrent requests per host, and later reads return that same instance.
 */
package com.calsavik.adlib.net

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

/**
 * OkHttp3重用对象的手动管理方式的封装
 */

object AdOkHttp3Util {
    /**
     * 得到OkHttpClient、
     */
    var mOkHttpClient: OkHttpClient? = null
        get() {
            if (field == null) {
                field = OkHttpClient.Builder()
                        .connectTimeout(20L, TimeUnit.SECONDS)
                        .readTimeout(20L,TimeUnit.SECONDS)
                        .writeTimeout(20L,TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build()
                field?.let {
                    //            设置dispatcher的请求限制、
                    // 1024 / 16 evaluates to 64.
                    it.dispatcher().setMaxRequests(1024 / 16)
                    it.dispatcher().setMaxRequestsPerHost(10)
                }

            }
            // Non-null after the first read, which lets callers such as AdRetrofitUtil apply !! to
            // it.
            return field
        }
}
