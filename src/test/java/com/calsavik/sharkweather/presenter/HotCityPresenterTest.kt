package com.calsavik.sharkweather.presenter

import com.calsavik.sharkweather.data.CityData
import com.calsavik.sharkweather.net.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HotCityPresenterTest {

    @Test
    fun hotCitiesComeBackAsCityData() {
        StandIn.start()
        var cities: List<CityData>? = null
        HotCityPresenter(object : HotCityContract.View {
            override fun getHotCityFail(status: String, msg: String) {}
            override fun getHotCityStart() {}
            override fun getHotCitySuccess(data: List<CityData>) {
                cities = data
            }
        }).loadHotCity()
        StandIn.awaitMain { cities != null }

        val first = cities!!.first()
        assertEquals(101010100L, first.citycode)
        assertEquals("北京", first.cityname)
        assertTrue(cities!!.size > 1)
        assertEquals(cities!!.size, cities!!.map { it.citycode }.toSet().size)
    }
}
