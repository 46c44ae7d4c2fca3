/*
 * Loads the home tab list: loadTabs signals the start to the view, requests the tabs with a
 * DT_SERVER_TYPE_1 observer, parses the body into HomeTabBean objects with the shared Gson and
 * hands them over. Request errors reach the view with their own status, while a JSON syntax error
 * is reported as -404.
 */
package com.calsavik.sharkweather.presenter

import android.util.Log
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.calsavik.sharkweather.biz.Biz
import com.calsavik.sharkweather.db.bean.HomeTabBean
import com.calsavik.sharkweather.net.CommonObserver
import com.calsavik.sharkweather.net.GsonHolder

class HomeTabsPresenter(private val mView: HomeTabsContract.View? = null) : HomeTabsContract.Presenter {

    override fun loadTabs() {
        mView?.getHomeTabsStart()
        Biz().getHomeTabs(object : CommonObserver(CommonObserver.DT_SERVER_TYPE_1) {
            override fun onSuccess(retString: String) {
                try {
                    Log.d("新闻tab加载"," "+retString)
                    // The TypeToken keeps the List element type at runtime, so Gson builds
                    // HomeTabBean instances rather than generic maps.
                    val type = object : TypeToken<List<HomeTabBean>>() {}.type

                    var list = GsonHolder.gson?.fromJson<List<HomeTabBean>>(retString,type) as List<HomeTabBean>

                    mView?.getHomeTabsSuccess(list)

                } catch (e: JsonSyntaxException) {
                    mView?.getHomeTabsFail("-404", "json exception")
                }
            }

            override fun onError(status: String, msg: String) {
                mView?.getHomeTabsFail(status, msg)
            }
        })
    }

}
