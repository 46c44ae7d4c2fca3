/*
 * Adapts an RxJava observer of Retrofit responses to three callbacks: success with the body, error
 * with a status and message, and cancellation. The disposable kept from onSubscribe is what cancel
 * later disposes.
 */
package com.calsavik.sharkweather.net

import com.calsavik.sharkweather.util.logInfo

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import okhttp3.ResponseBody

import retrofit2.Response

abstract class BaseObserver : Observer<Response<ResponseBody>> {

    private var disposable: Disposable? = null
    private val TAG = BaseObserver::class.java.simpleName

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onNext(t: Response<ResponseBody>) {
        // Only 2xx responses reach onSuccess, and even then the body may be null; any other code
        // produces no callback at all.
        if (t.isSuccessful) {
            onSuccess(t.body())
        }

    }

    override fun onComplete() {}

    override fun onError(e: Throwable) {
        onError("-100", e.message.toString())
        this.logInfo(TAG, e.message.toString())
    }

    /**
     * Disposes the subscription if one was received, then calls onCancelled even when none was.
     */
    fun cancel() {
        disposable?.dispose()
        onCancelled()
    }

    /**
     * 请求成功时回调
     */
    protected abstract fun onSuccess(data: ResponseBody?)

    /**
     * 请求失败时回调
     */
    protected abstract fun onError(status: String = "-100", msg: String)

    /**
     * 主动取消请求时回调
     */
    protected abstract fun onCancelled()
}
