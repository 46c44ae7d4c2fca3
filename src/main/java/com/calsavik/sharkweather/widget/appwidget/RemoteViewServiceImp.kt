/*
 * Supplies the app widget's list with one row per forecast day. Every onGetViewFactory call
 * creates a new factory. Its days list starts empty and is filled only in onDataSetChanged, which
 * reads the first saved city from SpManager, so getCount returns 0 until then. Each row is built
 * from the same layout and shows the day's name, icon, climate and temperature range.
 */
package com.calsavik.sharkweather.widget.appwidget

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.data.DayWeatherData
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.util.DisplayUtils

/**
 * The rows of the widget's forecast list: the days of the first saved city, read again whenever
 * WidgetLoadDataHandler reports new data.
 */
class RemoteViewServiceImp : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = DayRowsFactory(applicationContext)

    private class DayRowsFactory(private val context: Context) : RemoteViewsFactory {
        private var days: List<DayWeatherData> = listOf()

        override fun onCreate() {}

        override fun onDataSetChanged() {
            // With no saved city, or a city without a forecast list, the list is empty and the
            // widget shows no rows.
            days = SpManager.getLocalCityWeatherData().firstOrNull()?.future ?: listOf()
        }

        override fun onDestroy() {}

        override fun getCount(): Int = days.size

        override fun getViewAt(position: Int): RemoteViews {
            val day = days[position]
            val views = RemoteViews(context.packageName, R.layout.item_widget_day)
            // The date name is used first; date is used only when datename is null.
            views.setTextViewText(R.id.dayName, DisplayUtils.formatText(day.datename ?: day.date))
            // The icon is looked up by the name "weather_<code>". An unknown name gives resource
            // id 0.
            views.setImageViewResource(R.id.dayIcon, DisplayUtils.getResId(context, "weather_" + DisplayUtils.formatText(day.daycode)))
            views.setTextViewText(R.id.dayClimate, DisplayUtils.formatText(day.climate))
            // The low and high temperatures are shown as they are, for example "3° / 12°".
            views.setTextViewText(R.id.dayTemp, "${day.templow}° / ${day.tempheight}°")
            return views
        }

        override fun getLoadingView(): RemoteViews? = null

        // Every row uses the same layout, item_widget_day.
        override fun getViewTypeCount(): Int = 1

        override fun getItemId(position: Int): Long = position.toLong()

        override fun hasStableIds(): Boolean = true
    }
}
