/*
 * Binds six days of air quality to AirForcecat5Adapter inside a RecyclerView attached to an
 * activity, then reads the level text of each row that was built. The AQI values straddle band
 * edges, so the expected list checks both the band labels and the five-row cap.
 */
package com.calsavik.sharkweather.adapter

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.data.AirDailyData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AirForcecat5AdapterTest {

    @Test
    fun eachDayShowsTheQualityOfItsAqiBandAndAtMostFiveDaysShow() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        // 49 and 50 fall in different bands, and so do 149 and 150. The sixth day, 20, lies past
        // the five rows the adapter shows, so only five labels are expected.
        val aqis = listOf("49", "50", "149", "150", "300", "20")
        list.adapter = AirForcecat5Adapter(activity, aqis.mapIndexed { i, aqi -> AirDailyData("2024-05-0${i + 1}", aqi) }.toMutableList())
        shadowOf(Looper.getMainLooper()).idle()

        // itemCount is already capped at five here, so iterating up to it visits every row.
        // Attaching the list and idling the looper ensures each view holder exists.
        val levels = (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.levelText)!!.text.toString()
        }
        assertEquals(listOf("优", "良", "轻度污染", "中度污染", "严重污染"), levels)
    }
}
