/*
 * Runs the home-screen weather widget's provider: it starts MyWidgetService when a widget appears
 * or updates, stops it when the last one is removed, and handles refresh taps. A refresh-action
 * broadcast starts a background thread that asks for fresh weather through updateData and spins
 * the refresh icon meanwhile. updateData's observer writes the outcome into refreshState, stores
 * the parsed data in SpManager and hands it to WidgetLoadDataHandler.updateRemote, which redraws
 * the whole widget. The spinner thread polls refreshState, shows a success or failure icon for a
 * second, then restores the normal icon and returns the state to idle.
 */
package com.calsavik.sharkweather.widget.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.SystemClock
import android.text.TextUtils
import android.widget.RemoteViews
import com.google.gson.JsonSyntaxException
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.biz.Biz
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.net.CommonObserver
import com.calsavik.sharkweather.net.GsonHolder
import com.calsavik.sharkweather.service.MyWidgetService
import com.calsavik.sharkweather.util.logInfo

class MyAppWidget : AppWidgetProvider() {
    /**
     * Views used by the refresh thread for the icon frames; they are replaced on each refresh.
     */
    private var remoteViews: RemoteViews? = null
    /**
     * Must equal the action on the refresh click intent built in WidgetLoadDataHandler, or taps
     * never reach the check in onReceive.
     */
    private val REFRESH = "service.refresh"
    /**
     * Refresh state shared by the tap handler, the spinner thread and the request observer: 1
     * idle, 0 request pending, 2 succeeded, 3 failed.
     */
    var refreshState = 1

    /**
     * Fetches weather for the first stored city, by its location when one is set and by its city
     * code otherwise. It reads index 0, so at least one stored city is expected. The outcome is
     * reported only through refreshState and the widget redraw.
     */
    private fun updateData() {
        val location = SpManager.getLocalCityWeatherData()[0].location
        val locationObserver = object : CommonObserver(CommonObserver.DT_SERVER_TYPE_1) {
            override fun onError(status: String, msg: String) {
                refreshState = 3
            }

            override fun onSuccess(retString: String) {
                try {
                    val localCityWeatherData =
                        GsonHolder.gson?.fromJson(retString, LocalCityWeatherData::class.java) as LocalCityWeatherData
                    // A stored location is copied onto the parsed data, so the saved entry keeps
                    // the key that later refreshes request by.
                    if (!TextUtils.isEmpty(location)) {
                        localCityWeatherData.location =
                            location
                    }
                    // Saves before redrawing, and state 2 is set only after the redraw has been
                    // sent.
                    SpManager.insertOrUpdateData(localCityWeatherData)
                    WidgetLoadDataHandler().getInstance().updateRemote(localCityWeatherData)
                    refreshState = 2
                } catch (e: JsonSyntaxException) {
                    refreshState = 3
                }
            }
        }
        if (!TextUtils.isEmpty(location)) {
            Biz().getWeatherByLocation(
                location!!,
                locationObserver
            )
        } else {
            val citycode = SpManager.getLocalCityWeatherData()[0].citycode
            Biz().getWeatherByCityCode(citycode.toString(), locationObserver)
        }
    }

    /**
     * Called when the last widget of this provider is removed.
     */
    override fun onDisabled(context: Context) {
        logInfo(this, "桌面小部件", "onDisabled")
        context.stopService(Intent(context, MyWidgetService::class.java))
    }

    /**
     * Called when the first widget of this provider is placed.
     */
    override fun onEnabled(context: Context) {
        logInfo(this, "桌面小部件", "onEnabled")
        context.startService(Intent(context, MyWidgetService::class.java))
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        logInfo(this, "桌面小部件", "onReceive")
        // Taps that arrive while refreshState is not 1 are ignored, so only one spinner thread runs at a
        // time.
        if (REFRESH == intent?.action&&refreshState==1) {
            // The state is claimed before the thread starts, so a second tap in the meantime fails
            // the check above.
            refreshState=0
            var frame =0
            val refreshRunnable = Runnable {
                val appWidgetManager = AppWidgetManager.getInstance(context)
                // Starts the request; the loop below learns its outcome only from refreshState.
                updateData()
                val thisWidget = ComponentName(SharkApp.instance, MyAppWidget::class.java)
                val refreshIcon = BitmapFactory.decodeResource(context?.resources, R.drawable.widget_btn_refresh)
                // These views hold only the icon, so they go out as partial updates that keep the
                // texts, clicks and list that updateRemote sets.
                remoteViews = RemoteViews(SharkApp.instance.packageName, R.layout.my_app_widget)
                // Spin the refresh icon until the request reports success or failure
                while (true){
                    // The icon steps a quarter turn per frame. For example, frame=5 gives 450 % 360 =
                    // 90 degrees. At 50 ms per frame, a full turn takes 200 ms.
                    remoteViews?.setImageViewBitmap(R.id.refresh,rotateBitmap(refreshIcon,frame*90%360f))
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), remoteViews)
                    SystemClock.sleep(50)
                    // While the request is pending only the frame advances; any other state shows
                    // the outcome once and ends the loop.
                    if(refreshState==0){
                        frame++
                        continue
                    }else{
                        if (refreshState==2){
                           var  resultIcon = BitmapFactory.decodeResource(context?.resources, R.drawable.widget_refresh_success)
                            remoteViews?.setImageViewBitmap(R.id.refresh, resultIcon)
                        }else if (refreshState==3){
                           var  resultIcon = BitmapFactory.decodeResource(context?.resources, R.drawable.widget_refresh_fail)
                            remoteViews?.setImageViewBitmap(R.id.refresh, resultIcon)
                        }
                        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), remoteViews)
                        // The result icon stays for one second before the normal icon returns.
                        SystemClock.sleep(1000)
                        remoteViews?.setImageViewBitmap(R.id.refresh, refreshIcon)
                        // Asks the recentWeather list to reload its rows.
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(thisWidget), R.id.recentWeather)
                        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), remoteViews)
                        // Idle is set last, so a new tap is accepted only after the icon is
                        // restored.
                        refreshState = 1
                        break
                    }
                }
            }
            Thread(refreshRunnable).start()
        }
    }

    /**
     * Returns a new bitmap of the input turned clockwise by degree. createBitmap sizes it to the
     * rotated bounds, so 90 or 270 degrees swap width and height. The !! expects a non-null input.
     */
    fun rotateBitmap(bitmap: Bitmap?, degree: Float): Bitmap {
        val matrix = Matrix()
        matrix.reset()
        matrix.setRotate(degree)
        return Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }


    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        logInfo(this, "桌面小部件", "onUpdate")
        // Each update restarts MyWidgetService; any exception from startService is dropped, so the
        // update still completes.
        val intent = Intent(context, MyWidgetService::class.java)
        try {
            context.startService(intent)
        } catch (e: java.lang.Exception) {
        }
    }
}
