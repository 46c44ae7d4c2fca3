package com.calsavik.sharkweather.presenter

import com.calsavik.sharkweather.data.CityData

class HotCityContract {

    /**
     * Driven by HotCityPresenter: showCities with the parsed list, showError2 on request or parse
     * failure.
     */
    interface View {
        fun showError2(status: String, msg: String)
        fun showCities(list: List<CityData>)
        fun showEmpty()
    }

    interface Presenter {
        fun getHotCity()
    }
}
