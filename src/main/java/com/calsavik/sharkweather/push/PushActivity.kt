/*
 * Handles taps on push notifications delivered through the Umeng SDK and passes them to
 * PushRouter, which picks the screen to open. Taps handled in-app go through the companion
 * clickHandler. The JSON body the SDK hands to this activity goes through onMessage, which
 * unescapes and parses it, routes it, then finishes. Any failure on that path opens
 * WeatherActivity instead, and the activity finishes in both cases.
 */
package com.calsavik.sharkweather.push

import android.content.Context
import android.content.Intent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.UmengNotifyClickActivity
import com.umeng.message.entity.UMessage
import com.calsavik.sharkweather.activity.WeatherActivity
import com.calsavik.sharkweather.ad.AppLog
import org.json.JSONObject

class PushActivity : UmengNotifyClickActivity() {
    companion object {
        val clickHandler: UmengNotificationClickHandler = object : UmengNotificationClickHandler() {
            // Routes using the message's activity name and the "data" entry of its extras. With a
            // null context or message, the SDK's default handling runs instead.
            override fun openActivity(context: Context?, message: UMessage?) {
                if (context != null && message != null) {
                    PushRouter.route(context, message.activity, message.extra["data"])
                } else {
                    super.openActivity(context, message)
                }
            }

            // Ignores the URL carried by the message and opens WeatherActivity with no extras.
            override fun openUrl(context: Context?, message: UMessage?) {
                if (context != null && message != null) {
                    PushRouter.startWeatherActivity(context, null)
                } else {
                    super.openUrl(context, message)
                }
            }
        }

        val messageHandler: UmengMessageHandler = object : UmengMessageHandler() {
            // Only delegates, so notifications are shown with the SDK's default handling.
            override fun dealWithNotificationMessage(context: Context?, message: UMessage?) {
                super.dealWithNotificationMessage(context, message)
            }
        }
    }

    override fun onMessage(intent: Intent?) {
        super.onMessage(intent)
        val message: String? = (if (intent == null) null else intent.getStringExtra("body"))
        try {
            // Remove the escaping around the nested JSON objects in the body
            val rbody: String? = if (message != null) message.replace("\\\"", "\"").replace("\"{", "{").replace("}\"", "}") else message
            AppLog.info("u-push", "thirdparty rbody：$rbody")
            // Parsing relies on the unescaping above. For example, "extra":"{\"data\":\"x\"}"
            // becomes "extra":{"data":"x"}, so "extra" can be read as an object below.
            val jsonMessage = JSONObject(rbody)
            var activity = if (jsonMessage.optJSONObject("body").optString("activity") == null) "" else jsonMessage.optJSONObject("body").optString("activity")
            val data = jsonMessage.optJSONObject("extra")?.optString("data")
            // Keeps only the text after the first dot. So "x.RainyActivity" becomes
            // "RainyActivity", but "a.b.RainyActivity" becomes "b.RainyActivity", which PushRouter
            // sends to WeatherActivity.
            if (activity.contains(".")) {
                activity = activity.substring(activity.indexOf(".") + 1, activity.length)
            }
            PushRouter.route(this, activity, data)
            finish()
        } catch (ex: Exception) {
            // Any parse or routing failure, such as a body with no "body" object, lands here.
            // setIntent replaces this activity's own intent before it is started as a new task.
            setIntent(Intent(this, WeatherActivity::class.java))
            getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(getIntent())
            finish()
        }
    }
}
