/*
 * Runs in the background and refreshes the weather for the first saved city every ten minutes,
 * with the first run one second after each start command. Each refresh reads the cached city list
 * from SpManager. It asks Biz for the weather by location text if there is any, or by city code if
 * not. RefreshCallback parses the reply, saves it back through SpManager and pushes it to the
 * home-screen widget. The handler loop is reset on each start and cleared on destroy.
 */
package com.calsavik.sharkweather.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.text.TextUtils
import com.google.gson.JsonSyntaxException
import com.calsavik.sharkweather.biz.Biz
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.net.GsonHolder
import com.calsavik.sharkweather.net.CommonObserver
import com.calsavik.sharkweather.widget.appwidget.WidgetLoadDataHandler

public class MyWidgetService : Service() {
    private val REFRESH = "service.refresh"
    /**
     * One handler for the service's life, so a new start or the service's end drops the refresh
     * loop already posted.
     */
    private val handler = Handler()
    companion object {
        // Lives in the companion object, so every instance of the service hands out this one
        // binder from onBind.
        private var binder = ServiceBinder()
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(object : Runnable {
            override fun run() {
                updateData()
                handler.postDelayed(this, (1000 * 60 * 10).toLong())//每10分钟执行一次
            }
        }, 1000)
        // START_STICKY asks the system to recreate the service after it is killed. That calls
        // onStartCommand again, which restarts the refresh loop.
        return START_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * 根据第一个本地城市的地址或城市编码刷新天气数据
     */
    private fun updateData() {
        val data = SpManager.getLocalCityWeatherData()
        if (data.isNullOrEmpty()) return

        // Only the first saved entry is refreshed; any other cities keep their cached data.
        val location = data[0].location
        val callback = RefreshCallback(location, CommonObserver.DT_SERVER_TYPE_1)
        if (!TextUtils.isEmpty(location)) {
            Biz().getWeatherByLocation(location!!, callback)
        } else {
            val cityCode = data[0].citycode
            Biz().getWeatherByCityCode(cityCode.toString(), callback)
        }
    }

    class RefreshCallback(private var location: String?, code: Int) : CommonObserver(code) {
        override fun onSuccess(retString: String) {
            try {
                var localCityWeatherData = GsonHolder.gson?.fromJson(retString, LocalCityWeatherData::class.java) as LocalCityWeatherData
                // Copies the location used for the request onto the parsed record before saving,
                // so the stored entry keeps the key it was fetched with.
                if (!TextUtils.isEmpty(location)) {
                    localCityWeatherData.location = location
                }
                SpManager.insertOrUpdateData(localCityWeatherData)
                val widgetLoadDataHandler = WidgetLoadDataHandler().getInstance()
                widgetLoadDataHandler.updateRemote(localCityWeatherData)
            } catch (e: JsonSyntaxException) {
                // 返回数据格式错误时忽略
            }
        }

        override fun onError(status: String, msg: String) {
        }
    }
}
