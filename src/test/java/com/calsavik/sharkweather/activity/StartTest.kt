/*
 * Drives the app start from SplashActivity: the agreement dialog, the city choice and the weather
 * screen, with StandIn started before each test. nextScreen steps the main looper in 100 ms slices
 * with short real sleeps, so both background network threads and delayed main-thread posts get to
 * run. It returns the first intent the activity starts. Two tests call sendSuccess on the splash
 * directly to play the config answer: one checks that a late answer opens nothing more, the other
 * checks the splash ad order saved through SpManager.
 */
package com.calsavik.sharkweather.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.db.bean.AdSplashLocalBean
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.net.StandIn
import com.calsavik.sharkweather.util.DisplayUtils
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun startServer() = StandIn.start()

    /** Runs the main looper, its clock going on, until [activity] starts the next screen (20 s at most). */
    private fun nextScreen(activity: Activity): Intent {
        // 200 rounds of 100 ms come to 20 s of looper time; the 10 ms real sleep gives other
        // threads time to answer.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // This returns from nextScreen itself. nextStartedActivity also removes the intent
            // from the shadow's queue, so a later call sees only newer starts.
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no screen started")
    }

    /** On the first city choice the app locates once: the fix becomes the location city. */
    @Test
    fun freshStartAsksForTheAgreementThenGoesToCityChoiceWhichLocates() {
        val place = mapOf("latitude" to "23.13", "longitude" to "113.26", "city" to "广州市", "district" to "天河区")
        // The location fix is supplied as baidu.location.* system properties. They are cleared in
        // finally so no later test sees them.
        place.forEach { (k, v) -> System.setProperty("baidu.location.$k", v) }
        try {
            startAgreeAndLocate()
        } finally {
            place.keys.forEach { System.clearProperty("baidu.location.$it") }
        }
    }

    private fun startAgreeAndLocate() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The box must be checked before tv_enter is clicked. The getUserAgreementHint check after
        // the next screen opens shows the choice was stored.
        dialog.findViewById<CheckBox>(R.id.mCbAgree)!!.isChecked = true
        dialog.findViewById<View>(R.id.tv_enter)!!.performClick()

        val next = nextScreen(splash)
        assertEquals(CityCheckActivity::class.java.name, next.component!!.className)
        assertTrue(SpManager.getUserAgreementHint())
        val cityCheck = Robolectric.buildActivity(CityCheckActivity::class.java, next).setup().get()
        // The hot city list must be filled before the screen moves on by itself.
        assertTrue(cityCheck.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.hotCityList)!!.adapter!!.itemCount > 0)

        // No tap is made: the city check screen opens WeatherActivity on its own once the fix
        // arrives.
        assertEquals(WeatherActivity::class.java.name, nextScreen(cityCheck).component!!.className)
        val located = SpManager.getLocalCityWeatherData().single()
        // The saved city's location is "latitude,longitude" from the two properties and its name
        // is the district, while SpManager.locationCity keeps the city property.
        assertEquals("23.13,113.26", located.location)
        assertEquals("天河区", located.city)
        assertEquals("23.13,113.26", SpManager.locationLat)
        assertEquals("广州市", SpManager.locationCity)
    }

    @Test
    fun startWithASavedCityShowsItsWeather() {
        SpManager.setUserAgreement(true)
        SpManager.insertOrUpdateData(LocalCityWeatherData(101280101L, "广州"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = nextScreen(splash)
        assertEquals(WeatherActivity::class.java.name, next.component!!.className)

        val controller = Robolectric.buildActivity(WeatherActivity::class.java, next).setup()
        // destroyed whatever happens: its bus subscriptions would outlive the test
        try {
            val weather = controller.get()
            // A missing view or text reads as "", so the wait keeps polling until the page is
            // inflated and filled.
            val temperature = { weather.findViewById<TextView>(R.id.temperatureText)?.text?.toString() ?: "" }
            // the page in front refreshes through the host, which keeps the answer for the detail screens
            val saved = { SpManager.getLocalCityWeatherData()[0].now }
            StandIn.awaitMain { temperature().isNotEmpty() && saved() != null }

            // the same city asked of the server directly
            val served = StandIn.weather(101280101L)
            assertEquals("广州", weather.findViewById<TextView>(R.id.currentCityName)!!.text.toString())
            // The server is asked for the same city only after the screen has shown it, so both
            // sides come from one StandIn answer.
            assertEquals(DisplayUtils.formatText(served.now!!.temp), temperature())
            assertEquals(served.now!!.temp, saved()!!.temp)
            assertEquals(DisplayUtils.formatText(served.now!!.climate), weather.findViewById<TextView>(R.id.climateText)!!.text.toString())
        } finally {
            controller.pause().stop().destroy()
        }
    }

    /** The config answers after the 3-second fallback already went on: the next screen opens once. */
    @Test
    fun aLateConfigAnswerOpensNoSecondScreen() {
        SpManager.setUserAgreement(true)
        SpManager.insertOrUpdateData(LocalCityWeatherData(101280101L, "广州"))
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val splash = controller.get()
        assertEquals(WeatherActivity::class.java.name, nextScreen(splash).component!!.className)
        // The splash is destroyed before the late answer, so the test checks that sendSuccess
        // after destroy starts nothing.
        controller.pause().stop().destroy()
        // the config answer reaches the splash as ConfigPresenter hands it on
        splash.sendSuccess(false)
        // Four seconds of looper time run past the 3-second delay, so any start it would post has
        // its chance to happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // null means the only started activity was the one nextScreen already took off the queue.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    /** Splash ads take turns by their networks' weights; two networks of equal weight both keep their turns. */
    @Test
    fun equalSplashAdWeightsKeepBothNetworksInTheOrder() {
        SpManager.setUserAgreement(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // a config whose GDT and Pangle splash weights are equal, as ConfigPresenter hands it on
        splash.sendSuccess(true, 2, 2, 1)
        // The order is read back from the splash JSON that SpManager keeps, not from the activity.
        assertEquals("bacba", Gson().fromJson(SpManager.getSplashJson(), AdSplashLocalBean::class.java).localConstantString)
    }
}
