/*
 * Drives CityCheckActivity with StandIn running and the location check already marked done. One
 * test searches by a single character, expecting matching cities, and by an unknown name,
 * expecting the empty text. Another taps a hot city, expecting it saved, the screen finished and
 * WeatherActivity started and showing the city. A third checks that a long press on the same cell
 * saves and starts nothing. rows reads the text of each laid-out child of a list.
 */
package com.calsavik.sharkweather.activity

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.adapter.CitySearchAdapter
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.net.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CityCheckActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        // the first-run location was offered before: these screens ask for none
        SpManager.setCityCheckLocationCheck(true)
    }

    /**
     * Only laid-out children are read, not every adapter item, so the result can be shorter than
     * the adapter's data.
     */
    private fun rows(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.text)!!.text.toString() }

    @Test
    fun searchByPartOfANameListsMatchingCitiesAndAnUnknownNameNone() {
        val controller = Robolectric.buildActivity(CityCheckActivity::class.java).setup()
        try {
            val activity = controller.get()
            // The search is reached by tapping toSearchBox first, as a user would.
            activity.findViewById<View>(R.id.toSearchBox)!!.performClick()
            val input = activity.findViewById<EditText>(R.id.searchInput)!!
            val list = activity.findViewById<RecyclerView>(R.id.searchCityList)!!
            // Setting the text triggers the search; idling the main looper lets the results reach
            // the adapter before datas is read.
            input.setText("州")
            shadowOf(Looper.getMainLooper()).idle()
            val found = (list.adapter as CitySearchAdapter).datas.map { it.showName }
            // containsAll rather than equality, since other cities may match the character too;
            // show names have the form "city , province".
            assertTrue(found.containsAll(listOf("广州 , 广东", "杭州 , 浙江", "苏州 , 江苏")))
            // the results box shows them, several at a time
            assertTrue(rows(list).size > 3 && rows(list).all { it.contains("州") && it in found })

            // A name with no match must leave the adapter empty and put noYouSearchedCity into the
            // view tagged emptyTextView.
            input.setText("拉萨")
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(0, list.adapter!!.itemCount)
            assertEquals(activity.getString(R.string.noYouSearchedCity),
                activity.findViewById<View>(R.id.searchCityBox)!!.findViewWithTag<TextView>("emptyTextView")!!.text.toString())
        } finally {
            // Teardown runs in finally, so a failed assertion does not leave the activity alive
            // for the next test.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun pickingAHotCitySavesItAndOpensTheWeatherScreenOnIt() {
        val controller = Robolectric.buildActivity(CityCheckActivity::class.java).setup()
        try {
            val activity = controller.get()
            val grid = activity.findViewById<RecyclerView>(R.id.hotCityList)!!
            // the server's list (南京, no 深圳) takes the built-in one's place
            StandIn.awaitMain { rows(grid).contains("南京") }
            assertFalse(rows(grid).contains("深圳"))

            // rows maps children in order, so its index is also the child index in the grid.
            grid.getChildAt(rows(grid).indexOf("南京")).performClick()
            // Exactly one city is saved: code 101190101 with the name 南京.
            assertEquals(listOf(101190101L to "南京"), SpManager.getLocalCityWeatherData().map { it.citycode to it.city })
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(WeatherActivity::class.java.name, next.component!!.className)
            assertTrue(activity.isFinishing)

            // The started intent is reused, so WeatherActivity receives the extras the hot-city
            // tap put on it.
            val weather = Robolectric.buildActivity(WeatherActivity::class.java, next).setup()
            try {
                val name = weather.get().findViewById<TextView>(R.id.currentCityName)!!
                StandIn.awaitMain { name.text.toString() == "南京" }
                assertEquals("南京", name.text.toString())
            } finally {
                weather.pause().stop().destroy()
            }
        } finally {
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun aLongPressOnAHotCityPicksNothing() {
        val controller = Robolectric.buildActivity(CityCheckActivity::class.java).setup()
        try {
            val activity = controller.get()
            val grid = activity.findViewById<RecyclerView>(R.id.hotCityList)!!
            StandIn.awaitMain { rows(grid).contains("南京") }
            val cell = grid.getChildAt(rows(grid).indexOf("南京"))
            // Down and up share the down time t, and between them the looper moves 100 ms past the
            // long-press timeout, so the gesture counts as a long press, not a tap.
            val t = SystemClock.uptimeMillis()
            cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
            cell.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10f, 10f, 0))
            shadowOf(Looper.getMainLooper()).idle()
            // Nothing is saved and no activity is started.
            assertEquals(0, SpManager.getLocalCityWeatherData().size)
            assertNull(shadowOf(activity).nextStartedActivity)
        } finally {
            controller.pause().stop().destroy()
        }
    }
}
