/*
 * Sends the city tag report through Biz and only logs whether it succeeded or failed, informing no
 * view.
 */
package com.calsavik.sharkweather.presenter

import com.calsavik.sharkweather.biz.Biz
import com.calsavik.sharkweather.net.CommonObserver
import com.calsavik.sharkweather.util.logInfo

class CityTagPresenter : CityTagContract.Presenter {
    private var observer: CommonObserver? = null

    override fun reportTag(cityCode: String, cityName: String, regId: String, channel: String) {
       // Each call replaces the stored observer, and nothing in this class cancels it.
       observer = object : CommonObserver(CommonObserver.DT_NEW_INTERFACE) {
            override fun onSuccess(retString: String) {
                logInfo(this,"---------------","上报数据成功")
            }

            override fun onError(status: String, msg: String) {
                logInfo(this,"---------------","上报数据失败")
            }
        }
        val biz = Biz()
        biz.reportTag(cityCode, cityName, regId, channel, observer!!)
    }

}
