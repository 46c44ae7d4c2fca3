/*
 * Holds stateless helpers for the screens: density conversions, handling of server text fields,
 * drawable lookup by name, date and time checks against the device clock, and wrappers for
 * network, permissions, keyboard and store calls. Every server-text function ends in formatText,
 * so its result for null or unreadable input applies to all of them. The time helpers turn "HH:mm"
 * into minutes of the day through the private minutes function. The date helpers compare against
 * "yyyy-MM-dd" strings built from the current Calendar. The top-level functions at the end forward
 * to this object for callers that use the shorter forms.
 */
package com.calsavik.sharkweather.util

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.calsavik.adlib.net.getEncryptedString
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Sizes, server text, resources by name, dates and times, and system helpers for the screens.
 * The text formatters decode the server's encoded fields through getEncryptedString.
 */
object DisplayUtils {

    // ---- sizes ----
    fun dp2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Returns unrounded pixels: 1.3dp at density 1.5 gives 1.95. dp2pxFloat then adds 0.5 and
     * truncates, which gives 2.
     */
    fun dp2px(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    /**
     * The Int dp2px above rounds the same way, by adding 0.5 before truncating.
     */
    fun dp2pxFloat(context: Context, dp: Float): Int = (dp2px(context, dp) + 0.5f).toInt()

    /**
     * The sp unit also follows the user's font size setting, unlike dp.
     */
    fun sp2px(context: Context, sp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getStatusBarHeight(activity: Activity): Int {
        // The height comes from the platform's "status_bar_height" dimension. getIdentifier
        // returns 0 when that dimension does not exist, and this then returns 0.
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }

    // ---- server text ----
    fun formatText(text: String?): String? = getEncryptedString(text)

    /**
     * These named forms all return formatText of their argument as it is; they differ only in name
     * at the call site.
     */
    fun formatName(name: String?): String? = formatText(name)

    fun formatCityName(name: String?): String? = formatText(name)

    fun parseCityName(name: String?): String? = formatText(name)

    fun formatClimate(climate: String?): String? = formatText(climate)

    fun formatWeatherText(text: String?): String? = formatText(text)

    fun toDisplayText(text: String?): String? = formatText(text)

    /** The temperature number only; callers add the "°". */
    fun formatTemp(temp: String?): String? = formatText(temp)

    /** The AQI number as text; callers parse it. */
    fun formatAqi(aqi: String?): String? = formatText(aqi)

    fun aqiToString(aqi: String?): String? = formatText(aqi)

    fun nameToString(name: String?): String? = formatText(name)

    fun scaleToString(scale: String?): String? = formatText(scale)

    /** The day code; callers prefix "weather_" to name the drawable. */
    fun weatherIconName(dayCode: String?): String? = formatText(dayCode)

    /**
     * The "color" the rain and alert screens take for their share card: the plain climate text,
     * as those screens derive it themselves from now.climate (AppUtil.drawShareCard picks the
     * colour from it).
     */
    fun climateColor(climate: String?): String = formatText(climate) ?: ""

    /** With decode true, the plain url of an encoded server url; "" for null. */
    fun convertUrl(url: String?, decode: Boolean): String = (if (decode) formatText(url) else url) ?: ""

    // ---- resources by name ----
    fun getResId(context: Context, name: String): Int =
        context.resources.getIdentifier(name, "drawable", context.packageName)

    /**
     * The order is part of the contract: index i selects icon_wind_dir_(i+1), so reordering would
     * change every wind icon.
     */
    private val DIRECTIONS = arrayOf("北", "东北", "东", "东南", "南", "西南", "西", "西北")

    /** 0..7 for 北, 东北, 东, 东南, 南, 西南, 西, 西北 in a (decoded) wind direction; -1 if none. */
    fun directionToIndex(direction: String?): Int {
        val text = formatText(direction) ?: return -1
        // The longest match wins. "东北风" contains 北 (0), 东北 (1) and 东 (2), and 东北 is the longest,
        // so it gives 1. Among equal lengths, maxByOrNull keeps the first.
        return DIRECTIONS.withIndex().filter { text.contains(it.value) }.maxByOrNull { it.value.length }?.index ?: -1
    }

    /** The drawable "icon_wind_dir_<index + 1>": icon_wind_dir_0 for no direction (-1). */
    fun directionDrawableRes(context: Context, index: Int): Int = getResId(context, "icon_wind_dir_${index + 1}")

    /**
     * Example: "西南风" gives index 5 and the drawable icon_wind_dir_6.
     */
    fun getWindIconRes(context: Context, wind: String?): Int =
        directionDrawableRes(context, directionToIndex(wind))

    // ---- dates ("yyyy-MM-dd") and times ("HH:mm"); the first argument is the caller, unused ----
    private fun dayString(offset: Int): String {
        // Offsets are added as calendar days, so the result rolls over correctly at month and year
        // ends.
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, offset)
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.time)
    }

