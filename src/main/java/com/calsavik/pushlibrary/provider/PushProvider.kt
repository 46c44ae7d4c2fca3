/*
 * Starts one vendor push service when the app process starts, using this content provider's
 * onCreate as the startup hook. For the "oppo" vendor it goes straight to the Heytap SDK. For
 * other vendors it scans the installed packages and starts Huawei, Xiaomi or vivo push only when
 * that vendor's service package is installed and BrandVendor.vendor matches. Keys and secrets come
 * from the app's manifest meta-data through the two helper methods. The provider serves no data:
 * the query, getType and insert methods return null, and update and delete return -1.
 */
package com.calsavik.pushlibrary.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.util.Log

import com.heytap.msp.push.HeytapPushManager

import com.vivo.push.PushClient
import com.calsavik.pushlibrary.PushManager
import app.brand.BrandVendor

class PushProvider : ContentProvider() {
    private val huaweiPackage = "com.huawei.hwid"
    private val xiaomiPackage = "com.xiaomi.xmsf"
    private var vivoPackage = "com.vivo.pushservice"

    /**
     * Any exception, such as a missing meta-data bundle, gives null, and so does a key that is
     * absent or not stored as a string.
     */
    fun getMetaData(context: Context, key: String): String? {
        return try {
            val appInfo =
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            appInfo.metaData.getString(key)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Bundle.getInt gives 0 for an absent key, so null comes only from a thrown exception.
     */
    fun getMetaDataInt(context: Context, key: String): Int? {
        return try {
            val appInfo =
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val bundle = appInfo.metaData
            bundle.getInt(key)
        } catch (e: Exception) {
            null
        }
    }

    override fun onCreate(): Boolean {
        val context = this.context
        if (context != null) {

            if (BrandVendor.vendor == "oppo") {
                HeytapPushManager.init(context, true)
                if (HeytapPushManager.isSupportPush() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // meta-data values carry the vendor name as a prefix so they are read as strings
                    val key = getMetaData(context, "oppo_key")?.replace("oppo", "")
                    val secret = getMetaData(context, "oppo_secret")?.replace("oppo", "")
                    // replace removes every occurrence of "oppo", not only a leading one, so
                    // "oppo123" becomes "123".
                    if (!key.isNullOrBlank() && !secret.isNullOrBlank()) {
                        PushManager.initOppoPush(context, key, secret)
                    }
                }
            } else {
                val packageInfoList =
                    context.packageManager.getInstalledPackages(0)
                // The return statements leave onCreate itself, not only this lambda, so the first
                // package that matches both its name and the vendor ends the scan.
                packageInfoList.forEach {
                    if (it.packageName == huaweiPackage && BrandVendor.vendor == "huawei") {
                        PushManager.initHuaweiPush(context)
                        return false
                    } else if (it.packageName == xiaomiPackage && BrandVendor.vendor == "xiaomi") {
                        // For example, "xiaomi42" becomes "42".
                        val key = getMetaData(context, "XIAO_MI_ID")?.replace("xiaomi", "")
                        val secret = getMetaData(context, "XIAO_MI_KEY")?.replace("xiaomi", "")
                        if (!key.isNullOrBlank() && !secret.isNullOrBlank()) {
                            PushManager.initXiaomiPush(context, key, secret)
                        }
                        return false
                    } else if (it.packageName == vivoPackage && BrandVendor.vendor == "vivo") {
                        val pushClient = PushClient.getInstance(context)
                        // vivo push is started only when the SDK reports support and the device
                        // runs Android M or later.
                        if (pushClient.isSupport && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            val key = getMetaData(context, "com.vivo.push.api_key")
                            // The app_id is read as an int and then turned into text, so 10345
                            // becomes "10345".
                            val secret = getMetaDataInt(context, "com.vivo.push.app_id")?.toString()
                            if (!key.isNullOrBlank() && !secret.isNullOrBlank()) {
                                PushManager.initVivoPush(context, key, secret)
                            }
                        }
                        return false
                    }
                }
            }
        }else{
            // Without a context no vendor SDK can be started.
            Log.e("push","init error")
        }
        // Every path through onCreate returns false.
        return false
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = -1

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = -1

}
