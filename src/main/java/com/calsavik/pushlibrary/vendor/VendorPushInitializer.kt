/*
 * Reads BrandVendor.vendor and starts the matching push service through PushManager, using
 * credentials read from the app's manifest meta-data. One vendor value takes a direct path: it
 * initialises its SDK and checks for support before reading its keys. The other values scan the
 * installed packages for the vendor's service package. getMetaString and getMetaInt are the shared
 * manifest lookups used by the credential branches.
 */
package com.calsavik.pushlibrary.vendor

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.vivo.push.PushClient
import app.brand.BrandVendor
import com.calsavik.pushlibrary.PushManager
import com.heytap.msp.push.HeytapPushManager

/**
 * Starts at most one vendor push SDK, chosen by BrandVendor.vendor.
 */
object VendorPushInitializer {
    /**
     * Each package name counts only together with its matching vendor string in the loop below.
     */
    private var huaweiPackage = "com.huawei.hwid"
    private var xiaomiPackage = "com.xiaomi.xmsf"
    private var vivoPackage = "com.vivo.pushservice"

    fun initVendorPush(context: Application) {
        if (BrandVendor.vendor == "oppo") {
            HeytapPushManager.init(context, true)
            if (HeytapPushManager.isSupportPush() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val oppoAppKey = getMetaString(context, "oppo_key")
                val oppoAppSecret = getMetaString(context, "oppo_secret")
                // Every occurrence of the literal vendor word is removed from both values before
                // the blank check, and again before they are passed on. For example, a stored
                // "oppo123" becomes "123", while a value that is only that word becomes blank and
                // skips initialisation.
                if (!oppoAppKey?.replace("oppo", "").isNullOrBlank() && !oppoAppSecret?.replace("oppo", "").isNullOrBlank()) {
                    PushManager.initOppoPush(context, oppoAppKey!!.replace("oppo", ""), oppoAppSecret!!.replace("oppo", ""))
                }
            }
        } else {
            val packageManager = context.packageManager
            // The matching branch breaks out of the loop even when its credentials are missing or
            // its SDK reports no support. So no further packages are examined after the first
            // match for the current vendor.
            val packageInfos = packageManager.getInstalledPackages(0)
            for (packageInfo in packageInfos) {
                if (packageInfo.packageName == huaweiPackage && BrandVendor.vendor == "huawei") {
                    PushManager.initHuaweiPush(context)
                    break
                } else if (packageInfo.packageName == xiaomiPackage && BrandVendor.vendor == "xiaomi") {

                    val xmAppId = getMetaString(context, "XIAO_MI_ID")?.replace("xiaomi", "")
                    val xmAppKey = getMetaString(context, "XIAO_MI_KEY")?.replace("xiaomi", "")

                    if (!xmAppId.isNullOrBlank() && !xmAppKey.isNullOrBlank()) {
                        PushManager.initXiaomiPush(context, xmAppId, xmAppKey)
                    }
                    break
                } else if (packageInfo.packageName == vivoPackage && BrandVendor.vendor == "vivo") {
                    val mVivoPushClient = PushClient.getInstance(context)
                    // Credentials are read only when the client reports support and the device
                    // runs API 23 (M) or later. Otherwise the branch breaks without initialising.
                    if (mVivoPushClient.isSupport() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        // The app id is read as an integer meta-data entry and turned into a
                        // String before the blank check. initVivoPush receives the key first, then
                        // the id.
                        val mVivoAppId = getMetaInt(context, "com.vivo.push.app_id")?.toString()
                        val mVivoAppKey = getMetaString(context, "com.vivo.push.api_key")

                        if (!mVivoAppId.isNullOrBlank() && !mVivoAppKey.isNullOrBlank()) {
                            PushManager.initVivoPush(context, mVivoAppKey, mVivoAppId)
                        }

                    }
                    break
                }
            }
        }
    }

    /**
     * Both lookups swallow any exception and return null in that case. This covers a missing
     * package entry, or an application with no meta-data bundle.
     */
    fun getMetaString(context: Context, key: String): String? {
        var str: String? = null
        try {
            str = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.getString(key)
        } catch (e: Exception) {

        }
        return str
    }

    fun getMetaInt(context: Context, key: String): Int? {
        var value: Int? = null
        try {
            value = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.getInt(key)
        } catch (e: Exception) {

        }
        return value
    }
}
