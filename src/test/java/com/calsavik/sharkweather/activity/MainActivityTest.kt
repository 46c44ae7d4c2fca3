/*
 * Seeds two saved cities through SpManager, starts MainActivity with the StandIn server running,
 * and checks each pager page against that server's own answer for the same city. The expected
 * values are taken from StandIn.weather before the activity is built. The test idles the main
 * looper once after setup, then steps it in 100 ms slices inside StandIn.awaitMain until a page's
 * temperature text is filled.
 */
package com.calsavik.sharkweather.activity

import android.os.Looper
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.adapter.base.TitledFragmentAdapter
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.net.StandIn
import com.calsavik.sharkweather.util.DisplayUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startedDirectlyItShowsAPagePerSavedCityWithThatCitysWeather() {
        StandIn.start()
        val cities = listOf(101280101L to "广州", 101010100L to "北京")
        // The cities are saved before the activity is built, so the pager's adapter sees two
        // entries from the start.
        cities.forEach { SpManager.insertOrUpdateData(LocalCityWeatherData(it.first, it.second)) }
        val serverNow = cities.associate { it.first to StandIn.weather(it.first).now!! }

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)!!
        assertEquals(2, pager.adapter!!.count)
        cities.forEachIndexed { i, (code, name) ->
            pager.currentItem = i
            val page = (pager.adapter as TitledFragmentAdapter).getItem(i).view!!
            val temperature = page.findViewById<TextView>(R.id.temperatureText)!!
            // the page shows the answer half a second after it arrives
            StandIn.awaitMain {
                // Each poll moves the main looper clock on by 100 ms, so delayed posts such as the
                // half-second display run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                temperature.text.isNotEmpty()
            }
            assertEquals(name, activity.findViewById<TextView>(R.id.currentCityName)!!.text)
            // Only the expected side goes through DisplayUtils.formatText, so the page must show
            // the formatted text and not the raw field.
            assertEquals(DisplayUtils.formatText(serverNow[code]!!.temp), temperature.text)
            assertEquals(DisplayUtils.formatText(serverNow[code]!!.climate), page.findViewById<TextView>(R.id.climateText)!!.text.toString())
        }
    }
}
