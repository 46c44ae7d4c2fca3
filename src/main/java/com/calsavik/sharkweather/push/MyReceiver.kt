/*
 * Handles broadcasts from the push service whose actions start with cn.jpush and, when the user
 * taps a notification, opens a screen picked from the notification's JSON extra. A non-empty "url"
 * wins and opens NewsWebActivity; without it, pushtype 1 opens RainyActivity and 2 opens
 * EarlyWarnActivity, both given the whole JSON, and any other value opens WeatherActivity.
 * SharkApp's foreground flag and its top activity decide whether to route at all or just start the
 * app from its launcher entry. Any exception inside onReceive is caught and printed, so a bad push
 * ends with no screen opened.
 */
package com.calsavik.sharkweather.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import android.text.TextUtils
import com.calsavik.sharkweather.activity.EarlyWarnActivity
import com.calsavik.sharkweather.activity.NewsWebActivity
import com.calsavik.sharkweather.activity.RainyActivity
import com.calsavik.sharkweather.activity.WeatherActivity
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.util.logDebug
import org.json.JSONException
import org.json.JSONObject

class MyReceiver : BroadcastReceiver() {

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onReceive(context: Context, intent: Intent) {
        try {
            // Extras may be null; every branch that reads them uses !!, so a missing bundle
            // becomes a NullPointerException that the catch at the end absorbs.
            val bundle = intent.extras
            when {
                "cn.jpush.android.intent.REGISTRATION" == intent.action -> {
                    bundle!!.getString("cn.jpush.android.REGISTRATION_ID")
                }
                "cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action -> {
                }
                "cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action -> {
                    bundle!!.getInt("cn.jpush.android.NOTIFICATION_ID")
                }
                "cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action -> {
                    val extra = bundle!!.getString("cn.jpush.android.EXTRA")
                    // A missing extra (null) or malformed JSON throws here, and no activity is
                    // started.
                    val jsonObject = JSONObject(extra)
                    // optInt gives 0 when pushtype is absent or not numeric, so such pushes fall
                    // through to WeatherActivity; a numeric string such as "2" is coerced and
                    // still opens EarlyWarnActivity.
                    val pushType = jsonObject.optInt("pushtype")
                    // optString gives an empty string when the key is absent, so pushtype alone
                    // decides the screen.
                    val url = jsonObject.optString("url")
                    // While the app is in the foreground, the tap goes straight to the target
                    // screen.
                    if (SharkApp.instance.isForeground()) {
                        if (url.isNullOrEmpty()) {
                            when (pushType) {
                                1 -> {
                                    var rainyIntent = Intent(context, RainyActivity::class.java)
                                    // The full JSON text is passed so the screen can read its own
                                    // fields.
                                    rainyIntent.putExtra("content", jsonObject.toString())
                                    // NEW_TASK is needed to start an activity from a receiver's
                                    // non-activity context; CLEAR_TOP reuses an existing instance
                                    // and drops activities above it.
                                    rainyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    context.startActivity(rainyIntent)
                                }
                                2 -> {
                                    var warnIntent = Intent(context, EarlyWarnActivity::class.java)
                                    warnIntent.putExtra("content", jsonObject.toString())
                                    warnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    context.startActivity(warnIntent)
                                }
                                else -> {
                                    val launch = Intent(context, WeatherActivity::class.java)
                                    launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    context.startActivity(launch)
                                }
                            }
                        } else {
                            // A non-empty url overrides pushtype; the news screen gets only the
                            // url, not the rest of the JSON.
                            var newsIntent = Intent(context, NewsWebActivity::class.java)
                            newsIntent.putExtra("url", url)
                            newsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            context.startActivity(newsIntent)
                        }
                    } else {
                        // With no live activity, url and pushtype are ignored and only the normal
                        // app start happens.
                        if (SharkApp.topActivity() == null) {
                            // App is not running: open it through its launcher entry
                            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                            // getLaunchIntentForPackage returns null when the package has no
                            // launcher entry, in which case nothing opens.
                            if (launchIntent != null) {
                                // RESET_TASK_IF_NEEDED lets the launcher intent bring up the app's
                                // task the way a launcher tap would.
                                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                                context.startActivity(launchIntent)
                            }
                        } else {
                            // In the background but with an activity still alive, routing matches
                            // the foreground branch exactly, so a change to one branch must be
                            // copied to the other.
                            if (url.isNullOrEmpty()) {
                                when (pushType) {
                                    1 -> {
                                        var rainyIntent = Intent(context, RainyActivity::class.java)
                                        rainyIntent.putExtra("content", jsonObject.toString())
                                        rainyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        context.startActivity(rainyIntent)
                                    }
                                    2 -> {
                                        var warnIntent = Intent(context, EarlyWarnActivity::class.java)
                                        warnIntent.putExtra("content", jsonObject.toString())
                                        warnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        context.startActivity(warnIntent)
                                    }
                                    else -> {
                                        val launch = Intent(context, WeatherActivity::class.java)
                                        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        context.startActivity(launch)
                                    }
                                }
                            } else {
                                var newsIntent = Intent(context, NewsWebActivity::class.java)
                                newsIntent.putExtra("url", url)
                                newsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                context.startActivity(newsIntent)
                            }
                        }
                    }
                }
                "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" == intent.action -> logDebug(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle!!.getString(
                        "cn.jpush.android.EXTRA")!!)
                "cn.jpush.android.intent.CONNECTION" == intent.action -> {
                }
            }
        } catch (e: Exception) {
            // Parse errors and null-bundle failures from every branch end here.
            e.printStackTrace()
        }

    }

    private fun dealPushMsg(context: Context, bundle: Bundle?) {

    }

    companion object {
        /**
         * Tag passed to logDebug in the rich-push branch.
         */
        private val TAG = "JIGUANG-Example"

        /**
         * Builds a text dump of a bundle, one line per key, each starting with a newline, reading
         * the push id as an int and the connection flag as a boolean.
         */
        private fun printBundle(bundle: Bundle?): String {
            val sb = StringBuilder()
            // A null bundle throws here rather than giving an empty dump.
            for (key in bundle!!.keySet()) {
                if (key == "cn.jpush.android.NOTIFICATION_ID") {
                    sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
                } else if (key == "cn.jpush.android.CONNECTION_CHANGE") {
                    sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
                } else if (key == "cn.jpush.android.EXTRA") {
                    // An empty or absent extra adds no lines at all.
                    if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                        continue
                    }

                    try {
                        val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                        // Each JSON key adds one line; for example an extra of {"a":"1","b":"2"}
                        // adds "key:cn.jpush.android.EXTRA, value: [a - 1]" and a matching line
                        // for b.
                        val it = json.keys()

                        while (it.hasNext()) {
                            val myKey = it.next()
                            sb.append("\nkey:" + key + ", value: [" +
                                    myKey + " - " + json.optString(myKey) + "]")
                        }
                    } catch (e: JSONException) {
                        // a malformed extra is left out of the dump
                    }

                } else {
                    // Any other key is written using its value's string form, whatever its type.
                    sb.append("\nkey:" + key + ", value:" + bundle.get(key))
                }
            }
            // An empty bundle yields an empty string.
            return sb.toString()
        }
    }

}
