/*
 * Opens each detail screen with the extras its callers pass and checks what it shows. The screens
 * are air quality, minute rain (from the weather screen and from a push), alerts, the day detail,
 * the broadcast video and sharing. saved fetches a city from StandIn and stores it through
 * SpManager; open builds the activity from a Bundle, runs a check and always tears it down.
 * ObservedShareListener is a Robolectric shadow that records each onStart the app's share listener
 * receives. PaintsDrawn records line and text paints so that two draws can be compared.
 */
package com.calsavik.sharkweather.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.adapter.base.TitledFragmentAdapter
import com.calsavik.sharkweather.data.AlertData
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.manager.ShareResultListener
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.net.StandIn
import com.calsavik.sharkweather.util.DisplayUtils
import com.calsavik.sharkweather.widget.RoundIndicatorView
import com.calsavik.sharkweather.widget.ShareDialog
import com.calsavik.sharkweather.widget.weather.RainyView
import com.umeng.socialize.bean.SHARE_MEDIA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DetailScreensTest.ObservedShareListener::class])
class DetailScreensTest {

    /** Observes what reaches the share listener the app passes (its onStart is empty). */
    @Implements(ShareResultListener::class)
    class ObservedShareListener {
        @Implementation
        fun onStart(media: SHARE_MEDIA) {
            // Appends to the companion's list, which outlives a single test; the share test clears
            // it before tapping.
            started += media
        }

        companion object {
            val started = mutableListOf<SHARE_MEDIA>()
        }
    }

    @Before
    fun startServer() = StandIn.start()

    /** The city as the server sends it, saved as the weather screen saves it. */
    private fun saved(code: Long): LocalCityWeatherData {
        // The city is saved twice under the same code: first with an empty name, then with the
        // served data.
        SpManager.insertOrUpdateData(LocalCityWeatherData(code, ""))
        val served = StandIn.weather(code)
        SpManager.insertOrUpdateData(served)
        return served
    }

    private fun <T : Activity> open(type: Class<T>, extras: Bundle, check: (T) -> Unit) {
        // The extras ride on a plain Intent; setup takes the activity through create, start and
        // resume.
        val controller: ActivityController<T> = Robolectric.buildActivity(type, Intent().putExtras(extras)).setup()
        try {
            check(controller.get())
        } finally {
            // Teardown runs in finally, so a failed check does not leave the activity alive.
            controller.pause().stop().destroy()
        }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Reads RainyView's private rainyDataList through reflection, as a list for easy comparison.
     */
    private fun RainyView.points() =
        (RainyView::class.java.getDeclaredField("rainyDataList").apply { isAccessible = true }.get(this) as FloatArray).toList()

    private fun cityExtras(data: LocalCityWeatherData) = Bundle().apply {
        putLong("cityCode", data.citycode)
        // isLocationCity is true only when the saved data has a location.
        putBoolean("isLocationCity", data.location != null)
    }

    @Test
    fun airQualityShowsTheCitysGaugePollutantsForecastAndStations() {
        val data = saved(101010100L)
        open(AirQualityActivity::class.java, cityExtras(data)) { screen ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            assertEquals("北京", screen.text(R.id.cityName))
            val gauge = screen.findViewById<RoundIndicatorView>(R.id.roundIndicator)!!
            val value = RoundIndicatorView::class.java.getDeclaredField("_currentValue").apply { isAccessible = true }.get(gauge)
            // The gauge's private _currentValue must equal the formatted AQI as an integer.
            assertEquals(DisplayUtils.formatAqi(data.airnow!!.aqi)!!.toInt(), value)
            val pm25 = screen.findViewById<View>(R.id.pm25Box)!!.findViewById<TextView>(R.id.number)!!.text.toString()
            assertEquals(DisplayUtils.formatText(data.airnow!!.pm25), pm25)
            val forecast = screen.findViewById<RecyclerView>(R.id.airForecast5List)!!
            // At most five forecast days are shown: min(5, size) rows.
            assertEquals(minOf(5, data.airdaily!!.size), forecast.childCount)
            val aqi = forecast.getChildAt(0).findViewById<TextView>(R.id.aqiNumber)!!.text.toString()
            assertEquals(DisplayUtils.formatAqi(data.airdaily!![0].aqi), aqi)
            val stations = screen.findViewById<RecyclerView>(R.id.detectionList)!!
            assertEquals(data.airstations!!.size, stations.childCount)
            assertEquals(data.airstations!![0].name, (stations.getChildAt(0).findViewById<TextView>(R.id.stationName)!!).text.toString())
        }
    }

    /** Opened from the weather screen (its extras); the share card goes to the platform the user picks. */
    @Test
    fun rainyShowsTheCitysMinuteRainAndItsShareReachesTheListener() {
        val data = saved(101010100L)
        val extras = cityExtras(data).apply {
            putString("city", data.city)
            putParcelable("rainyData", data.precipminit)
            putString("color", DisplayUtils.climateColor(data.now?.climate))
            putInt("isWeaterAct", 1)
        }
        open(RainyActivity::class.java, extras) { screen ->
            assertEquals("北京", screen.text(R.id.location_name))
            assertEquals(data.precipminit!!.precipdesc, screen.text(R.id.rainyDetail))
            val minit = data.precipminit!!.minit
            // Minutes 1, 11, …, 111: twelve samples, one every ten minutes across the 120.
            assertEquals((1..120 step 10).map { minit[it] }, screen.findViewById<RainyView>(R.id.rainyView)!!.points())
            // a redraw (a relayout, new minutes) draws the grid and labels as the first draw did
            val pass = { PaintsDrawn().also { screen.findViewById<RainyView>(R.id.rainyView)!!.draw(it) }.drawn }
            assertEquals(pass(), pass())

            ObservedShareListener.started.clear()
            screen.findViewById<View>(R.id.toShare)!!.performClick()
            val board = ShadowDialog.getLatestDialog() as ShareDialog
            // The card is decoded from the file held by the share dialog's shareBean.
            val card = BitmapFactory.decodeFile(board.shareBean.file!!.path)
            val band = DisplayUtils.dp2px(screen, 56)
            // The card is the screen's height plus a 56 dp band.
            assertEquals(screen.window.decorView.height + band, card.height)
            shadowOf(Looper.getMainLooper()).idle()
            // Child 1 of the share list must lead to WEIXIN alone reaching the listener and to a
            // shareSuccess toast.
            board.findViewById<RecyclerView>(R.id.shareList)!!.getChildAt(1).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf(SHARE_MEDIA.WEIXIN), ObservedShareListener.started)
            assertEquals(screen.getString(R.string.shareSuccess), ShadowToast.getTextOfLatestToast())
        }
    }

