/*
 * Picks the screen a push opens from an activity name and a JSON "data" string. Each screen is
 * started with FLAG_ACTIVITY_NEW_TASK so a non-activity context can launch it. The data can
 * override the name (ActionType 2) or send the user to a web page (ActionType 1). The warning
 * screens open only for payloads under a day old; otherwise WeatherActivity opens.
 * startWeatherActivity is the shared fallback and is also called from PushActivity.
 */
package com.calsavik.sharkweather.push

import android.content.Context
import android.content.Intent
import com.calsavik.sharkweather.activity.EarlyWarnActivity
import com.calsavik.sharkweather.activity.NewsWebActivity
import com.calsavik.sharkweather.activity.RainyActivity
import com.calsavik.sharkweather.activity.WeatherActivity
import com.calsavik.sharkweather.ad.AppLog
import org.json.JSONObject

object PushRouter {

    fun route(context: Context?, activity: String, data: String?) {
        var activity = activity
        // If the data cannot be parsed here, the exception is swallowed and the given activity
        // name is kept.
        try {
            val jsonObject = JSONObject(data)
            val actionType = jsonObject.optInt("ActionType")
            // {"ActionType":2,"Activity":"EarlyWarnActivity"} replaces the activity argument.
            // {"ActionType":1,"Url":"..."} opens NewsWebActivity and returns at once. A blank
            // Activity or Url falls through to name-based routing.
            if (actionType == 2) {
                val pushActivity = jsonObject.optString("Activity")
                if (pushActivity != null && !pushActivity.isBlank()) {
                    activity = pushActivity
                }
            } else if (actionType == 1) {
                val pushUrl = jsonObject.optString("Url")
                if (pushUrl != null && !pushUrl.isBlank()) {
                    val intent = Intent(context, NewsWebActivity::class.java)
                    intent.putExtra("url", pushUrl)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // With a null context nothing is started, here and in every launch below.
                    context?.startActivity(intent)
                    return
                }
            }
        } catch (e: Exception) {
        }

        AppLog.info("推送内容$data")
        // For RainyActivity and EarlyWarnActivity, null or blank data starts no screen at all.
        if (activity == "RainyActivity") {
            if (data != null && !data.isBlank()) {
                try {
                    // A missing "yujing" object throws into the catch. A missing timestamp reads
                    // as 0 and fails the age check. Either way WeatherActivity opens.
                    val jsonObject = JSONObject(data).optJSONObject("yujing")
                    val timestamp = jsonObject.optLong("timestamp")
                    // 24 * 60 * 60 * 1000 = 86,400,000 ms, so a timestamp 25 hours old opens
                    // WeatherActivity. Because of Math.abs, a timestamp up to a day in the future
                    // also passes.
                    if (Math.abs(System.currentTimeMillis() - timestamp) < 24 * 60 * 60 * 1000) {
                        val intent = Intent(context, RainyActivity::class.java)
                        // The screen receives only the "yujing" object as its content string, not
                        // the whole payload.
                        intent.putExtra("content", jsonObject.toString())
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        context?.startActivity(intent)
                    } else {
                        startWeatherActivity(context, null)
                    }
                } catch (e: Exception) {
                    startWeatherActivity(context, null)
                }

            }
        } else if (activity == "EarlyWarnActivity") {
            // Same age rule as the RainyActivity branch, launching EarlyWarnActivity instead.
            if (data != null && !data.isBlank()) {
                try {
                    val jsonObject = JSONObject(data).optJSONObject("yujing")
                    val timestamp = jsonObject.optLong("timestamp")
                    if (Math.abs(System.currentTimeMillis() - timestamp) < 24 * 60 * 60 * 1000) {
                        val intent = Intent(context, EarlyWarnActivity::class.java)
                        intent.putExtra("content", jsonObject.toString())
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        context?.startActivity(intent)
                    } else {
                        startWeatherActivity(context, null)
                    }
                } catch (e: Exception) {
                    startWeatherActivity(context, null)
                }

            }
        } else {
            // Every other name, including an empty one, opens WeatherActivity.
            val intent = Intent(context, WeatherActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(intent)
        }
    }


    /**
     * Copies each option entry into the intent as a string extra. A null map adds no extras.
     */
    fun startWeatherActivity(context: Context?, option: Map<String, String>?) {
        val intent = Intent(context, WeatherActivity::class.java)
        if (option != null) {
            for (key in option.keys) {
                intent.putExtra(key, option[key])
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.startActivity(intent)
    }


}
