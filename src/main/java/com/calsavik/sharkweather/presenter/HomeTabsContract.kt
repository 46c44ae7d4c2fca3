/*
 * Declares the view callbacks and the single loadTabs entry point through which HomeTabsPresenter
 * reports the home tab list to its screen.
 */
package com.calsavik.sharkweather.presenter

import com.calsavik.sharkweather.db.bean.HomeTabBean

class HomeTabsContract {

    /**
     * Driven by HomeTabsPresenter: getHomeTabsStart first, then getHomeTabsSuccess or
     * getHomeTabsFail.
     */
    interface View {
        fun getHomeTabsStart()
        fun getHomeTabsFail(status: String, msg: String)
        fun getHomeTabsSuccess(datas: List<HomeTabBean>)
        fun getHomeTabsCache(datas: List<HomeTabBean>)
    }

    interface Presenter {
        fun loadTabs()
    }

}
