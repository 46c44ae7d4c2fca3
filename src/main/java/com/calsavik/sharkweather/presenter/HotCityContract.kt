package com.calsavik.sharkweather.presenter

import com.calsavik.sharkweather.data.CityData

class HotCityContract {

    /**
     * Driven by HotCityPresenter: getHotCityStart, then getHotCitySuccess with the parsed list,
     * getHotCityFail on request or parse failure.
     */
    interface View {
        fun getHotCityFail(status: String, msg: String)
        fun getHotCityStart()
        fun getHotCitySuccess(data: List<CityData>)
    }

    interface Presenter {
        fun loadHotCity()
    }
}
