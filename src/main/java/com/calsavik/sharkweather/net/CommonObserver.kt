/*
 * Reads a raw ResponseBody and uses the format code given at construction to decide whether the
 * call succeeded. It then hands a String to onSuccess, or a status and message to onError. Formats
 * 101, 102 and 104 parse the body with the shared GsonHolder Gson into a wrapper and check its
 * status field, while 105 and 107 pass the text straight through. Transport errors arrive through
 * the Throwable onError and are reported with status "-100".
 */
package com.calsavik.sharkweather.net

import com.calsavik.sharkweather.data.RetDataType_1
import com.calsavik.sharkweather.data.RetDataType_2
import com.calsavik.sharkweather.data.RetDataType_4
import com.calsavik.sharkweather.util.logInfo

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import okhttp3.ResponseBody

import org.json.JSONException

abstract class CommonObserver(
        private val dataType: Int = DT_SERVER_TYPE_1
) : Observer<ResponseBody> {

    private val mTAG = CommonObserver::class.java.simpleName
    /**
     * Set by onSubscribe. cancelObserve disposes it but, unlike BaseObserver.cancel, calls no
     * callback.
     */
    private var disposable: Disposable? = null

    companion object {
        /** RetDataType_1服务器标准格式  */
        const val DT_SERVER_TYPE_1 = 101
        /** RetDataType_2服务器标准格式  */
        const val DT_SERVER_TYPE_2 = 102
        /** RetDataType_4服务器标准格式  */
        const val DT_SERVER_TYPE_4 = 104
        /** String 类型  */
        const val DT_STRING = 105
        /** 最新服务器接口返回类型  */
        const val DT_NEW_INTERFACE = 107
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onComplete() {}

    override fun onError(e: Throwable) {
        // A Throwable without a message yields the text "null", since toString is called on the
        // nullable message.
        onError("-100", e.message.toString())
        this.logInfo(mTAG + "- interface error", e.message.toString())
    }

    fun cancelObserve() {
        disposable?.dispose()
    }

    override fun onNext(t: ResponseBody) {
        // A dataType other than the five constants matches no branch, so neither callback fires.
        when (dataType) {
            DT_SERVER_TYPE_1 -> {
                // Only code 10000 counts as success. Any other code goes to onError with the
                // server's code and msg; a body that isn't the expected JSON goes to onError as "-404".
                val retDataType_1 = try {
                    // Reading the body is inside the try here, so read failures also become
                    // "-404". An empty body makes fromJson return null, and the cast then throws,
                    // which also gives "-404".
                    GsonHolder.gson?.fromJson(t.string(), RetDataType_1::class.java) as RetDataType_1
                } catch (e: Exception) {
                    onError("-404", "json exception")
                    return
                }
                if (retDataType_1.code != 10000) {
                    onError(retDataType_1.code.toString(), retDataType_1.msg)
                    this.logInfo(mTAG, retDataType_1.msg)
                } else {
                    // data reaches onSuccess as a String. The StringDeserializer in GsonHolder's
                    // Gson turns a JSON object or array there into its text.
                    onSuccess(retDataType_1.data)
                    this.logInfo(mTAG, retDataType_1.data)
                }
            }

            DT_SERVER_TYPE_2 -> {
                val gson = GsonHolder.gson
                // The body can be read only once, so the text is kept for both parsing and the
                // success callback.
                val stringBody = t.string()
                val retDataType_2 = try {
                    gson?.fromJson(stringBody, RetDataType_2::class.java) as RetDataType_2
                } catch (e: Exception) {
                    onError("-404", "json exception")
                    return
                }
                if (retDataType_2.status != "ok") {
                    onError("-100", retDataType_2.status)
                    this@CommonObserver.logInfo(mTAG, retDataType_2.status)
                } else {
                    // On status "ok" the whole body text is passed on, not a field of the wrapper.
                    onSuccess(stringBody)
                    this@CommonObserver.logInfo(mTAG, stringBody)
                }
            }
            DT_SERVER_TYPE_4 -> {
                val gson = GsonHolder.gson
                val stringBody = t.string()
                try {
                    val retDataType_4 = gson?.fromJson(stringBody, RetDataType_4::class.java) as RetDataType_4
                    // returnCode is compared as text, so a code of "10000" succeeds. A null or
                    // empty msg is sent as an empty string.
                    if (retDataType_4.returnCode != "10000") {
                        val msg = retDataType_4.msg.let {
                            if (it.isNullOrEmpty()) "" else it
                        }
                        onError(retDataType_4.returnCode.toString(), msg)
                        this@CommonObserver.logInfo(mTAG, msg)
                    } else {
                        // A successful response with no categoryList calls neither callback.
                        retDataType_4.categoryList?.let {
                            onSuccess(it)
                            this@CommonObserver.logInfo(mTAG, it)
                        }
                    }
                } catch (e: Exception) {
                    // This catch also covers the callbacks above, so an exception thrown from
                    // onSuccess or onError is reported as "-404".
                    onError("-404", "json exception")
                }
            }

            DT_NEW_INTERFACE -> {
                val stringBody = t.string()
                try {
                    // Any exception from onSuccess becomes "-404" here, whereas the DT_STRING
                    // branch lets it propagate.
                    onSuccess(stringBody)
                } catch (e: Exception) {
                    onError("-404", "json exception")
                }
            }
            DT_STRING -> {
                val string = t.string()
                onSuccess(string)
            }
        }
    }

    /**
     * 请求失败时回调
     *
     * @param status 失败返回码
     * @param msg 失败返回消息
     */
    protected abstract fun onError(status: String = "-100", msg: String)

    /**
     * 请求成功时回调
     *
     * @param retString 请求成功时返回给调用者的数据
     */
    @Throws(JSONException::class)
    protected abstract fun onSuccess(retString: String)
}
