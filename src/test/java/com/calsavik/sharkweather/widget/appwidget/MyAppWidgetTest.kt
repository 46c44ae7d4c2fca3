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
import org.junit.Assert.assertEquals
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

    /** The system's widget service: views sent for a provider reach each of its widgets on the host's thread. */
    @Implements(AppWidgetManager::class)
    class WidgetHost : ShadowAppWidgetManager() {
        @Implementation
        fun updateAppWidget(provider: ComponentName, views: RemoteViews) {
            val sent = RemoteViews(views)
            Handler(Looper.getMainLooper()).post { updateAppWidget(getAppWidgetIds(provider), sent) }
        }
    }

    @Before
    fun startServer() = StandIn.start()

    @Test
    fun updateFillsTheWidgetWithTheSavedCitysWeatherAndRefreshFetchesAgain() {
        SpManager.insertOrUpdateData(LocalCityWeatherData(101280101L, "广州"))
        val app = RuntimeEnvironment.getApplication()
        val provider = ComponentName(app, MyAppWidget::class.java)
        val widgets = Shadow.extract<ShadowAppWidgetManager>(AppWidgetManager.getInstance(app))
        widgets.bindAppWidgetId(7, provider)
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(7)))
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedService
        assertEquals(MyWidgetService::class.java.name, started.component!!.className)
        Robolectric.buildService(MyWidgetService::class.java, started).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val text = { id: Int -> widgets.getViewFor(7)?.findViewById<TextView>(id)?.text?.toString() ?: "" }
        StandIn.awaitMain { text(R.id.temp).isNotEmpty() }
        val saved = SpManager.getLocalCityWeatherData()[0]
        assertEquals(DisplayUtils.formatText(saved.now!!.temp) + "°", text(R.id.temp))
        assertEquals(DisplayUtils.formatText(saved.now!!.climate), text(R.id.weather))
        assertEquals("广州", text(R.id.locationName))
        // the recent days' list, as the home screen's adapter reads it from the widget's list service
        val days = Robolectric.buildService(RemoteViewServiceImp::class.java).create().get()
            .onGetViewFactory(Intent()).apply { onCreate(); onDataSetChanged() }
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
        widgets.getViewFor(7)!!.findViewById<TextView>(R.id.temp)!!.text = ""
        widgets.getViewFor(7)!!.findViewById<View>(R.id.refresh)!!.performClick()
        val spinning = { Thread.getAllStackTraces().values.any { t -> t.any { it.className.substringBefore('$') == MyAppWidget::class.java.name } } }
        StandIn.awaitMain { text(R.id.temp).isNotEmpty() && !spinning() }
        assertEquals(DisplayUtils.formatText(SpManager.getLocalCityWeatherData()[0].now!!.temp) + "°", text(R.id.temp))
    }
}
