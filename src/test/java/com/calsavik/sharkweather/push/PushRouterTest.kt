/*
 * Checks where push notifications lead: each test hands a payload to the app's routing, then reads
 * the next activity the application was asked to start. Three entry points are covered: the Umeng
 * click handler, PushActivity opened by a vendor channel with a JSON body, and MyReceiver
 * receiving an opened JPush intent. Rain and warning payloads carry a yujing object with a city
 * code and a timestamp, which reaches the opened screen in its content extra.
 */
package com.calsavik.sharkweather.push

import android.content.Intent
import com.calsavik.sharkweather.activity.AirQualityActivity
import com.calsavik.sharkweather.activity.EarlyWarnActivity
import com.calsavik.sharkweather.activity.NewsWebActivity
import com.calsavik.sharkweather.activity.RainyActivity
import com.calsavik.sharkweather.activity.WeatherActivity
import com.umeng.message.entity.UMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushRouterTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each call takes one started intent off Robolectric's queue. Every route must therefore start
     * exactly one activity, or the next check reads the wrong intent.
     */
    private fun next(): Intent = shadowOf(app).nextStartedActivity

    /**
     * timestamp is in milliseconds of wall-clock time, so the router can judge how old the alert
     * is.
     */
    private fun rain(timestamp: Long) = """{"yujing":{"cityCode":101010100,"weatherType":"1","timestamp":$timestamp}}"""

    /** A notification click as the Umeng SDK hands it to the app's click handler. */
    private fun click(activity: String, data: String): Intent {
        // The static click handler is called directly, as the SDK would call it, with the payload
        // under the data extra.
        PushActivity.clickHandler.openActivity(app, UMessage().also { it.activity = activity; it.extra["data"] = data })
        return next()
    }

    @Test
    fun aFreshRainAlertOpensRainyAnOldOneTheWeatherScreenAndAUrlTheNewsPage() {
        val now = System.currentTimeMillis()
        // A timestamp of now counts as fresh, so RainyActivity opens with the yujing object as its
        // content.
        val fresh = click("RainyActivity", rain(now))
        assertEquals(RainyActivity::class.java.name, fresh.component!!.className)
        assertEquals(101010100L, JSONObject(fresh.getStringExtra("content")!!).getLong("cityCode"))
        // An alert 25 hours old opens the weather screen instead, so the age limit for the rain
        // screen is under 25 hours.
        assertEquals(WeatherActivity::class.java.name, click("RainyActivity", rain(now - 25 * 3600_000L)).component!!.className)

        // An empty activity name with ActionType 1 routes by the Url field to the news page, which
        // gets the address in its url extra.
        val url = click("", """{"ActionType":1,"Url":"http://api.forecast-news.example/news/detail/1.html"}""")
        assertEquals(NewsWebActivity::class.java.name, url.component!!.className)
        assertEquals("http://api.forecast-news.example/news/detail/1.html", url.getStringExtra("url"))
    }

    /** A vendor channel opens PushActivity with the message body; its escaped data is routed the same way. */
    @Test
    fun aVendorClickRoutesItsBodyThroughTheRouter() {
        // quote turns the payload into an escaped JSON string, the form in which this vendor body
        // carries its data.
        val data = JSONObject.quote("""{"yujing":{"cityCode":101010100,"level":"0902","timestamp":${System.currentTimeMillis()}}}""")
        val body = """{"body":{"activity":"push.EarlyWarnActivity"},"extra":{"data":$data}}"""
        // Creating and destroying the activity is enough, because the routing has already started
        // an activity by the time create returns.
        Robolectric.buildActivity(PushActivity::class.java, Intent().putExtra("body", body)).create().destroy()
        val warn = next()
        assertEquals(EarlyWarnActivity::class.java.name, warn.component!!.className)
        // The warning level reaches EarlyWarnActivity unchanged inside content.
        assertEquals("0902", JSONObject(warn.getStringExtra("content")!!).getString("level"))
    }

    /** The JPush-style receiver: with a screen running, a rain push opens RainyActivity with the push's extra. */
    @Test
    fun theReceiverRoutesAnOpenedRainPushWhileTheAppRuns() {
        val running = Robolectric.buildActivity(AirQualityActivity::class.java).setup()
        try {
            // pushtype 1 is the rain case, and cityCode travels on into the content extra.
            val extra = """{"pushtype":1,"cityCode":101010100,"weatherType":"1"}"""
            MyReceiver().onReceive(app, Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.EXTRA", extra))
            val rainy = next()
            assertEquals(RainyActivity::class.java.name, rainy.component!!.className)
            assertEquals(101010100L, JSONObject(rainy.getStringExtra("content")!!).getLong("cityCode"))
        } finally {
            // The running screen is torn down in finally, so it cannot carry into later tests.
            running.pause().stop().destroy()
        }
    }
}
