/*
 * Reads calendar fields from epoch milliseconds and compares two instants by calendar day, all in
 * the device's default time zone; each call builds its own Calendar or formatter, so no state is
 * shared.
 */
package com.calsavik.sharkweather.ad

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {



    fun getMonth(time: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.time = Date(time)
        // Calendar months count from zero, so adding one gives January as 1.
        return calendar[Calendar.MONTH] + 1
    }

    fun getYear(time: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.time = Date(time)
        return calendar[Calendar.YEAR]
    }

    fun getDayOfMonth(time: Long): Int {
        val calendar = Calendar.getInstance()
        calendar.time = Date(time)
        return calendar[Calendar.DAY_OF_MONTH]
    }

    fun isSameDay(time: Long?, time1: Long): Boolean {
        // A null first argument means the current time.
        val d = time ?: System.currentTimeMillis()
        // Both instants become yyyyMMdd strings, so any two times on one local day match; the !!
        // throws if formatting failed.
        val d1 = formatDate(d, "yyyyMMdd")!!
        val d2 = formatDate(time1, "yyyyMMdd")!!
        return d1 == d2
    }

    private fun formatDate(time: Long, pattern: String): String? {
        return try {
            val sdf = SimpleDateFormat(pattern, Locale.ENGLISH)
            sdf.timeZone = TimeZone.getDefault()
            sdf.format(time)
        } catch (e: Exception) {
            null
        }
    }
}
