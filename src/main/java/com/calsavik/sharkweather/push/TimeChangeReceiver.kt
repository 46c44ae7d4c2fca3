/*
 * Reads the stored daily-video slot before and after the activity refreshes it, and posts an event
 * only when the value changed.
 */
package com.calsavik.sharkweather.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.calsavik.sharkweather.RxBus
import com.calsavik.sharkweather.activity.WeatherActivity
import com.calsavik.sharkweather.event.PlaceholderEvent
import com.calsavik.sharkweather.manager.SpManager

/**
 * WeatherActivity registers it for the clock's ticks and changes. The activity keeps the latest
 * daily-video slot stored; when the slot moves on, a new daily video is out and PlaceholderEvent
 * tells the activity to show its tip.
 */
class TimeChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Only a WeatherActivity context is handled. setDailyVideoTime lives on the activity, so
        // any other context returns without touching the slot.
        val activity = context as? WeatherActivity ?: return
        val slot = SpManager.getDailyVideoTime()
        activity.setDailyVideoTime()
        // Reading SpManager again after setDailyVideoTime picks up the value the activity just
        // stored. An unchanged slot posts nothing.
        if (SpManager.getDailyVideoTime() != slot) {
            RxBus.post(PlaceholderEvent())
        }
    }
}
