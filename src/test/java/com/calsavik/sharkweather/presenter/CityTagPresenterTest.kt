/*
 * Sends a city tag report through CityTagPresenter to the server started by StandIn. It then waits
 * until the server has recorded the city code under the given registration id.
 */
package com.calsavik.sharkweather.presenter

import com.calsavik.sharkweather.net.StandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CityTagPresenterTest {

    @Test
    fun tagReportReachesTheServerWithTheCityCode() {
        StandIn.start()
        CityTagPresenter().reportTag("101010100", "北京", "reg-tag-test", "OPPO")
        StandIn.awaitMain { StandIn.taggedCity("reg-tag-test") != null }
        // The code is sent as a string and stored on the server as a Long.
        assertEquals(101010100L, StandIn.taggedCity("reg-tag-test"))
    }
}
