/*
 * Maps the device's reported Build.BRAND to one of a fixed set of lowercase vendor keys, so
 * callers can branch on a stable identifier. The private BRAND_ fields hold the spellings to
 * match, and the public VENDOR_ constants are the values handed back. The vendor getter compares
 * the brand against each spelling in turn, ignoring case, and returns the first match. HONOR and
 * Huawei both fold into the same key.
 */
package app.brand

import android.os.Build
import java.util.Locale

/**
 * 功能：获取手机品牌
 */
object BrandVendor {

    /**
     * Case in these spellings does not matter, because both sides are lowercased before comparing.
     */
    private val BRAND_XIAOMI = "xiaomi"
    private val BRAND_HUAWEI = "Huawei"
    /**
     * HONOR maps to VENDOR_HUAWEI below, so callers get "huawei" for both brands and cannot tell
     * them apart.
     */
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

    /**
     * These are the returned keys, all lowercase; VENDOR_LE_MOBILE is spelled "le_mobile", unlike
     * its brand spelling "LeMobile".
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
     * Recomputed on every read with no caching, so Build.BRAND is lowercased and checked against
     * each brand again each time.
     */
    val vendor: String
        get() {
            // The Locale.ROOT result is lowercased again with the default locale in each
            // comparison. For example, BRAND "HONOR" becomes "honor", skips the xiaomi check, then
            // equals lowercased BRAND_HONOR, so "huawei" is returned.
            val brand = Build.BRAND.lowercase(Locale.ROOT)
            if (brand.lowercase(Locale.getDefault()) == BRAND_XIAOMI.lowercase(Locale.getDefault())) {
                return VENDOR_XIAOMI
            } else if (brand.lowercase(Locale.getDefault()) == BRAND_HUAWEI.lowercase(Locale.getDefault())
                || brand.lowercase(Locale.getDefault()) == BRAND_HONOR.lowercase(Locale.getDefault())
            ) {
                return VENDOR_HUAWEI
            } else if (brand.lowercase(Locale.getDefault()) == BRAND_MEIZU.lowercase(Locale.getDefault())) {
                return VENDOR_MEIZU
            } else if (brand.lowercase(Locale.getDefault()) == BRAND_SONY.lowercase(Locale.getDefault())) {
                return VENDOR_SONY
            } else if (brand.lowercase(Locale.getDefault()) == BRAND_SAMSUNG.lowercase(Locale.getDefault())) {
                return VENDOR_SAMSUNG
            } else if (brand.lowercase(Locale.getDefault()) == BRAND_LG.lowercase(Locale.getDefault())) {
                return VENDOR_LG
            } else if (brand.lowercase(Locale.getDefault()) == BRAND_HTC.lowercase(Locale.getDefault())) {
                return VENDOR_HTC
            } else if (brand.lowercase(Locale.getDefault()) == BRAND_NOVA.lowercase(Locale.getDefault())) {
                return VENDOR_NOVA
            } else if (brand.lowercase(Locale.getDefault()) == BRAND_OPPO.lowercase(Locale.getDefault())) {
                return VENDOR_OPPO
            } else if (brand.lowercase(Locale.getDefault()) == BRAND_VIVO.lowercase(Locale.getDefault())) {
                return VENDOR_VIVO
            } else if (brand.lowercase(Locale.getDefault()) == BRAND_LEMOBILE.lowercase(Locale.getDefault())) {
                return VENDOR_LE_MOBILE
            } else if (brand.lowercase(Locale.getDefault()) == BRAND_LENOVO.lowercase(Locale.getDefault())) {
                return VENDOR_LENOVO

            }
            // Any brand not listed, including an empty one, falls through to this literal, which
            // is not one of the VENDOR_ constants.
            return "unknow"
        }
}