    /**
     * The trimmed text must match exactly, so null or any other date format gives false.
     */
    fun isYesterday(caller: Any?, date: String?): Boolean = date?.trim() == dayString(-1)

    fun isToday(caller: Any?, date: String?): Boolean = date?.trim() == dayString(0)

    fun isTomorrow(caller: Any?, date: String?): Boolean = date?.trim() == dayString(1)

    /** The weekday of a "yyyy-MM-dd" date, e.g. "周三"; "" if it does not parse. */
    fun formatDate(date: String?): String = try {
        // Weekday names use the CHINA locale's short form. A null date is parsed as "", which
        // throws ParseException and returns "".
        SimpleDateFormat("EEE", Locale.CHINA).format(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date ?: "")!!)
    } catch (e: ParseException) {
        ""
    }

    private fun minutes(time: String?): Int? {
        // Only the first two colon-separated parts are used, so "07:30:15" gives 450. A part that
        // is not a number gives null.
        val parts = time?.trim()?.split(":") ?: return null
        if (parts.size < 2) return null
        val h = parts[0].toIntOrNull() ?: return null
        val m = parts[1].toIntOrNull() ?: return null
        return h * 60 + m
    }

    /**
     * Whether now lies in [start, end) of the day; a range past midnight (start after end) wraps.
     * A missing or unreadable bound counts as 06:00 (start) or 18:00 (end).
     */
    fun isInTimeRange(caller: Any?, start: String?, end: String?): Boolean {
        val calendar = Calendar.getInstance()
        // Now is counted in minutes since midnight: 14:05 is 845.
        val now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        val from = minutes(start) ?: 6 * 60
        val to = minutes(end) ?: 18 * 60
        // For 22:00 to 06:00, from is 1320 and to is 360. Because from > to the range wraps, so
        // 23:00 (1380) and 02:00 (120) are inside and 12:00 is not. Equal bounds give an empty
        // range.
        return if (from <= to) now in from until to else now >= from || now < to
    }

    /**
     * Sunrise and sunset serve only as the range bounds, so missing values make daytime 06:00 to
     * 18:00.
     */
    fun isDaytime(caller: Any?, sunrise: String?, sunset: String?): Boolean = isInTimeRange(caller, sunrise, sunset)

    /** Whether an hourly item's name ("HH:mm") is the current hour. */
    fun isNowText(caller: Any?, name: String?): Boolean =
        minutes(name)?.div(60) == Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

    // ---- network ----
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // No connectivity service and no active network both give false.
        return manager?.activeNetworkInfo?.isConnected == true
    }

    // ---- permissions ----
    /** Storage, which the weather video cache needs. */
    fun hasPermissions(context: Context): Boolean =
        hasPermissions(context, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))

    /**
     * An empty array gives true, because all() holds for no elements.
     */
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * Despite its name, this overload can show the permission prompt through requestPermissions.
     */
    fun hasPermissions(activity: Activity, permissions: Array<String>, requestCode: Int, showDialog: Boolean): Boolean =
        requestPermissions(activity, permissions, requestCode, showDialog)

    /** True if all are granted; otherwise asks for them (when showDialog) and returns false. */
    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int, showDialog: Boolean = true): Boolean {
        if (hasPermissions(activity, permissions)) return true
        // The user's answer to the prompt arrives later in the activity's permission callback
        // under requestCode, not in this return value. With showDialog false the call only reports
        // what is missing.
        if (showDialog) ActivityCompat.requestPermissions(activity, permissions, requestCode)
        return false
    }

    // ---- keyboard ----
    fun showKeyboard(view: View?) {
        if (view == null) return
        // The view takes focus first so that it can receive the soft input.
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(view: View?) {
        if (view == null) return
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    // ---- app ----
    fun openMarket(context: Context) {
        // If no app handles the store intent, ActivityNotFoundException is caught and the call
        // does nothing.
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * Reads the app's own package info; a null versionName becomes "".
     */
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
}

// ---- top-level forms the callers use ----
fun String?.toDisplayText(): String? = DisplayUtils.toDisplayText(this)

/**
 * Unlike toDisplayText above, this form needs a non-null receiver.
 */
fun String.decryptUrl(): String? = DisplayUtils.formatText(this)

fun isNetworkAvailable(context: Context): Boolean = DisplayUtils.isNetworkAvailable(context)

/**
 * Rounds the same way as DisplayUtils.dp2px for Int.
 */
fun dp(context: Context, dp: Int): Int = DisplayUtils.dp2px(context, dp)

fun screenWidth(context: Context): Int = DisplayUtils.getScreenWidth(context)

fun screenHeight(context: Context): Int = DisplayUtils.getScreenHeight(context)
