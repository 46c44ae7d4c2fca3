/*
 * Builds WeatherActivity with the agreement given and one saved city, takes the receiver it
 * registered for ACTION_TIME_TICK from the application, and delivers ticks to it by hand. Each
 * tick first hides the tip and marks the daily video as recorded, so only the receiver can show
 * the tip or clear the mark. It then drains the main looper, so anything the receiver posted has
 * run before the checks.
 */
package com.calsavik.sharkweather.push

import android.content.Intent
import android.os.Looper
import android.view.View
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.activity.WeatherActivity
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.net.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TimeChangeReceiverTest {

    @Before
    fun startServer() = StandIn.start()

    /** A clock tick that moves the daily-video slot on shows the tip again; a tick within the same slot does not. */
    @Test
    fun aNewDailyVideoSlotShowsTheTipOnce() {
        SpManager.setUserAgreement(true)
        SpManager.insertOrUpdateData(LocalCityWeatherData(101280101L, "广州"))
        // setup() runs create, start and resume; the finally block ends the activity even when an
        // assertion fails, so it never outlives the test.
        val controller = Robolectric.buildActivity(WeatherActivity::class.java).setup()
        try {
            val activity = controller.get()
            val tip = activity.findViewById<View>(R.id.home_video_tip)!!
            // The tick's action is also the lookup key below: single fails the test unless exactly
            // one registered filter has this action.
            val ticked = Intent(Intent.ACTION_TIME_TICK)
            // the one the screen registered for the clock; a device hands it the screen it was registered on
            val receiver = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
                .single { it.intentFilter.hasAction(ticked.action) }.broadcastReceiver as TimeChangeReceiver
            val tick = {
                tip.visibility = View.GONE
                SpManager.setDailyVideoRecord(true)
                receiver.onReceive(activity, ticked)
                shadowOf(Looper.getMainLooper()).idle()
            }
            tick()
            assertEquals(View.VISIBLE, tip.visibility)
            assertFalse(SpManager.getDailyVideoIsRecord())
            assertTrue(SpManager.getDailyVideoTime() > 0)
            tick()
            assertEquals(View.GONE, tip.visibility)
            assertTrue(SpManager.getDailyVideoIsRecord())
        } finally {
            controller.pause().stop().destroy()
        }
    }
}
