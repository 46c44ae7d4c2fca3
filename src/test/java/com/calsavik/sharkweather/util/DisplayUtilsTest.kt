/*
 * Checks DisplayUtils against Base64-encoded and plain text, and against times and days computed
 * from the current clock, so each case holds whenever the test runs. Encoded values must come back
 * decoded through formatText, decryptUrl and getEncryptedString, while plain values must come back
 * unchanged. The time and day helpers are fed strings formatted a fixed number of hours or days
 * away from now.
 */
package com.calsavik.sharkweather.util

import android.util.Base64
import com.calsavik.adlib.net.getEncryptedString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DisplayUtilsTest {

    /**
     * Kotlin's toByteArray uses UTF-8, and NO_WRAP leaves no line break in the encoded text.
     */
    private fun encode(s: String) = Base64.encodeToString(s.toByteArray(), Base64.NO_WRAP)

    @Test
    fun serverTextIsDecodedAndPlainTextPassesThrough() {
        assertEquals("东南风", DisplayUtils.formatText(encode("东南风")))
        assertEquals("https://media.example/v/1.mp4", encode("https://media.example/v/1.mp4").decryptUrl())
        assertEquals("晴", encode("晴").getEncryptedString())
        // "Rain" is itself valid Base64, so passing through can't rest on whether a text merely
        // decodes.
        for (plain in listOf("杭州", "30.25,120.16", "25", "Rain", "2021-07-27", "")) {
            assertEquals(plain, DisplayUtils.formatText(plain))
            assertEquals(plain, getEncryptedString(plain))
        }
        assertNull(null.toDisplayText())
        assertEquals(1, DisplayUtils.directionToIndex(encode("东北风")))
    }

    @Test
    fun daytimeIsBetweenSunriseAndSunset() {
        val fmt = SimpleDateFormat("HH:mm", Locale.US)
        // At 14:20, at(-1) gives "13:20" and at(1) gives "15:20", so the current time lies between
        // them.
        fun at(hours: Int) = fmt.format(Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, hours) }.time)
        assertTrue(DisplayUtils.isDaytime(this, at(-1), at(1)))
        assertFalse(DisplayUtils.isDaytime(this, at(1), at(2)))
        assertFalse(DisplayUtils.isInTimeRange(this, at(-2), at(-1)))
    }

    @Test
    fun relativeDaysMatchTheCalendar() {
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // DAY_OF_YEAR rolls over months and years, so on the last day of a year day(1) gives the
        // first day of the next.
        fun day(offset: Int) = fmt.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset) }.time)
        assertTrue(DisplayUtils.isToday(this, day(0)))
        assertTrue(DisplayUtils.isTomorrow(this, day(1)))
        assertTrue(DisplayUtils.isYesterday(this, day(-1)))
        assertFalse(DisplayUtils.isToday(this, day(1)))
        assertFalse(DisplayUtils.isTomorrow(this, null))
    }
}
