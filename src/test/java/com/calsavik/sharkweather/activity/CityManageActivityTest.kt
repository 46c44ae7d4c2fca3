/*
 * Drives CityManageActivity next to WeatherActivity. The tests cover deleting in edit mode,
 * tapping a city row, the city-count limit on adding, and the locate row with its loading dialog
 * under success, failure and no network. setUp agrees to the user agreement, saves 北京 and 上海 and
 * starts LocationManager. Every activity opened through open is kept in controllers and destroyed
 * in tearDown, which also clears the baidu.location properties and restores LocationManager's
 * private lastRequestTime. The list rows are the locate row first, then the saved cities in saved
 * order.
 */
package com.calsavik.sharkweather.activity

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.net.StandIn
import com.calsavik.sharkweather.service.LocationManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CityManageActivityTest {

    /**
     * The locate test copies these into system properties named baidu.location.<key>; tearDown
     * clears every key, whether set or not.
     */
    private val place = mapOf("latitude" to "30.25", "longitude" to "120.16", "city" to "杭州市", "district" to "西湖区")
    private val controllers = mutableListOf<ActivityController<*>>()
    /**
     * Reflective access to LocationManager's private lastRequestTime; getLong(null) reads it as a
     * static field.
     */
    private val lastRequest = LocationManager::class.java.getDeclaredField("lastRequestTime").apply { isAccessible = true }
    /**
     * The value right after setUp's start(), restored in tearDown so one test's time shift does
     * not carry into later tests in the same JVM.
     */
    private var lastRequestFound = 0L

    @Before
    fun setUp() {
        StandIn.start()
        SpManager.setUserAgreement(true)
        SpManager.insertOrUpdateData(LocalCityWeatherData(101010100L, "北京"))
        SpManager.insertOrUpdateData(LocalCityWeatherData(101020100L, "上海"))
        LocationManager.start() // as the launch screen does
        lastRequestFound = lastRequest.getLong(null)
    }

    @After
    fun tearDown() {
        // Activities are destroyed in the order they were opened.
        controllers.forEach { it.pause().stop().destroy() }
        place.keys.forEach { System.clearProperty("baidu.location.$it") }
        lastRequest.setLong(null, lastRequestFound)
    }

    /**
     * The controller is registered before setup, so tearDown still destroys it if setup throws.
     */
    private fun <T : android.app.Activity> open(type: Class<T>): T =
        Robolectric.buildActivity(type).also { controllers.add(it) }.setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out; the !! makes
     * that fail at once.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    /** Taps a row of [list] as a user would: taps within half a second of the last count as one. */
    private fun tap(list: RecyclerView, i: Int) {
        // Idling first lets the list lay out its rows; the 510 ms real sleep is 10 ms past the
        // half-second window, so the tap is not dropped.
        idle()
        Thread.sleep(510)
        list.row(i).performClick()
    }

    /**
     * Reads every adapter position through row, so every row must be laid out.
     */
    private fun RecyclerView.names() = (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.cityName)!!.text.toString() }

    @Test
    fun deletingACityInEditModeRemovesItAndItsWeatherPage() {
        val weather = open(WeatherActivity::class.java)
        val pager = weather.findViewById<ViewPager>(R.id.mContent)!!
        // Two saved cities give two weather pages.
        assertEquals(2, pager.adapter!!.count)
        val manage = open(CityManageActivity::class.java)
        val list = manage.findViewById<RecyclerView>(R.id.commonList)!!
        idle()
        val locate = manage.getString(R.string.click_to_locate)
        // Row 0 is the locate row showing click_to_locate, followed by the cities in saved order.
        assertEquals(listOf(locate, "北京", "上海"), list.names())

        manage.findViewById<View>(R.id.editBtn)!!.performClick()
        // While editing, the add button is disabled.
        assertFalse(manage.findViewById<View>(R.id.addBtn)!!.isEnabled)
        idle()
        // Row 1 is 北京, the first saved city, because row 0 is the locate row.
        list.row(1).findViewById<View>(R.id.deleteBtn)!!.performClick()
        idle()
        assertEquals(listOf(locate, "上海"), list.names())
        assertEquals(listOf(101020100L), SpManager.getLocalCityWeatherData().map { it.citycode })
        // the weather screen's pager follows the CityChangedEvent
        assertEquals(1, pager.adapter!!.count)
    }

    @Test
    fun tappingACityShowsItsPageOnTheWeatherScreen() {
        val weather = open(WeatherActivity::class.java)
        val manage = open(CityManageActivity::class.java)
        // Row 2 is 上海; the locate row has no page, so the page index is the row index minus one,
        // which gives currentItem 1.
        tap(manage.findViewById<RecyclerView>(R.id.commonList)!!, 2)
        idle()
        assertTrue(manage.isFinishing)
        assertEquals(1, weather.findViewById<ViewPager>(R.id.mContent)!!.currentItem)
        assertEquals("上海", weather.findViewById<TextView>(R.id.currentCityName)!!.text.toString())
    }

    @Test
    fun addingRefusesTheNinthCityUnlessOneOfThemIsTheLocationCity() {
        (101030100L..101030104L).forEach { SpManager.insertOrUpdateData(LocalCityWeatherData(it, "c$it")) }
        SpManager.insertOrUpdateData(LocalCityWeatherData(0L, "西湖区", location = "30.25,120.16"))
        val manage = open(CityManageActivity::class.java)
        val add = manage.findViewById<View>(R.id.addBtn)!!

        // eight cities, one of them located: a ninth may come
        add.performClick()
        // nextStartedActivity consumes the intent, so the later assertNull sees only what the
        // second click started.
        assertEquals(CityCheckActivity::class.java.name, shadowOf(manage).nextStartedActivity.component!!.className)

        // Removing the located city and adding a plain one leaves eight cities with none located,
        // so this ninth add is refused with a toast.
        SpManager.deleteLocalCityData(LocalCityWeatherData(0L, "西湖区", location = "30.25,120.16"))
        SpManager.insertOrUpdateData(LocalCityWeatherData(101030105L, "c101030105"))
        add.performClick()
        assertNull(shadowOf(manage).nextStartedActivity)
        assertEquals(manage.getString(R.string.maxCityCountPrompt), ShadowToast.getTextOfLatestToast())
    }

    /** LocationManager takes one request in five minutes and the tests share one JVM: for it, five minutes pass. */
    private fun fiveMinutesPass() = lastRequest.setLong(null, lastRequest.getLong(null) - 5 * 60 * 1000)

    /** Taps the locate row and hands back the loading dialog's message. */
    private fun tapLocateRow(manage: CityManageActivity): () -> String {
        // tap waits out the half-second window first, so every call here registers.
        tap(manage.findViewById<RecyclerView>(R.id.commonList)!!, 0)
        // The dialog is captured right after the tap, so it is the loading dialog this tap opened.
        val dialog = ShadowDialog.getLatestDialog()
        // A reader is returned rather than a string, so each call sees the current message; a
        // closed dialog reads as "".
        return { if (dialog.isShowing) dialog.findViewById<TextView>(R.id.message)!!.text.toString() else "" }
    }

    @Test
    fun theLocateRowPutsTheLocationFirstAndTheWeatherScreenShowsIt() {
        // Provides the fix that this locate returns.
        place.forEach { (k, v) -> System.setProperty("baidu.location.$k", v) }
        fiveMinutesPass()
        val weather = open(WeatherActivity::class.java)
        val pager = weather.findViewById<ViewPager>(R.id.mContent)!!
        // Pausing and stopping the weather screen matches its being covered by the manager.
        controllers[0].pause().stop() // the manager opens over it
        val manage = open(CityManageActivity::class.java)

        val message = tapLocateRow(manage)
        // The message goes from locating, to locateSuccess once the looper is idled, to "" a
        // second later when the dialog closes.
        assertEquals(manage.getString(R.string.locating), message())
        idle()
        assertEquals(manage.getString(R.string.locateSuccess), message())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("", message())
        // The located city is saved first, with its district name and "latitude,longitude"
        // location, before 北京 and 上海, which have none.
        assertEquals(listOf("30.25,120.16" to "西湖区", null to "北京", null to "上海"),
            SpManager.getLocalCityWeatherData().map { it.location to it.city })
        assertEquals(WeatherActivity::class.java.name, shadowOf(manage).nextStartedActivity.component!!.className)

        // its page comes first and is shown, with the location mark
        controllers[1].pause().stop()
        // The manager is paused and stopped and the weather screen restarted and resumed, as on a
        // return to it; its pager must now hold three pages, at page 0.
        controllers[0].restart().resume()
        assertEquals(3, pager.adapter!!.count)
        assertEquals(0, pager.currentItem)
        val name = weather.findViewById<TextView>(R.id.currentCityName)!!
        // The name shown starts with the city, 杭州, not the district, and the end compound drawable
        // (index 2) is the location mark.
        StandIn.awaitMain { name.text.startsWith("杭州") }
        assertEquals("杭州", name.text.take(2))
        assertNotNull(name.compoundDrawables[2])
    }

    @Test
    fun withoutAFixOrANetworkTheDialogSaysSoAndGoesAndANewRequestWaitsFiveMinutes() {
        val network = shadowOf(SharkApp.getAppContext().getSystemService(ConnectivityManager::class.java))
        // Round one has a network but no location properties, so the fix fails with locateFail;
        // round two removes the network and expects notnetwork. Each round first clears the
        // five-minute wait.
        for ((connected, text) in listOf(true to R.string.locateFail, false to R.string.notnetwork)) {
            if (!connected) network.setActiveNetworkInfo(null)
            fiveMinutesPass()
            val manage = open(CityManageActivity::class.java)
            val message = tapLocateRow(manage)
            idle()
            assertEquals(manage.getString(text), message())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals("", message())
            assertNull(shadowOf(manage).nextStartedActivity)
            // removeAt(0) takes this round's controller out of the list, so tearDown does not
            // destroy it a second time.
            controllers.removeAt(0).pause().stop().destroy()
        }
        // Neither failure changed the saved cities.
        assertEquals(listOf(101010100L, 101020100L), SpManager.getLocalCityWeatherData().map { it.citycode })

        // asked again within five minutes, the app does not locate: the dialog keeps locating
        val manage = open(CityManageActivity::class.java)
        val message = tapLocateRow(manage)
        idle()
        assertEquals(manage.getString(R.string.locating), message())
    }

    /** After a failed fix the dialog goes; the next locate shows it again whole, its cancel button closing it. */
    @Test
    fun aLocateAfterAFailedOneShowsTheDialogWithItsCancelButtonAgain() {
        // No location properties are set, so this fix fails.
        fiveMinutesPass()
        val manage = open(CityManageActivity::class.java)
        val message = tapLocateRow(manage)
        idle()
        assertEquals(manage.getString(R.string.locateFail), message())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("", message())

        // The second locate shows the dialog again; its button must be visible and read cancel,
        // and a click must close the dialog.
        tapLocateRow(manage)
        val dialog = ShadowDialog.getLatestDialog()
        val button = dialog.findViewById<Button>(R.id.button)!!
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals(manage.getString(R.string.cancel), button.text.toString())
        button.performClick()
        assertFalse(dialog.isShowing)
    }
}
