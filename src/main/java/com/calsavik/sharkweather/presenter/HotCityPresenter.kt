/*
 * Loads the hot-city list and lets callers cancel the request in flight. loadHotCity tells the
 * view it started, stores a fresh CommonObserver in observer and passes it to
 * Biz().getHotCityList. On success the body's internal field is parsed by Gson into CityData
 * objects. A missing field or malformed JSON reports -404, and request errors pass through with
 * their own status.
 */
package com.calsavik.sharkweather.presenter

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.calsavik.sharkweather.biz.Biz
import com.calsavik.sharkweather.data.CityData
import com.calsavik.sharkweather.net.CommonObserver
import com.calsavik.sharkweather.net.GsonHolder
import org.json.JSONException
import org.json.JSONObject

class HotCityPresenter(private var mView: HotCityContract.View?) : HotCityContract.Presenter {

    /**
     * Holds the latest request so cancelReq can stop it. Each loadHotCity replaces it, and before
     * the first call cancelReq does nothing.
     */
    private var observer: CommonObserver? = null

    fun cancelReq() {
        observer?.cancelObserve()
    }

    override fun loadHotCity() {
        mView?.getHotCityStart()
        observer = object : CommonObserver() {
            override fun onSuccess(retString: String) {
                try {
                    var obj = JSONObject(retString)
                    // getString, unlike the opt readers, throws JSONException when internal is
                    // absent, which lands in the -404 branch; an embedded array comes back as JSON
                    // text that Gson then parses.
                    var arr = obj.getString("internal")
                    val type = object : TypeToken<List<CityData>>() {}.type
                    var list = GsonHolder.gson?.fromJson<List<CityData>>(arr, type) as List<CityData>
                    mView?.getHotCitySuccess(list)
                } catch (e: JSONException) {
                    mView?.getHotCityFail("-404", "json parse error")
                } catch (e: JsonSyntaxException) {
                    mView?.getHotCityFail("-404", "json parse error")
                }
            }

            override fun onError(status: String, msg: String) {
                mView?.getHotCityFail(status, msg)
            }
        }
        Biz().getHotCityList(observer!!)
    }

}
