package com.calsavik.sharkweather.presenter

import com.calsavik.sharkweather.db.bean.HomeTabBean

class HomeTabsContract {

    /**
     * Driven by HomeTabsPresenter: showLoading first, then showTabs or showError.
     */
    interface View {
        fun showLoading()
        fun showError(status: String, msg: String)
        fun showTabs(list: List<HomeTabBean>)
        fun showCachedTabs(list: List<HomeTabBean>)
    }

    interface Presenter {
        fun getHomeTabs()
    }

}
