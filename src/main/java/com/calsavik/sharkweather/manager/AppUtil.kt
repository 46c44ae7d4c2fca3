/*
 * Stateless helpers that read the application context from SharkApp. They report network type and
 * SIM operator as small integer codes, check whether a package is installed, and build a share
 * image by drawing a screenshot onto a taller bitmap and filling the extra band with a climate
 * colour and the app name.
 */
package com.calsavik.sharkweather.manager

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.util.DisplayUtils

/**
 * Device facts the news request reports, installed-app checks and the share card.
 */
object AppUtil {

    /** 0 no network, 1 wifi, 2 mobile, 3 other. */
    @Suppress("DEPRECATION")
    fun getNetworkType(): Int {
        val manager = SharkApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = manager?.activeNetworkInfo
        // A null manager and no active connection both give 0, so callers cannot tell the two
        // apart.
        return when {
            info == null || !info.isConnected -> 0
            info.type == ConnectivityManager.TYPE_WIFI -> 1
            info.type == ConnectivityManager.TYPE_MOBILE -> 2
            else -> 3
        }
    }

    /** From the SIM's MCC+MNC: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other or none. */
    fun getSimOperatorType(): Int {
        val manager = SharkApp.instance.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // simOperator is the MCC+MNC string. A missing manager gives null and a missing SIM gives
        // an empty string, and both fall to 0.
        return when (manager?.simOperator) {
            "46000", "46002", "46004", "46007", "46008" -> 1
            "46001", "46006", "46009" -> 2
            "46003", "46005", "46011" -> 3
            else -> 0
        }
    }

    fun isPackageInstalled(packageName: String): Boolean = try {
        // Flags 0 asks only whether the package exists; the thrown exception is the not-installed
        // answer.
        SharkApp.instance.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Background of the share card's band for a (plain) climate text. */
    private fun cardColor(climate: String): Int = Color.parseColor(
        when {
            // Order decides mixed texts: a text containing both 雪 and 雨 gets the snow colour
            // because 雪 is tested first.
            climate.contains("雪") -> "#6A8CAF"
            climate.contains("雨") -> "#3F5F8A"
            climate.contains("雾") || climate.contains("霾") || climate.contains("沙") || climate.contains("尘") -> "#7A7468"
            climate.contains("云") || climate.contains("阴") -> "#5C7490"
            else -> "#2F7FC8"
        }
    )

    /** The screenshot above a band in the climate's colour that names the app. */
    fun drawShareCard(screenshot: Bitmap, climate: String): Bitmap? {
        val context = SharkApp.instance
        val band = DisplayUtils.dp2px(context, 56)
        val card = Bitmap.createBitmap(screenshot.width, screenshot.height + band, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(card)
        canvas.drawBitmap(screenshot, 0f, 0f, null)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = cardColor(climate)
        canvas.drawRect(0f, screenshot.height.toFloat(), card.width.toFloat(), card.height.toFloat(), paint)
        paint.color = Color.WHITE
        paint.textSize = DisplayUtils.sp2px(context, 16f)
        paint.textAlign = Paint.Align.CENTER
        // Centres the text vertically in the band. With a 1000 px screenshot, a 168 px band,
        // ascent -45 and descent 12, the baseline is 1000 + 84 - (-33 / 2) = 1100.5.
        val baseline = screenshot.height + band / 2f - (paint.descent() + paint.ascent()) / 2
        canvas.drawText(context.getString(R.string.app_name), card.width / 2f, baseline, paint)
        return card
    }
}
