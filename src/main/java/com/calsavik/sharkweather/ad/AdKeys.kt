/*
 * Resolves the ad unit keys and switch values used by the ad code, preferring values compiled into
 * AdConstant and falling back to values stored through SpManager. Every key property follows one
 * rule. A non-empty constant is returned as is. An empty one is replaced by the stored value only
 * when AD_SWITCH is exactly 1, and otherwise by an empty string, which callers get as the no-key
 * result. The two switch functions treat a constant of 0 as unset and then read the stored switch
 * instead. No state is kept here, and each read goes back to AdConstant and SpManager.
 */
package com.calsavik.sharkweather.ad

import com.calsavik.sharkweather.constant.AdConstant
import com.calsavik.sharkweather.manager.SpManager

/**
 * Each key getter is synchronized on this object, so concurrent reads of any two keys run one at a
 * time, including the SpManager lookup.
 */
object AdKeys {

    /********************************    广点通广告   */
    @get:Synchronized
    val gdtNewsKey: String
        get() {
            // Example: with GDT_NEWS_KEY empty and AD_SWITCH 1, the stored news key is returned;
            // with the same empty constant and AD_SWITCH 0 or 2, the result is an empty string,
            // whatever is stored.
            return if (AdConstant.GDT_NEWS_KEY.isEmpty()) {
                if (AdConstant.AD_SWITCH == 1) {
                    SpManager.getGDTNewsAd()
                } else {
                    ""
                }
            } else AdConstant.GDT_NEWS_KEY
        }

    @get:Synchronized
    val gdtNativeKey: String
        get() {
            return if (AdConstant.GDT_NATIVE_KEY.isEmpty()) {
                if (AdConstant.AD_SWITCH == 1) {
                    SpManager.getGDTNativeAd()
                } else {
                    ""
                }
            } else AdConstant.GDT_NATIVE_KEY
        }

    @get:Synchronized
    val gdtInterKey: String
        get() {
            return if (AdConstant.GDT_INTER_KEY.isEmpty()) {
                if (AdConstant.AD_SWITCH == 1) {
                    SpManager.getGDTInterstitialAd()
                } else {
                    ""
                }
            } else AdConstant.GDT_INTER_KEY
        }

    @get:Synchronized
    val gdtNativeSmallKey: String
        get() {
            // The small native key has its own constant but shares its fallback with gdtNativeKey,
            // so when both constants are empty and AD_SWITCH is 1, the two properties return the
            // same stored value.
            return if (AdConstant.GDT_NATIVE_SMALL_KEY.isEmpty()) {
                if (AdConstant.AD_SWITCH == 1) {
                    SpManager.getGDTNativeAd()
                } else {
                    ""
                }
            } else AdConstant.GDT_NATIVE_SMALL_KEY
        }

    @get:Synchronized
    val gdtSplashKey: String
        get() {
            return if (AdConstant.GDT_SPLASH_KEY.isEmpty()) {
                if (AdConstant.AD_SWITCH == 1) {
                    SpManager.getGDTSplashAd()
                } else {
                    ""
                }
            } else AdConstant.GDT_SPLASH_KEY
        }

    /********************************    头条/穿山甲广告   */
    @get:Synchronized
    val ttInterKey: String
        get() {
            // The TT keys below repeat the same three-way choice; only the constant checked and
            // the SpManager getter differ.
            return if (AdConstant.TT_INTER_KEY.isEmpty()) {
                if (AdConstant.AD_SWITCH == 1) {
                    SpManager.getTTInterstitialAd()
                } else {
                    ""
                }
            } else AdConstant.TT_INTER_KEY
        }

    @get:Synchronized
    val ttSmallNativeKey: String
        get() {
            return if (AdConstant.TT_SMALL_NATIVE_KEY.isEmpty()) {
                if (AdConstant.AD_SWITCH == 1) {
                    SpManager.getTTSmallNativeAd()
                } else {
                    ""
                }
            } else AdConstant.TT_SMALL_NATIVE_KEY
        }

    @get:Synchronized
    val ttNativeKey: String
        get() {
            return if (AdConstant.TT_NATIVE_KEY.isEmpty()) {
                if (AdConstant.AD_SWITCH == 1) {
                    SpManager.getTTNativeAd()
                } else {
                    ""
                }
            } else AdConstant.TT_NATIVE_KEY
        }

    @get:Synchronized
    val ttIconKey: String
        get() {
            return if (AdConstant.TT_ICON_KEY.isEmpty()) {
                if (AdConstant.AD_SWITCH == 1) {
                    SpManager.getTTIconAd()
                } else {
                    ""
                }
            } else AdConstant.TT_ICON_KEY
        }

    @get:Synchronized
    val ttSplashKey: String
        get() {
            return if (AdConstant.TT_SPLASH_KEY.isEmpty()) {
                if (AdConstant.AD_SWITCH == 1) {
                    SpManager.getTTSplashAd()
                } else {
                    ""
                }
            } else AdConstant.TT_SPLASH_KEY
        }

    /********************************    Google广告   */
    @get:Synchronized
    val googleInterKey: String
        get() {
            // The Google keys follow the same choice, so an empty constant with the switch off
            // always ends in an empty string.
            return if (AdConstant.GOOGLE_INTER_KEY.isEmpty()) {
                if (AdConstant.AD_SWITCH == 1) {
                    SpManager.getGoogleInterstitialAd()
                } else {
                    ""
                }
            } else AdConstant.GOOGLE_INTER_KEY
        }

    @get:Synchronized
    val googleBannerKey: String
        get() {
            return if (AdConstant.GOOGLE_BANNER_KEY.isEmpty()) {
                if (AdConstant.AD_SWITCH == 1) {
                    SpManager.getGoogleBannerAd()
                } else {
                    ""
                }
            } else AdConstant.GOOGLE_BANNER_KEY
        }

    @get:Synchronized
    val googleNativeKey: String
        get() {
            return if (AdConstant.GOOGLE_NATIVE_KEY.isEmpty()) {
                if (AdConstant.AD_SWITCH == 1) {
                    SpManager.getGoogleNativeAd()
                } else {
                    ""
                }
            } else AdConstant.GOOGLE_NATIVE_KEY
        }

    @get:Synchronized
    val googleSplashKey: String
        get() {
            return if (AdConstant.GOOGLE_SPLASH_KEY.isEmpty()) {
                if (AdConstant.AD_SWITCH == 1) {
                    SpManager.getGoogleSplashAd()
                } else {
                    ""
                }
            } else AdConstant.GOOGLE_SPLASH_KEY
        }

    fun getInterstitialSwitchOrDefault(): Int {
        // Zero marks the constant as unset, and only then is the stored switch read; any other
        // value, negative ones included, is returned unchanged.
        return if (AdConstant.INTERSTITIAL_SWITCH == 0) {
            SpManager.getInterstitialSwitch() //未设置时使用SP保存的值
        } else {
            AdConstant.INTERSTITIAL_SWITCH
        }
    }

    fun getNativeSwitchOrDefault(): Int {
        // Same zero-means-unset rule as the interstitial switch, applied to NATIVE_SWITCH and the
        // stored native switch.
        return if (AdConstant.NATIVE_SWITCH == 0) {
            SpManager.getNativeSwitch() //未设置时使用SP保存的值
        } else {
            AdConstant.NATIVE_SWITCH
        }
    }
}
