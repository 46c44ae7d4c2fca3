/*
 * Runs the update check through Biz with a CommonObserver and turns the JSON reply into one view
 * callback. The observer is kept so cancelReq can stop the latest request; a second checkUpdate
 * replaces it.
 */
package com.calsavik.sharkweather.presenter

import com.calsavik.adlib.net.getEncryptedString
import com.calsavik.sharkweather.biz.Biz
import com.calsavik.sharkweather.net.CommonObserver
import org.json.JSONException
import org.json.JSONObject

class CheckUpdatePresenter(private var view: CheckUpdateContract.View? = null) : CheckUpdateContract.Presenter {

    private var observer: CommonObserver? = null

    override fun checkUpdate() {
        view?.checkUpdateStart()
        observer = object : CommonObserver(CommonObserver.DT_NEW_INTERFACE) {
            override fun onError(status: String, msg: String) {
                view?.checkUpdateFail(status, msg)
            }

            override fun onSuccess(retString: String) {
                try {
                    // Every field is read before code is checked, so a reply lacking data or any
                    // of its keys reaches showCheckFailed through the catch, whatever its code.
                    val reply = JSONObject(retString)
                    val code = reply.getInt("code")
                    val data = reply.getJSONObject("data")
                    val state = data.getInt("state")
                    var packageUrl = data.getString("packageUrl")
                    packageUrl = packageUrl.getEncryptedString()
                    val title = data.getString("title")
                    val content = data.getString("content")
                    // state 1 means a newer version exists; e.g. code 10000 with state 1 calls
                    // findNewVersion, with state 0 calls currentIsNew.
                    val canUpdate = state == 1

                    if (code == 10000) { // 请求接口成功
                        if (packageUrl != null) { // 接口成功，下载链接存在
                            // forceUpdate is always false here; with code 10000 and a null
                            // packageUrl no callback is made.
                            if (canUpdate) view?.findNewVersion(false, packageUrl, title, content) else view?.currentIsNew()
                        }
                    } else {
                        view?.showCheckFailed()
                    }


                } catch (jsonException: JSONException) {
                    view?.showCheckFailed()
                }
            }

        }
        val biz = Biz()
        biz.checkUpdate(observer!!)
    }

    fun cancelReq() {
        observer?.cancelObserve()
    }
}
