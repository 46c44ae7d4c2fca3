/*
 * Reads the running app's own label, icon, package name and version through PackageManager. Each
 * method is synchronized on the object. Every method but getAppIcon catches any exception, prints
 * it and returns null or 0; getAppIcon catches only NameNotFoundException.
 */
package com.calsavik.adhouse.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

object AppInfoUtils {
    /**
     * 获取APP程序名称
     */
    @Synchronized
    fun getAppName(context: Context): String? {
        var appName: String? = null
        try {
            val pm = context.packageManager
            val packageName = context.packageName
            val packInfo = pm.getPackageInfo(packageName, 0)
            // labelRes is 0 when the label is given as a literal string rather than a resource;
            // getString(0) then throws, the exception is caught, and the name comes back null.
            appName = packInfo.applicationInfo.labelRes.let {
                resId ->
                context.resources.getString(resId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return appName
    }

    //获取app logo图片
    @Synchronized
    fun getAppIcon(context: Context): Bitmap? {
        var pm: PackageManager? = null
        var applicationInfo: ApplicationInfo? = null
        try {
            // Uses the application context's PackageManager; if getApplicationInfo throws
            // NameNotFoundException, pm is already set but applicationInfo stays null.
            pm = context.applicationContext.packageManager
            applicationInfo =
                pm.getApplicationInfo(context.packageName, 0)
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        val applicationIcon = pm!!.getApplicationIcon(applicationInfo)
        // Only a BitmapDrawable icon has a bitmap to hand back; any other drawable type (an
        // adaptive or vector icon) gives null.
        return (applicationIcon as? BitmapDrawable)?.bitmap
    }

    /**
     * 获取APP程序包名
     */
    @Synchronized
    fun getPackageName(context: Context): String? {
        var packageName: String? = null
        try {
            val pm = context.packageManager
            val packageNameHolder = context.packageName
            val packInfo = pm.getPackageInfo(packageNameHolder, 0)
            // The package is looked up by its own name, so a success returns the same string as
            // context.packageName.
            packageName = packInfo.packageName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return packageName
    }

    /**
     * 获取APP程序版本号
     */
    @Synchronized
    fun getVersionCode(context: Context): Int {
        var versionCode = 0
        try {
            val pm = context.packageManager
            val packageName = context.packageName
            val packInfo = pm.getPackageInfo(packageName, 0)
            // A failed lookup leaves 0, which callers can't tell apart from a real version code of
            // 0.
            versionCode = packInfo.versionCode
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return versionCode
    }

    /**
     * 获取APP程序版本名
     */
    @Synchronized
    fun getVersionName(context: Context): String? {
        var versionName: String? = null
        try {
            val pm = context.packageManager
            val packageName = context.packageName
            val packInfo = pm.getPackageInfo(packageName, 0)
            // versionName can itself be null when none is declared, so null doesn't always mean
            // the lookup failed.
            versionName = packInfo.versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return versionName
    }
}
