/*
 * Builds the widget's full layout from one city's weather data and pushes it to every instance of
 * MyAppWidget. updateRemote fills the temperature, climate, city name and weather icon. It wires
 * the body tap to open SplashActivity and the refresh button to broadcast the refresh action back
 * to MyAppWidget, and it binds the recentWeather list to RemoteViewServiceImp. isNight splits the
 * day by the device clock's hour, and setRoundForImage uses it with the climate text to pick and
 * round a background bitmap. MyAppWidget reaches updateRemote through getInstance after each
 * successful refresh.
 */
package com.calsavik.sharkweather.widget.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.widget.RemoteViews
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.activity.SplashActivity
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.util.DisplayUtils
import java.text.SimpleDateFormat
import java.util.Date

class WidgetLoadDataHandler {
    /**
     * Cached handler for getInstance. It lives on this object, so each new WidgetLoadDataHandler
     * starts with none.
     */
    private var instance: WidgetLoadDataHandler? = null
    /**
     * Same action string that MyAppWidget.onReceive compares against.
     */
    private val REFRESH = "service.refresh"
    /**
     * Picks a day or night background by substring checks on climate. The checks run in order and
     * the first match wins, so text matching both the snow and rain keys gets the snow image; text
     * matching none gets the default image. It then rounds the corners by radius pixels and draws
     * the result into a bitmap of the image's own size.
     */
    private fun setRoundForImage(climate: String, radius: Float): Bitmap {
        var backgroundId = 0
        if (isNight()) {
            // Night
            backgroundId = if (climate.contains("雪")) R.drawable.widget_bg_snow_night
            else if (climate.contains("雨")) R.drawable.widget_bg_rain_night
            else if (climate.contains("雾") || climate.contains("霾")) R.drawable.widget_bg_smog_night
            else if (climate.contains("阴") || climate.contains("多云")) R.drawable.widget_bg_clody_night
            else if (climate.contains("晴")) R.drawable.widget_bg_suny_night
            else R.drawable.widget_bg_default
        } else {
            // Day
            backgroundId = if (climate.contains("雪")) R.drawable.widget_bg_snow_day
            else if (climate.contains("雨")) R.drawable.widget_bg_rain_day
            else if (climate.contains("雾") || climate.contains("霾")) R.drawable.widget_bg_smog_day
            else if (climate.contains("阴") || climate.contains("多云")) R.drawable.widget_bg_clody_day
            else if (climate.contains("晴")) R.drawable.widget_bg_suny_day
            else R.drawable.widget_bg_default
        }
        val src = BitmapFactory.decodeResource(SharkApp.instance.resources, backgroundId)
        val roundDrawable =
            RoundedBitmapDrawableFactory.create(SharkApp.instance.resources, src)
        roundDrawable.setAntiAlias(true)
        roundDrawable.setCornerRadius(
            radius
        )
        val bitmap: Bitmap
        // A corner radius makes the drawable report non-opaque, so it gets ARGB_8888 and keeps its
        // transparent corners. Only an opaque result, such as radius 0 on an image without alpha,
        // uses the smaller RGB_565.
        bitmap = if (roundDrawable.opacity != PixelFormat.OPAQUE) Bitmap.createBitmap(
            roundDrawable.intrinsicWidth,
            roundDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        ) else Bitmap.createBitmap(
            roundDrawable.intrinsicWidth,
            roundDrawable.intrinsicHeight,
            Bitmap.Config.RGB_565
        )
        val canvas = Canvas(bitmap)
        // Bounds must be set before draw, or the drawable paints into an empty rectangle.
        roundDrawable.setBounds(0, 0, roundDrawable.intrinsicWidth, roundDrawable.intrinsicHeight)
        roundDrawable.draw(canvas)
        return bitmap
    }

    /**
     * Returns the handler cached in this object's field and creates it on the first call.
     */
    fun getInstance(): WidgetLoadDataHandler {
        if (instance == null) {
            instance = WidgetLoadDataHandler()
        }
        return instance as WidgetLoadDataHandler
    }

    /**
     * Reads the current hour in the default time zone as 0 to 23. 00:00–05:59 and 18:00–23:59
     * count as night, so 05:59 is night and 06:00 is day.
     */
    fun isNight(): Boolean {
        val format = SimpleDateFormat("HH")
        val date = Date()
        val hour = format.format(date).toInt()
        return (hour in 0..5) || (hour in 18..23)
    }

    fun updateRemote(weatherData: LocalCityWeatherData) {
        val appWidgetManager = AppWidgetManager.getInstance(SharkApp.instance)
        val remoteViews = RemoteViews(
            SharkApp.instance.packageName,
            R.layout.my_app_widget
        )
        val thisWidget = ComponentName(SharkApp.instance, MyAppWidget::class.java)
        // The degree sign is appended after formatting, so a temp of 23 shows as 23°.
        remoteViews.setTextViewText(R.id.temp, DisplayUtils.formatText(weatherData.now?.temp) + "°")
        remoteViews.setTextViewText(R.id.weather, DisplayUtils.formatText(weatherData.now?.climate))
        remoteViews.setTextViewText(
            R.id.locationName,
            DisplayUtils.formatText(weatherData.city)
        )

        // The icon is looked up by name, so daycode 01 resolves the drawable weather_01.
        val iconId = DisplayUtils.getResId(
            SharkApp.instance,
            "weather_" + DisplayUtils.formatText(weatherData.now?.daycode)
        )
        remoteViews.setImageViewBitmap(
            R.id.weather_icon,
            BitmapFactory.decodeResource(SharkApp.instance.resources, iconId)
        )
        var intent = Intent(SharkApp.instance, SplashActivity::class.java);
        intent.putExtra("type", 1)
        // Request code 200 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
        // target, so a tap always carries the current extras, here type 1.
        var detailPendingIntent = PendingIntent.getActivity(
            SharkApp.instance,
            200,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        remoteViews?.setOnClickPendingIntent(R.id.toWeather, detailPendingIntent)
        // Targets MyAppWidget directly. Request code 100 with FLAG_UPDATE_CURRENT reuses one
        // pending intent across redraws.
        var refreshIntent = Intent(SharkApp.instance, MyAppWidget::class.java).setAction(REFRESH);
        var refreshPendingIntent = PendingIntent.getBroadcast(
            SharkApp.instance,
            100,
            refreshIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        remoteViews?.setOnClickPendingIntent(R.id.refresh, refreshPendingIntent)

        // 更新集合
        remoteViews?.setRemoteAdapter(
            R.id.recentWeather,
            Intent(SharkApp.instance, RemoteViewServiceImp::class.java)
        )
        // The view with android.R.id.empty is shown while the list has no rows.
        remoteViews?.setEmptyView(R.id.recentWeather, android.R.id.empty)
        // Asks the list in every placed widget to reload its rows from RemoteViewServiceImp.
        appWidgetManager.notifyAppWidgetViewDataChanged(
            appWidgetManager.getAppWidgetIds(
                thisWidget
            ), R.id.recentWeather
        )
        // A full update: these views replace the whole layout of every MyAppWidget instance,
        // unlike the partial icon updates sent from MyAppWidget.
        appWidgetManager.updateAppWidget(thisWidget, remoteViews)
    }
}
