/*
 * Exercises WeatherActivity with StandIn running and the user agreement set. It covers paging
 * between cities, failed fetches, news paging, the AQI chip, the refetch age rule, video eviction,
 * speech set-up, permissions, deleted cities, the hourly chart and answers that come after the
 * screen closed. withWeather saves the cities, waits out ClickThrottle, builds the screen and
 * always destroys it. run advances the main looper in 100 ms slices with brief real sleeps so
 * network threads can deliver, and until polls a condition between such steps. Some tests call
 * screen methods directly to play a presenter's part, and divert repoints the HTTP proxy port to
 * stand for a dead or silent network.
 */
package com.calsavik.sharkweather.activity

import android.Manifest
import android.content.DialogInterface
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.adapter.ManagedFragmentAdapter
import com.calsavik.sharkweather.adapter.NewsAdapter
import com.calsavik.sharkweather.data.DayWeatherData
import com.calsavik.sharkweather.data.HourData
import com.calsavik.sharkweather.data.HourWeatherData
import com.calsavik.sharkweather.data.AlertData
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.data.NowData
import com.calsavik.sharkweather.data.TodayData
import com.calsavik.sharkweather.db.bean.WeatherVideoBean
import com.calsavik.sharkweather.db.bean.WeatherVideoSaveBean
import com.calsavik.sharkweather.fragment.TabNewsFragment
import com.calsavik.sharkweather.fragment.WeatherMainFragment
import com.calsavik.sharkweather.manager.FileManager
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.net.GsonHolder
import com.calsavik.sharkweather.net.OkHttp3Util
import com.calsavik.sharkweather.net.StandIn
import com.calsavik.sharkweather.util.DisplayUtils
import com.calsavik.sharkweather.widget.weather.DailyHourWeatherView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WeatherActivityTest {

    @Before
    fun startServer() {
        StandIn.start()
        SpManager.setUserAgreement(true)
    }

    /** Builds the weather screen over [cities], runs [block] on it and destroys it whatever happens. */
    private fun withWeather(vararg cities: LocalCityWeatherData, block: (WeatherActivity) -> Unit) {
        // The cities are saved before the activity is built, so its pager has their pages from the
        // first layout.
        cities.forEach { SpManager.insertOrUpdateData(it) }
        // ClickThrottle (500 ms, real clock) may still hold a tap or news load of the screen before, which would skip this one's first news load
        Thread.sleep(510)
        val controller: ActivityController<WeatherActivity> = Robolectric.buildActivity(WeatherActivity::class.java).setup()
        try {
            block(controller.get())
        } finally {
            controller.pause().stop().destroy()
        }
    }

    /**
     * The time is cut into ms / 100 steps, so run(1500) makes 15 steps of 100 ms, and anything
     * under 100 ms is dropped.
     */
    private fun run(ms: Long) = repeat((ms / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }

    /** Runs the main looper, its clock going on, until [done] ([ms] at most, 20 s by default). */
    private fun until(ms: Long = 20000, done: () -> Boolean) {
        repeat((ms / 100).toInt()) {
            // This return leaves until itself. The condition is checked before each step, so one
            // already true costs no time; until never fails on timeout, and the assertions that
            // follow do.
            if (done()) return
            run(100)
            Thread.sleep(20)
        }
    }

    /**
     * The pages come from the screen's own ManagedFragmentAdapter, so a test sees the exact
     * fragments on show.
     */
    private fun page(weather: WeatherActivity, i: Int) =
        (weather.findViewById<ViewPager>(R.id.mContent)!!.adapter as ManagedFragmentAdapter).getItem(i) as WeatherMainFragment

    /**
     * A missing view or text reads as "", so polls keep waiting instead of throwing.
     */
    private fun text(view: View?, id: Int) = view?.findViewById<TextView>(id)?.text?.toString() ?: ""

    /**
     * first throws if the city is no longer saved, which
     * aWeatherAnswerForADeletedCityDoesNotBringItBack relies on not happening for the kept city.
     */
    private fun saved(code: Long) = SpManager.getLocalCityWeatherData().first { it.citycode == code }

    @Test
    fun twoCitiesSwipeAndShowTheirOwnWeather() = withWeather(LocalCityWeatherData(101280101L, "广州"), LocalCityWeatherData(101010100L, "北京")) { weather ->
        until { saved(101280101L).now != null && text(page(weather, 1).view, R.id.temperatureText).isNotEmpty() }
        val header = { text(weather.window.decorView, R.id.currentCityName) }
        assertEquals("广州", header())
        assertEquals(DisplayUtils.formatText(saved(101280101L).now!!.temp), text(page(weather, 0).view, R.id.temperatureText))

        val pager = weather.findViewById<ViewPager>(R.id.mContent)!!
        pager.beginFakeDrag()
        // Ten drags of a tenth of the width to the left add up to one page, which moves the pager
        // to the next city.
        repeat(10) { pager.fakeDragBy(-pager.width / 10f) }
        pager.endFakeDrag()
        run(1000)
        until { saved(101010100L).now != null }
        assertEquals(1, pager.currentItem)
        assertEquals("北京", header())
        // The stored current index follows the swipe, not just the pager.
        assertEquals(1, SpManager.getCurrentCityIndex(1))
        val beijing = saved(101010100L).now!!
        assertEquals(DisplayUtils.formatText(beijing.temp), text(page(weather, 1).view, R.id.temperatureText))
        assertEquals(DisplayUtils.formatText(beijing.climate), text(page(weather, 1).view, R.id.climateText))
    }

    private fun assertFailedState(weather: WeatherActivity) {
        // The 3 s let the fetch fail and any fade finish, since exact alphas of 1 and 0 are
        // checked.
        run(3000)
        val page = page(weather, 0).view!!
        assertEquals(1f, page.findViewById<View>(R.id.loadFailBox)!!.alpha)
        assertEquals(0f, page.findViewById<View>(R.id.loadingBox)!!.alpha)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.fl_no_net)!!.visibility)
    }

    @Test
    fun aFetchTheServerRefusesShowsTheFailedState() = withWeather(LocalCityWeatherData(999999999L, "无名")) { assertFailedState(it) }

    /** A gateway's page (200, not JSON) in place of the weather answer is a failed fetch too. */
    @Test
    fun aFetchAnsweredWithAPageThatIsNoJsonShowsTheFailedState() = StandIn.withWeatherBody("<html><body>维护中</body></html>") {
        // The weather request gets a 200 answer whose body is HTML, which has to count as a
        // failure just like a refusal.
        withWeather(LocalCityWeatherData(101280101L, "广州")) { assertFailedState(it) }
    }

    @Test
    fun aNewsTabLoadsMoreOnPullUp() = withWeather(LocalCityWeatherData(101280101L, "广州")) { weather ->
        val main = page(weather, 0)
        // Elvis binds tighter than the comparison, so a missing tab, list or adapter counts as
        // zero items.
        until { main.fragmentList.isNotEmpty() && main.fragmentList[0].view?.findViewById<RecyclerView>(R.id.commonList)?.adapter?.itemCount ?: 0 > 0 }
        val tab: TabNewsFragment = main.fragmentList[0]
        val list = tab.requireView().findViewById<RecyclerView>(R.id.commonList)!!
        val news = (list.adapter as NewsAdapter).getDatas()
        val first = news.size
        // The first page of news ends with item 20.
        assertEquals("推荐新闻 · 第20条", news.last().title)
        // once the first page's refresh has closed, the user scrolls to the end and pulls up
        list.scrollToPosition(first - 1)
        // The wait lets the first page's refresh close before the pull-up, or the gesture would
        // land on a refresh still in progress.
        run(1500)
        val refresh = tab.requireView().findViewById<SmartRefreshLayout>(R.id.refrashLayout)!!
        val t = SystemClock.uptimeMillis()
        // The finger goes down at y 300 and moves up to 50 before lifting, a 250 px drag upward
        // that pulls up from the end of the list.
        listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 50f, MotionEvent.ACTION_UP to 50f)
            .forEach { (action, y) -> refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0)) }
        until { (list.adapter as NewsAdapter).getDatas().size > first }
        val paged = (list.adapter as NewsAdapter).getDatas()
        // The pull-up appends a second page of 20, ending with item 40.
        assertEquals(first + 20, paged.size)
        assertEquals("推荐新闻 · 第40条", paged.last().title)
    }

    @Test
    fun tappingTheAqiChipOpensAirQualityForTheCity() = withWeather(LocalCityWeatherData(101280101L, "广州")) { weather ->
        val chips = { page(weather, 0).view?.findViewById<LinearLayout>(R.id.rainyBox) }
        until { (chips()?.childCount ?: 0) > 0 }
        // taps under 500 ms apart count as one (ClickThrottle, on the real clock); the news tab's first load takes it too
        run(1000)
        // After the looper run, the 510 ms real sleep puts the tap past the 500 ms ClickThrottle
        // window that the news load used.
        Thread.sleep(510)
        chips()!!.getChildAt(0).performClick()
        val next = shadowOf(weather).nextStartedActivity
        assertEquals(AirQualityActivity::class.java.name, next.component!!.className)
        assertEquals(101280101L, next.getLongExtra("cityCode", 0))
        // The extra defaults to true here, so reading false shows the screen really sent it.
        assertEquals(false, next.getBooleanExtra("isLocationCity", true))
    }

    /** checkDataUpdate: a city already fetched since the app came to the front refetches once its now.sysdate is over 15 minutes old. */
    @Test
    fun aFetchedCityRefetchesOnlyWhenItsDataIsOlderThanFifteenMinutes() = withWeather(LocalCityWeatherData(101280101L, "广州")) { weather ->
        until { saved(101280101L).now != null }
        run(1000)
        // Ages the saved sysdate by the given minutes, asks checkDataUpdate, then waits up to 3 s
        // for lastUpdateTime to change, and reports whether it did.
        val refetched = { minutes: Long ->
            val before = saved(101280101L).lastUpdateTime
            val aged = saved(101280101L).apply { now!!.sysdate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() - minutes * 60_000)) }
            weather.checkDataUpdate(aged, false, page(weather, 0))
            until(3000) { saved(101280101L).lastUpdateTime != before }
            saved(101280101L).lastUpdateTime != before
        }
        assertFalse(refetched(14))
        // 14 minutes lies under the 15-minute limit and gives no refetch; 16 lies over it and
        // gives one.
        assertTrue(refetched(16))
    }

    /** WeatherVideoPresenter keeps five videos per city and weather: a new one evicts the oldest, whose file the screen deletes. */
    @Test
    fun aSixthWeatherVideoEvictsTheOldest() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        withWeather(LocalCityWeatherData(101280101L, "广州")) { weather ->
            until { saved(101280101L).now != null }
            val data = saved(101280101L)
            // The key joins the city code with the formatted daycode, the same directory form as
            // the download path in UpdateTest.
            val key = "download/c101280101w" + DisplayUtils.formatText(data.now!!.daycode)
            // The screen's own entry is awaited first, so the five old videos written next are not
            // overwritten by it.
            until { SpManager.getCacheWeatherVideoDatas(key) != null }
            val dir = File(FileManager.getCachePath() + key).apply { mkdirs() }
            // A LinkedHashMap keeps insertion order, so old1 is first in the saved map and is the
            // one expected to be evicted.
            val old = LinkedHashMap((1..5).associate { i ->
                "http://media.example/old$i.mp4" to WeatherVideoBean("http://media.example/old$i.mp4", "", File(dir, "old$i.mp4").apply { writeText("v") }.path)
            })
            // The old videos are saved with a count of 5, so the city's list is already full when
            // the update runs.
            SpManager.saveWeatherVideoDatas(GsonHolder.gson!!.toJson(WeatherVideoSaveBean(old, 5)), key)

            weather.checkWeatherVideoUpdate(data)
            until { !File(dir, "old1.mp4").exists() }
            val kept = SpManager.getCacheWeatherVideoDatas(key)!!.beanSaveMap.keys.toList()
            // old2 to old5 keep their order at the front, and the new video takes the fifth place.
            assertEquals(old.keys.drop(1), kept.take(4))
            assertEquals(5, kept.size)
            assertFalse(File(dir, "old1.mp4").exists())
            assertTrue(File(dir, "old2.mp4").exists())
        }
    }

    /** A first city whose saved forecast gives no background video (no sunrise) still gets the rest of the screen's set-up (speech). */
    @Test
    fun aFirstCityWithoutBackgroundVideoStillSetsUpSpeech() = withWeather(LocalCityWeatherData(101280101L, "广州", future = listOf(DayWeatherData(date = "2024-06-01")))) { weather ->
        run(1500)
        // synthesizer is private, so it is read by reflection; non-null means speech was set up
        // despite the missing video.
        assertNotNull(WeatherActivity::class.java.getDeclaredField("synthesizer").apply { isAccessible = true }.get(weather))
    }

    /** Without the storage permission the sound button's dialog asks for the permission that the play checks. */
    @Test
    fun acceptingTheSoundDialogAsksForThePermissionThePlayNeeds() = withWeather(LocalCityWeatherData(101280101L, "广州")) { weather ->
        val sound = { page(weather, 0).view?.findViewById<View>(R.id.home_sound) }
        until { saved(101280101L).now != null && sound() != null }
        run(1000)
        // The 510 ms real sleep keeps the tap outside the ClickThrottle window of the earlier news
        // load.
        Thread.sleep(510)
        sound()!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(weather.getString(R.string.permission_play_sound), text(dialog.window!!.decorView, android.R.id.message))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // the button's listener runs from the main looper
        shadowOf(Looper.getMainLooper()).idle()
        // The permission asked for must be the one the play checks, WRITE_EXTERNAL_STORAGE.
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in shadowOf(weather).lastRequestedPermission.requestedPermissions)
    }

    /** A weather answer that comes after its city was deleted leaves the city deleted. */
    @Test
    fun aWeatherAnswerForADeletedCityDoesNotBringItBack() = withWeather(LocalCityWeatherData(101280101L, "广州"), LocalCityWeatherData(101010100L, "北京")) { weather ->
        until { saved(101280101L).now != null }
        // The answer is fetched directly while the city still exists, then handed in after it is
        // gone.
        val answer = StandIn.weather(101010100L)
        SpManager.deleteLocalCityData(saved(101010100L))
        // The deletion is given time to reach the screen before the late answer arrives.
        run(500)
        // the answer reaches the screen as WeatherPresenter hands it on
        weather.getWeatherSuccess(answer, true)
        run(1000)
        assertEquals(listOf(101280101L), SpManager.getLocalCityWeatherData().map { it.citycode })
        // The pager must shrink to one page as well, not only the saved list.
        assertEquals(1, weather.findViewById<ViewPager>(R.id.mContent)!!.adapter!!.count)
    }

    /** A day of a single hour whose air index is 250: the hourly chart draws that hour's coloured box, and no curve. */
    @Test
    fun aOneHourChartDrawsItsHoursAirQualityBox() {
        // The aqi field holds the Base64 text of "250"; the chart is expected to show that hour's
        // air index.
        val hour = HourData(type = 1, temp = 20, aqi = Base64.getEncoder().encodeToString("250".toByteArray()))
        // The server refuses this city code, so the chart draws only the saved single hour.
        withWeather(LocalCityWeatherData(999999999L, "无名", hour = HourWeatherData(listOf(hour)))) { weather ->
            run(3000)
            val chart = page(weather, 0).view!!.findViewById<DailyHourWeatherView>(R.id.dailyHourWeatherView)!!
            var boxes = 0
            // The bare Canvas counts drawRoundRect calls and drops every other draw, so curves and
            // text do not add to the count.
            chart.draw(object : Canvas() {
                override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) {
                    boxes++
                }
            })
            // Exactly one box means one per hour, with no second box from elsewhere in the chart.
            assertEquals(1, boxes)
        }
    }

    /** A city the server refuses shows its saved weather: with no air quality or minute rain, its alert still shows, once, and the broadcast still starts. */
    @Test
    fun aCityWithoutAirOrRainDataShowsItsAlertOnceAndBroadcasts() = withWeather(LocalCityWeatherData(999999999L, "无名",
        now = NowData("20", "晴", "0", sysdate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())), today = TodayData("东风2级", "40%", 25, 15), alerts = listOf(AlertData("0902", "d", "2024-06-01 08:00")))) { weather ->
        run(3000)
        val page = page(weather, 0).view!!
        val chips = page.findViewById<LinearLayout>(R.id.rainyBox)!!
        // The only chip is weatherNames[9], from the alert, with no air or rain chip beside it; a
        // single entry also shows the alert is not added twice.
        assertEquals(listOf(WeatherActivity.weatherNames[9]), (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() })
        Thread.sleep(510)
        // The sleep before this tap keeps it outside ClickThrottle's 500 ms window.
        page.findViewById<View>(R.id.home_sound)!!.performClick()
        // without the storage permission the broadcast asks for it
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
        // Asking for the permission shows that the broadcast got as far as starting.
        assertEquals(weather.getString(R.string.permission_play_sound), message)
    }

    /** Sends the app's requests to [port] instead of the stand-in, until the returned call puts the stand-in back. */
    private fun divert(port: Int): () -> Unit {
        // The current proxy port, the one StandIn set, is kept for the restoring call.
        val standIn = System.getProperty("http.proxyPort")
        System.setProperty("http.proxyPort", port.toString())
        // Pooled connections still go to the old port, so they are evicted to make new requests
        // use the new proxy port.
        OkHttp3Util.mOkHttpClient!!.connectionPool().evictAll()
        // The returned call only writes the property back, so calling it twice, as newsTabsLoad...
        // does, is harmless.
        return { System.setProperty("http.proxyPort", standIn) }
    }

    /** The news tabs' request fails while the network is down; once it is back, showing the city again loads them. */
    @Test
    fun newsTabsLoadWhenTheCityIsShownAgainAfterAFailedRequest() {
        // ServerSocket(0) takes a free port and use closes it at once, so requests to that port
        // are refused.
        val back = divert(ServerSocket(0).use { it.localPort })
        try {
            withWeather(LocalCityWeatherData(101280101L, "广州"), LocalCityWeatherData(101010100L, "北京")) { weather ->
                val main = page(weather, 0)
                run(1000)
                // Waits until the failed news category request has ended before the network is
                // restored.
                until { !main.isNewsCategoryRequesting }
                // The network is restored before the swipes, so the refetch on showing the city
                // again can succeed.
                back()
                val pager = weather.findViewById<ViewPager>(R.id.mContent)!!
                // A leftward drag moves to the second city, then a rightward one brings the first
                // back, making it shown again.
                listOf(-1, 1).forEach { way ->
                    pager.beginFakeDrag()
                    repeat(10) { pager.fakeDragBy(way * pager.width / 10f) }
                    pager.endFakeDrag()
                    run(1000)
                }
                assertEquals(0, pager.currentItem)
                until { main.fragmentList.isNotEmpty() }
                assertTrue(main.fragmentList.isNotEmpty())
            }
        } finally {
            back()
        }
    }

    /** The user leaves the weather screen while the city's weather is still on its way: the late answer reaches none of its pages. */
    @Test
    fun anAnswerArrivingAfterTheScreenClosedIsDropped() {
        SpManager.insertOrUpdateData(LocalCityWeatherData(101280101L, "广州"))
        // a server that takes the requests and answers none until it goes away
        val silent = ServerSocket(0)
        val back = divert(silent.localPort)
        try {
            val controller = Robolectric.buildActivity(WeatherActivity::class.java).setup()
            run(1000)
            controller.pause().stop().destroy()
            // Closing the socket ends the hanging requests while the screen is already destroyed.
            silent.close()
            // There is no assertion: the test passes if the late failure reaches no page and
            // nothing throws during these 3 s.
            run(3000)
        } finally {
            // ServerSocket.close may be called again, so this closes the socket on the failure
            // path as well.
            silent.close()
            back()
        }
    }

    /** Leaving the weather screen and opening it again: its news list holds no item view made for the screen that is gone. */
    @Test
    fun aReopenedWeatherScreenShowsNoNewsItemOfTheClosedOne() {
        val list = { weather: WeatherActivity -> page(weather, 0).fragmentList.firstOrNull()?.view?.findViewById<RecyclerView>(R.id.commonList) }
        // The first screen is kept so the second screen's item views can be checked against its
        // context.
        var closed: WeatherActivity? = null
        withWeather(LocalCityWeatherData(101280101L, "广州")) { weather ->
            until { list(weather)?.adapter?.itemCount ?: 0 > 0 }
            // the user scrolls down the news: the items scrolled off are kept for reuse
            list(weather)!!.scrollToPosition(19)
            run(1000)
            closed = weather
        }
        // No cities are passed; the city saved by the first screen is still stored.
        withWeather { weather ->
            until { list(weather)?.childCount ?: 0 > 0 }
            val items = list(weather)!!.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
            // Identity on context: any item view inflated for the closed activity would carry that
            // activity as its context.
            assertTrue(items.isNotEmpty() && items.none { it.context === closed })
        }
    }
}
