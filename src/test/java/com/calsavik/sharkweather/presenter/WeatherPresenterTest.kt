package com.calsavik.sharkweather.presenter

import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.net.StandIn
import com.calsavik.sharkweather.util.DisplayUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class WeatherPresenterTest {
    private val results = mutableListOf<LocalCityWeatherData>()
    private val failures = mutableListOf<String>()
    private val view = object : WeatherContract.View {
        override fun getWeatherStart(data: LocalCityWeatherData) {}
        override fun getWeatherSuccess(data: LocalCityWeatherData, isCompound: Boolean) {
            results.add(data)
        }

        override fun getWeatherFail(data: LocalCityWeatherData, status: String, msg: String) {
            failures.add(status)
        }
    }

    @Before
    fun startServer() = StandIn.start()

    @Test
    fun cityCodeBringsThatCitysWeatherToTheView() {
        SpManager.insertOrUpdateData(LocalCityWeatherData(101280101L, "广州"))
        SpManager.insertOrUpdateData(LocalCityWeatherData(101010100L, "北京"))
        val presenter = WeatherPresenter(view)
        presenter.getWeatherByCityCode("101280101")
        StandIn.awaitMain { results.size == 1 }
        presenter.getWeatherByCityCode("101010100")
        StandIn.awaitMain { results.size == 2 }

        val (guangzhou, beijing) = results
        assertEquals(101280101L, guangzhou.citycode)
        assertEquals("广州", DisplayUtils.formatText(guangzhou.city))
        assertEquals("北京", DisplayUtils.formatText(beijing.city))
        assertEquals(LocalDate.now().toString(), DisplayUtils.formatText(guangzhou.future!![0].date))
        assertEquals(15, guangzhou.future!!.size)
        assertTrue(guangzhou.hour!!.items.isNotEmpty())
        assertNotEquals(guangzhou.future!!.map { it.tempheight }, beijing.future!!.map { it.tempheight })
        assertTrue(failures.isEmpty())
    }

    @Test
    fun unknownCityCodeEndsInTheErrorPath() {
        SpManager.insertOrUpdateData(LocalCityWeatherData(999999999L, "无此城"))
        WeatherPresenter(view).getWeatherByCityCode("999999999")
        StandIn.awaitMain { failures.isNotEmpty() }
        assertEquals(listOf("20001"), failures)
        assertTrue(results.isEmpty())
    }
}
