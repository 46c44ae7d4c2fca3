/*
 * Creates Retrofit instances: one shared instance using the cached client with Gson and RxJava2
 * adapters, and a new one per download wired to the progress-reporting client.
 */
package com.calsavik.sharkweather.net

import com.calsavik.sharkweather.net.download.DownloadProgressListener
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitUtil {
    private var retrofit: Retrofit? = null

    /**
     * createRetrofit

     * @param url
     * *
     * @return 普通的Retrofit
     */
    fun createRetrofit(url: String): Retrofit {
        // Only the first call's url is used; later calls return the same instance even for a
        // different url.
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                    .baseUrl(url)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(GsonHolder.gson))
                    .client(OkHttp3Util.mOkHttpClient)
                    .build()
        }
        return retrofit!!
    }

    /**
     * createRetrofit

     * @param url
     * *
     * @param downloadProgressListener
     * *
     * @return 用于下载更新的Retrofit
     */
    fun createRetrofit(url: String, downloadProgressListener: DownloadProgressListener): Retrofit {
        // No converter factory is added, so service methods can only use Retrofit's built-in types
        // such as ResponseBody.
        return Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(OkHttp3Util.getDownloadOkHttpClient(downloadProgressListener))
                .build()
    }
}
