/*
 * Runs the home-screen widget end to end under Robolectric, with id 7 bound to the MyAppWidget
 * provider. WidgetHost takes over the framework's widget updates: it counts full updates in a
 * static counter that is reset before each test, and it applies copies of the views to the bound
 * widgets on the main looper. Every check must therefore first let that looper run. The tests
 * cover filling the widget from a started MyWidgetService, the day list, the tap intent and a
 * refresh; a refresh answered without weather; and how many refresh loops the service keeps.
 */
package com.calsavik.sharkweather.widget.appwidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RemoteViews
import android.widget.TextView
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.activity.SplashActivity
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.net.StandIn
import com.calsavik.sharkweather.service.MyWidgetService
import com.calsavik.sharkweather.util.DisplayUtils
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAppWidgetManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MyAppWidgetTest.WidgetHost::class])
class MyAppWidgetTest {

    /**
     * The system's widget service: views sent for a provider reach each of its widgets on the host's thread, a full
     * update in place of what the widget showed, a partial one over it.
     */
    @Implements(AppWidgetManager::class)
    class WidgetHost : ShadowAppWidgetManager() {
        /**
         * Counted at once, before anything is shown. The copy keeps the caller's later changes to
         * its views out of the posted update. Recreating views makes the update replace the
         * widget's content instead of adding to it, and getAppWidgetIds sends it to every id bound
         * to the provider.
         */
        @Implementation
        fun updateAppWidget(provider: ComponentName, views: RemoteViews) {
            fullUpdates++
            val sent = RemoteViews(views)
            Handler(Looper.getMainLooper()).post {
                setAlwaysRecreateViewsDuringUpdate(true)
                updateAppWidget(getAppWidgetIds(provider), sent)
            }
        }

        /**
         * Reapplies the copy over each widget's current view, so only what these views set
         * changes; ids with no view yet are skipped, and nothing is counted.
         */
        @Implementation
        fun partiallyUpdateAppWidget(ids: IntArray, views: RemoteViews) {
            val sent = RemoteViews(views)
            Handler(Looper.getMainLooper()).post { ids.forEach { getViewFor(it)?.let { view -> sent.reapply(view.context, view) } } }
        }

        companion object {
            var fullUpdates = 0
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val provider = ComponentName(app, MyAppWidget::class.java)
    private val widgets = Shadow.extract<ShadowAppWidgetManager>(AppWidgetManager.getInstance(app))
    /**
     * Gives "" while widget 7 has no view or lacks the TextView, so waiting for a non-empty text
     * also waits for the first update.
     */
    private val text = { id: Int -> widgets.getViewFor(7)?.findViewById<TextView>(id)?.text?.toString() ?: "" }
    /**
     * True while any thread runs code of MyAppWidget or its inner classes: MyAppWidget$1 is cut to
     * MyAppWidget and matches, while MyAppWidgetTest$spinning$1 is cut to MyAppWidgetTest and does
     * not.
     */
    private val spinning = { Thread.getAllStackTraces().values.any { t -> t.any { it.className.substringBefore('$') == MyAppWidget::class.java.name } } }

    @Before
    fun startServer() {
        StandIn.start()
        WidgetHost.fullUpdates = 0
    }

    @Test
    fun updateFillsTheWidgetWithTheSavedCitysWeatherAndRefreshFetchesAgain() {
        SpManager.insertOrUpdateData(LocalCityWeatherData(101280101L, "广州"))
        widgets.bindAppWidgetId(7, provider)
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(7)))
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedService
        assertEquals(MyWidgetService::class.java.name, started.component!!.className)
        // Robolectric only records a started service, so the test builds it from the captured
        // intent and runs onCreate and onStartCommand with start id 1.
        Robolectric.buildService(MyWidgetService::class.java, started).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        StandIn.awaitMain { text(R.id.temp).isNotEmpty() }
        // Read again after the update, the saved entry must now hold now and future data; the
        // expectations come from it rather than from fixed values.
        val saved = SpManager.getLocalCityWeatherData()[0]
        // Temperature text is the decoded value plus a degree sign: "25" becomes "25°".
        assertEquals(DisplayUtils.formatText(saved.now!!.temp) + "°", text(R.id.temp))
        assertEquals(DisplayUtils.formatText(saved.now!!.climate), text(R.id.weather))
        assertEquals("广州", text(R.id.locationName))
        // the recent days' list, as the home screen's adapter reads it from the widget's list service
        val days = Robolectric.buildService(RemoteViewServiceImp::class.java).create().get()
            .onGetViewFactory(Intent()).apply { onCreate(); onDataSetChanged() }
        // The factory is created and then told its data changed, as a widget host does before
        // reading rows; it must then give one row per saved future day.
        assertEquals(saved.future!!.size, days.count)
        val today = days.getViewAt(0).apply(app, null)
        assertEquals("今天", today.findViewById<TextView>(R.id.dayName)!!.text.toString())
        assertEquals(DisplayUtils.formatText(saved.future!![0].climate), today.findViewById<TextView>(R.id.dayClimate)!!.text.toString())
        // a tap on the widget opens the app
        widgets.getViewFor(7)!!.performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, opened.component!!.className)
        assertEquals(1, opened.getIntExtra("type", -1))

