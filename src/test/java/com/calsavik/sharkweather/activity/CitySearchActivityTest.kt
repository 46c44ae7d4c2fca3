/*
 * Opens CitySearchActivity directly with 北京 saved and types 深. It checks the first result, taps
 * it, and expects the pick to be saved after 北京, WeatherActivity to be started and the search
 * screen to finish. The controller is torn down in finally.
 */
package com.calsavik.sharkweather.activity

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.manager.SpManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CitySearchActivityTest {

    /** Nothing starts this screen; started, it searches, saves the pick and opens the weather screen. */
    @Test
    fun aCityFoundAndPickedIsSavedAfterTheOthers() {
        SpManager.insertOrUpdateData(LocalCityWeatherData(101010100L, "北京"))
        val controller = Robolectric.buildActivity(CitySearchActivity::class.java).setup()
        try {
            val activity = controller.get()
            activity.findViewById<EditText>(R.id.searchEditText)!!.setText("深")
            // Idling lets the results bind to the list before its first child is read.
            shadowOf(Looper.getMainLooper()).idle()
            val row = activity.findViewById<RecyclerView>(R.id.commonList)!!.getChildAt(0)
            assertEquals("深圳 , 广东", row.findViewById<TextView>(R.id.text)!!.text.toString())

            row.performClick()
            // The earlier city keeps first place, and the new code 101280601 is appended after it.
            assertEquals(listOf(101010100L, 101280601L), SpManager.getLocalCityWeatherData().map { it.citycode })
            assertEquals(WeatherActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertTrue(activity.isFinishing)
        } finally {
            controller.pause().stop().destroy()
        }
    }
}