    /** Opened from a push: the text and the curve come from the server's push content. */
    @Test
    fun rainyFromAPushShowsThePushContent() {
        saved(101010100L)
        // Only the content extra is given, so the screen takes the city code and weather type from
        // this JSON.
        val content = Bundle().apply { putString("content", """{"cityCode":101010100,"weatherType":"1"}""") }
        open(RainyActivity::class.java, content) { screen ->
            val curve = screen.findViewById<RainyView>(R.id.rainyView)!!
            // The text arrives after a server fetch, so the test waits for it, then expects the
            // same twelve points as before.
            StandIn.awaitMain { screen.text(R.id.rainyDetail).isNotEmpty() }
            assertEquals(12, curve.points().size)
            assertEquals("北京", screen.text(R.id.location_name))
        }
    }

    /** The first city that has an alert today, as the weather screen hands it on. */
    @Test
    fun earlyWarnShowsTheCitysAlert() {
        // City codes are read in file order from the app's SQL asset. The sequence is lazy, so
        // saved is called only up to the first city with alerts.
        val codes = Regex("INSERT INTO weather_city VALUES \\((\\d+)").findAll(File("src/main/assets/cityinfo.sql").readText())
        val data = codes.map { saved(it.groupValues[1].toLong()) }.first { !it.alerts.isNullOrEmpty() }
        val alert = data.alerts!![0]
        val extras = Bundle().apply {
            putParcelable("detail", alert)
            putString("color", DisplayUtils.climateColor(data.now?.climate))
            putInt("isFromPush", 1)
        }
        open(EarlyWarnActivity::class.java, extras) { screen ->
            assertEquals(alert.description, screen.text(R.id.warn_detail))
            assertEquals("${alert.pubtime}发布", screen.text(R.id.warn_time))
            // The first two digits of the level index WeatherActivity.weatherNames; "0902" gives
            // index 9.
            assertTrue(screen.text(R.id.warn_name).startsWith(WeatherActivity.weatherNames[alert.level.substring(0, 2).toInt()]))
        }
    }

    @Test
    fun alertLevelsMapToTheirNameColourAndIcon() {
        // The first two digits of each level pick the warning type and the last two its colour.
        val cases = mapOf("0902" to "雷电黄色预警", "0104" to "台风红色预警", "0203" to "暴雨橙色预警", "0501" to "大风蓝色预警")
        cases.forEach { (level, name) ->
            val extras = Bundle().apply {
                putParcelable("detail", AlertData(level, "d", "2024-06-01 08:00"))
                putInt("isFromPush", 1)
            }
            open(EarlyWarnActivity::class.java, extras) { screen ->
                assertEquals(name, screen.text(R.id.warn_name))
                val icon = screen.findViewById<ImageView>(R.id.warn_icon)!!.drawable
                // For "0203" this builds "outside_2_3"; toInt drops the leading zeros.
                val expected = "outside_${level.substring(0, 2).toInt()}_${level.substring(2).toInt()}"
                assertEquals(expected, screen.resources.getResourceEntryName(shadowOf(icon).createdFromResId))
            }
        }
    }

