/*
 * Maps the device's Build.BRAND to one of twelve fixed vendor keys, comparing without regard to
 * case by lowercasing both sides. A brand that matches none of them gives the string "unknow".
 */
package com.calsavik.pushlibrary

import android.os.Build

object BrandUtil {

    /**
     * These keys are what getVendor returns. Each is the matching brand in lower case, except that
     * huawei also stands for HONOR and le_mobile stands for LeMobile.
     */
    const val VENDOR_XIAOMI = "xiaomi"
    const val VENDOR_HUAWEI = "huawei"
    const val VENDOR_MEIZU = "meizu"
    const val VENDOR_SONY = "sony"
    const val VENDOR_SAMSUNG = "samsung"
    const val VENDOR_LG = "lg"
    const val VENDOR_HTC = "htc"
    const val VENDOR_NOVA = "nova"
    const val VENDOR_OPPO = "oppo"
    const val VENDOR_VIVO = "vivo"
    const val VENDOR_LE_MOBILE = "le_mobile"
    const val VENDOR_LENOVO = "lenovo"

    /**
     * The case of these spellings does not matter, since getVendor lowercases both sides before
     * comparing; for example, a reported brand of "Oppo" becomes "oppo" and matches BRAND_OPPO.
     */
    private val BRAND_XIAOMI = "xiaomi"
    private val BRAND_HUAWEI = "Huawei"
    private val BRAND_HONOR = "HONOR"
    private val BRAND_MEIZU = "Meizu"
    private val BRAND_SONY = "sony"
    private val BRAND_SAMSUNG = "samsung"
    private val BRAND_LG = "lg"
    private val BRAND_HTC = "htc"
    private val BRAND_NOVA = "nova"
    private val BRAND_OPPO = "OPPO"
    private val BRAND_VIVO = "vivo"
    private val BRAND_LEMOBILE = "LeMobile"
    private val BRAND_LENOVO = "lenovo"

    // Maps the device brand to its push vendor key; HONOR counts as Huawei.
    fun getVendor(): String {
        val rom = Build.BRAND.toLowerCase()
        if (rom == BRAND_XIAOMI.toLowerCase()) {
            return VENDOR_XIAOMI
        } else if (rom == BRAND_HUAWEI.toLowerCase() ||
            rom == BRAND_HONOR.toLowerCase()) {
            return VENDOR_HUAWEI
        } else if (rom == BRAND_MEIZU.toLowerCase()) {
            return VENDOR_MEIZU
        } else if (rom == BRAND_SONY.toLowerCase()) {
            return VENDOR_SONY
        } else if (rom == BRAND_SAMSUNG.toLowerCase()) {
            return VENDOR_SAMSUNG
        } else if (rom == BRAND_LG.toLowerCase()) {
            return VENDOR_LG
        } else if (rom == BRAND_HTC.toLowerCase()) {
            return VENDOR_HTC
        } else if (rom == BRAND_NOVA.toLowerCase()) {
            return VENDOR_NOVA
        } else if (rom == BRAND_OPPO.toLowerCase()) {
            return VENDOR_OPPO
        } else if (rom == BRAND_VIVO.toLowerCase()) {
            return VENDOR_VIVO
        } else if (rom == BRAND_LEMOBILE.toLowerCase()) {
            return VENDOR_LE_MOBILE
        } else if (rom == BRAND_LENOVO.toLowerCase()) {
            return VENDOR_LENOVO
        } else {
            // Callers get this literal key, never null, for any brand not listed above.
            return "unknow"
        }
    }
}
