package com.calsavik.sharkweather.adapter

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.manager.SpManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CityManageAdapterTest {

    @Test
    fun deletingACityInEditModeRemovesItThroughSpManagerAndTheLocateRowStaysFirst() {
        SpManager.insertOrUpdateData(LocalCityWeatherData(101010100L, "北京"))
        SpManager.insertOrUpdateData(LocalCityWeatherData(101020100L, "上海"))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        val adapter = CityManageAdapter(activity, SpManager.getLocalCityWeatherData())
        list.adapter = adapter
        adapter.setup()
        adapter.setEditMode(true)
        shadowOf(Looper.getMainLooper()).idle()
        fun deleteBtn(row: Int) = list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.deleteBtn)!!

        // no located city is saved: the locate row comes first and cannot be deleted
        assertEquals(listOf("0" to 0L, null to 101010100L, null to 101020100L), adapter.datas.map { it.location to it.citycode })
        assertEquals(View.GONE, deleteBtn(0).visibility)

        deleteBtn(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(101020100L), SpManager.getLocalCityWeatherData().map { it.citycode })
        assertEquals(listOf("0" to 0L, null to 101020100L), adapter.datas.map { it.location to it.citycode })
    }
}
