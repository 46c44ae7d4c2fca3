/*
 * Caches one Retrofit instance that uses RxJava2 call adapters, Gson conversion and the shared
 * OkHttp client. Its base URL is only the scheme and host of the first URL passed in.
 */
package com.calsavik.adlib.net

import java.net.MalformedURLException
import java.net.URL

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object AdRetrofitUtil {

    private var mRetrofit: Retrofit? = null

    @Throws(MalformedURLException::class)
    fun getApiRetrofit(url: String): Retrofit {
        // Only the first call sets the base; later calls with any other url get the cached
        // instance unchanged.
        if (mRetrofit == null) {// 构建Retrofit实例
            val hostUrl = URL(url)
            mRetrofit = Retrofit.Builder()
                    .baseUrl("${hostUrl.protocol}://${hostUrl.host}/")//设置网络请求的url地址
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//设置RxJava回调适配器
                    .addConverterFactory(GsonConverterFactory.create(AdGsonUtil.mGson!!))//设置数据gson解析
                    .client(AdOkHttp3Util.mOkHttpClient!!)
                    .build()
        }
        return mRetrofit!!
    }

}