    @Test
    fun weatherDetailOpensAtTheTappedDay() {
        val data = saved(101010100L)
        // index 2 selects the third day, so the pager opens there and the title shows that day's
        // datename and date.
        val extras = cityExtras(data).apply { putInt("index", 2) }
        open(WeatherDetailActivity::class.java, extras) { screen ->
            shadowOf(Looper.getMainLooper()).idle()
            val pager = screen.findViewById<ViewPager>(R.id.dayPager)!!
            assertEquals(2, pager.currentItem)
            val day = data.future!![2]
            assertEquals("${DisplayUtils.formatText(day.datename)} ${DisplayUtils.formatText(day.date)}", screen.text(R.id.dayTitle))
            // getItem(2) yields the third day's fragment; requireView fails if its view was never
            // created.
            val page = (pager.adapter as TitledFragmentAdapter).getItem(2).requireView()
            assertEquals("${day.tempheight}/${day.templow}°", page.findViewById<TextView>(R.id.temperatureText)!!.text.toString())
            assertEquals(DisplayUtils.formatText(day.climate), page.findViewById<TextView>(R.id.climateText)!!.text.toString())
        }
    }

    @Test
    fun broadcastVideoPausesResumesAndSeeks() {
        open(ShowWeatherVideoActivity::class.java, Bundle()) { screen ->
            val video = screen.findViewById<VideoView>(R.id.weather_video_view)!!
            // A duration of 95000 ms is shown as "01:35".
            shadowOf(video).setDuration(95_000)
            // The prepared callback is called by hand, and the screen is expected to start playing
            // once it runs.
            shadowOf(video).onPreparedListener.onPrepared(null)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("01:35", screen.text(R.id.current_tv_duration))
            assertTrue(video.isPlaying)

            screen.findViewById<View>(R.id.bt_pause)!!.performClick()
            assertTrue(!video.isPlaying && screen.findViewById<View>(R.id.bt_start)!!.visibility == View.VISIBLE)
            screen.findViewById<View>(R.id.bt_start)!!.performClick()
            assertTrue(video.isPlaying && screen.findViewById<View>(R.id.bt_pause)!!.visibility == View.VISIBLE)

            val seekBar = screen.findViewById<SeekBar>(R.id.current_sk_seekbar)!!
            // A user change to 30000 ms must show "00:30" once a second of looper time has passed.
            shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 30_000, true)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals("00:30", screen.text(R.id.current_tv_time))
        }
    }

    /** Opened from a push for a city that isn't saved: the share card still goes to the share board. */
    @Test
    fun pushedScreensForACityNotSavedStillShare() {
        // No saved call here; the same content serves both screens, and level is there for
        // EarlyWarnActivity.
        val content = Bundle().apply { putString("content", """{"cityCode":101010100,"weatherType":"1","level":"0902"}""") }
        listOf(RainyActivity::class.java, EarlyWarnActivity::class.java).forEach { type ->
            open(type, content) { screen ->
                val before = ShadowDialog.getLatestDialog()
                screen.findViewById<View>(R.id.toShare)!!.performClick()
                val board = ShadowDialog.getLatestDialog()
                // The identity check against the previous latest dialog proves the click opened a
                // new one.
                assertTrue(board !== before && board is ShareDialog && board.isShowing)
            }
        }
    }

    /** Records the colour and width each line and text is drawn with. */
    private class PaintsDrawn : Canvas() {
        /**
         * Only lines and texts are recorded; every other draw call goes to Canvas as usual.
         */
        val drawn = mutableListOf<String>()
        override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) {
            drawn += "line ${paint.color} ${paint.strokeWidth}"
        }
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            drawn += "$text ${paint.color}"
        }
    }

    /** Rebuilt by the system (after a rotation, say), the detail screen still shows the tapped day. */
    @Test
    fun weatherDetailKeepsItsDaysWhenRecreated() {
        val data = saved(101010100L)
        val extras = cityExtras(data).apply { putInt("index", 2) }
        val controller = Robolectric.buildActivity(WeatherDetailActivity::class.java, Intent().putExtras(extras)).setup()
        try {
            // recreate destroys the activity and builds a new one from the same intent and saved
            // state, as the system does on a rotation.
            controller.recreate()
            shadowOf(Looper.getMainLooper()).idle()
            val pager = controller.get().findViewById<ViewPager>(R.id.dayPager)!!
            assertEquals(2, pager.currentItem)
            val day = data.future!![2]
            // The pager keeps neighbouring pages as children, so the tapped day's text need only
            // be among them.
            val shown = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<TextView>(R.id.temperatureText)!!.text.toString() }
            assertTrue("${day.tempheight}/${day.templow}°" in shown)
        } finally {
            controller.pause().stop().destroy()
        }
    }
}