        // the stored weather is dropped and the widget emptied: its refresh button asks the server again
        SpManager.insertOrUpdateData(LocalCityWeatherData(101280101L, "广州"))
        // Emptied on the shown view, so the wait below can only end once the refresh has written
        // to the widget again.
        widgets.getViewFor(7)!!.findViewById<TextView>(R.id.temp)!!.text = ""
        widgets.getViewFor(7)!!.findViewById<View>(R.id.refresh)!!.performClick()
        // Also waits until no thread is in widget code, so the refresh has finished before the
        // stored weather is read.
        StandIn.awaitMain { text(R.id.temp).isNotEmpty() && !spinning() }
        assertEquals(DisplayUtils.formatText(SpManager.getLocalCityWeatherData()[0].now!!.temp) + "°", text(R.id.temp))
    }

    /** A refresh whose answer holds no weather ends its spin, and the widget keeps the weather it showed. */
    @Test
    fun aRefreshAnsweredWithNoWeatherStopsSpinningAndKeepsTheWidget() {
        SpManager.insertOrUpdateData(LocalCityWeatherData(101280101L, "广州"))
        widgets.bindAppWidgetId(7, provider)
        val served = StandIn.weather(101280101L)
        WidgetLoadDataHandler().getInstance().updateRemote(served)
        // Inside the block, the weather answer's data field is a string rather than an object.
        StandIn.withWeatherBody("""{"code":10000,"msg":"ok","data":"busy"}""") {
            app.sendBroadcast(Intent(app, MyAppWidget::class.java).setAction("service.refresh"))
            shadowOf(Looper.getMainLooper()).idle()
            val widget = shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<MyAppWidget>().single()
            // back to idle, it takes the next tap
            StandIn.awaitMain { widget.refreshState == 1 && !spinning() }
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, widget.refreshState)
            assertFalse(spinning())
            assertEquals(DisplayUtils.formatText(served.now!!.temp) + "°", text(R.id.temp))
        }
    }

    /** Started again (another widget update, a restart), the service keeps one refresh loop, and none once destroyed. */
    @Test
    fun theWidgetServiceKeepsOneRefreshLoopAndEndsItWhenDestroyed() {
        SpManager.insertOrUpdateData(LocalCityWeatherData(101280101L, "广州"))
        // the request runs in the refresh itself, so each refresh has updated the widget before the clock moves on
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            // One service is started twice; within the first second exactly one full update must
            // arrive, where two loops would give two.
            val service = Robolectric.buildService(MyWidgetService::class.java).create().startCommand(0, 1).startCommand(0, 2)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(1, WidgetHost.fullUpdates)
            service.destroy()
            // Ten more minutes on the clock would run any refresh still scheduled after destroy,
            // so the count must stay at one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
            assertEquals(1, WidgetHost.fullUpdates)
        } finally {
            // Restores the default io scheduler, so the trampoline does not carry over into later
            // tests.
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
    }
}
