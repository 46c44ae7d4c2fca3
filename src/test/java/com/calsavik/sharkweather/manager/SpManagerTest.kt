/*
 * Checks SpManager's saved city list and the CityChangedEvent it posts on RxBus for each insert
 * and delete. Cities are matched by city code, except the location city (code 0 or carrying a
 * location), which is kept in front and of which only one is kept. saved() reads the list back as
 * pairs of code and location.
 */
package com.calsavik.sharkweather.manager

import com.calsavik.sharkweather.RxBus
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.data.NowData
import com.calsavik.sharkweather.event.CityChangedEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpManagerTest {

    private fun saved() = SpManager.getLocalCityWeatherData().map { it.citycode to it.location }

    @Test
    fun citiesAreSavedUpdatedAndDeletedWithTheLocationCityFirst() {
        val events = mutableListOf<Pair<Boolean, Long>>()
        val d = RxBus.ofType(CityChangedEvent::class.java).subscribe { events.add(it.isDelete to it.getDataValue().citycode) }

        SpManager.insertOrUpdateData(LocalCityWeatherData(101010100L, "北京"))
        SpManager.insertOrUpdateData(LocalCityWeatherData(101020100L, "上海"))
        // the location city goes in front of the cities saved before it
        SpManager.insertOrUpdateData(LocalCityWeatherData(0L, city = "海淀", location = "39.96,116.30"))
        assertEquals(listOf(0L to "39.96,116.30", 101010100L to null, 101020100L to null), saved())

        // updates replace in place and post nothing, a new location replaces the old one
        SpManager.insertOrUpdateData(LocalCityWeatherData(101020100L, "上海", now = NowData(temp = "21")))
        // Giving Beijing a location makes it the location city. It replaces the code-0 entry in
        // front, while the plain Beijing entry stays at index 1.
        SpManager.insertOrUpdateData(LocalCityWeatherData(101010100L, "北京", location = "39.90,116.41"))
        assertEquals(listOf(101010100L to "39.90,116.41", 101010100L to null, 101020100L to null), saved())
        // Shanghai's update kept its place at index 2 and stored the new temperature.
        assertEquals("21", SpManager.getLocalCityWeatherData()[2].now?.temp)

        // Deleting code 101010100 removes the plain entry and leaves the location entry, even
        // though it has the same code.
        SpManager.deleteLocalCityData(LocalCityWeatherData(101010100L, "北京"))
        assertEquals(listOf(101010100L to "39.90,116.41", 101020100L to null), saved())
        // A location item with code 0 removes the saved location entry, even though that entry's
        // code is 101010100.
        SpManager.deleteLocalCityData(LocalCityWeatherData(0L, "", location = "0"))
        assertEquals(listOf(101020100L to null), saved())
        d.dispose()

        // The first three events are the inserts of new entries, Beijing, Shanghai and the code-0
        // location city. The two deletes follow, each carrying the code of the item passed in
        // rather than of the entry removed.
        assertEquals(listOf(false to 101010100L, false to 101020100L, false to 0L, true to 101010100L, true to 0L), events)
    }
}
