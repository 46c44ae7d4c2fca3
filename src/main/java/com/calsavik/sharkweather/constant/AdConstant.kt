package com.calsavik.sharkweather.constant

/**
 * Single process-wide instance. Every var here is shared state, so a write is seen by every later
 * reader. The const vals are fixed at compile time and inlined where they are used, so changing
 * one means rebuilding the code that reads it.
 */
object AdConstant {

    /**
     * 是否开启广告
     */
    var AD_SWITCH : Int = 1

    /**
     * 是否使用新广告
     */
    var isOpenAdNew : Int = 1

    /**
     * 是否开启插屏广告
     */
    var INTERSTITIAL_SWITCH = 0

    /**
     * 是否开启原生广告
     */
    var NATIVE_SWITCH = 0

    /**
     * google dev id
     */
    const val GOOGLE_ID_DEBUG: String = "ca-app-pub-3940256099942544~3347511713"

    /**
     * google app id
     */
    var GOOGLE_ID: String = "YOUR_ADMOB_APP_ID"
    /**
     * GOOGLE_ID starts equal to this release value and is a var, so it can be reassigned at
     * runtime. The const itself cannot change.
     */
    const val GOOGLE_ID_RELEASE: String = "YOUR_ADMOB_APP_ID"

    /**
     * google debug splash key
     */
    const val GOOGLE_SPLASH_KEY_DEBUG: String = "ca-app-pub-3940256099942544/1033173712"

    /**
     * google app splash key
     */
    var GOOGLE_SPLASH_KEY: String = ""
    /**
     * Each slot keeps a DEBUG and a RELEASE constant beside its var. The var starts empty and
     * holds neither value until something assigns it.
     */
    const val GOOGLE_SPLASH_KEY_RELEASE: String = "YOUR_ADMOB_SPLASH_UNIT_ID"

    /**
     * google debug inter key
     */
    const val GOOGLE_INTER_KEY_DEBUG: String = "ca-app-pub-3940256099942544/1033173712"

    /**
     * google app inter key
     */
    var GOOGLE_INTER_KEY: String  = ""
    const val GOOGLE_INTER_KEY_RELEASE: String = ""

    /**
     * google debug banner key
     */
    const val GOOGLE_BANNER_KEY_DEBUG: String = "ca-app-pub-3940256099942544/1033173712"

    /**
     * google app banner key
     */
    var GOOGLE_BANNER_KEY: String  = ""

    const val GOOGLE_BANNER_KEY_RELEASE: String = "YOUR_ADMOB_BANNER_UNIT_ID"

    /**
     * google debug native key
     */
    const val GOOGLE_NATIVE_KEY_DEBUG: String = "ca-app-pub-3940256099942544/1033173712"

    /**
     * google app native key
     */
    var GOOGLE_NATIVE_KEY: String = ""
    const val GOOGLE_NATIVE_KEY_RELEASE: String = "YOUR_ADMOB_NATIVE_UNIT_ID"

    /**
     * gdt dev id
     */
    const val GDT_ID_DEBUG: String = "YOUR_GDT_DEBUG_APP_ID"

    /**
     * gdt app id
     */
    var GDT_ID: String = "YOUR_GDT_APP_ID"
    /**
     * As with GOOGLE_ID, GDT_ID starts with the same value as this release constant. The GDT slot
     * key vars below start empty instead.
     */
    const val GDT_ID_RELEASE: String = "YOUR_GDT_APP_ID"

    /**
     * gdt debug splash key
     */
    const val GDT_SPLASH_KEY_DEBUG: String = "YOUR_GDT_DEBUG_SPLASH_POS_ID"

    /**
     * gdt app splash key
     */
    var GDT_SPLASH_KEY: String = ""
    const val GDT_SPLASH_KEY_RELEASE: String = "YOUR_GDT_SPLASH_POS_ID"

    /**
     * gdt debug inter key
     */
    const val GDT_INTER_KEY_DEBUG: String = "YOUR_GDT_DEBUG_INTER_POS_ID"

    /**
     * gdt app inter key
     */
    var GDT_INTER_KEY: String = ""
    const val GDT_INTER_KEY_RELEASE: String = ""

    /**
     * gdt debug native key
     */
    const val GDT_NATIVE_KEY_DEBUG: String = "YOUR_GDT_DEBUG_NATIVE_POS_ID"

    /**
     * gdt app native key
     */
    var GDT_NATIVE_KEY: String = ""
    const val GDT_NATIVE_KEY_RELEASE: String = "YOUR_GDT_NATIVE_POS_ID"

    /**
     * gdt debug small native key
     */
    const val GDT_NATIVE_SMALL_KEY_DEBUG: String = ""

    /**
     * gdt app small native key
     */
    var GDT_NATIVE_SMALL_KEY: String = ""
    const val GDT_NATIVE_SMALL_KEY_RELEASE: String = ""

    /**
     * gdt debug news key
     */
    const val GDT_NEWS_KEY_DEBUG: String = "YOUR_GDT_DEBUG_NATIVE_POS_ID"

    /**
     * gdt app news key
     */
    var GDT_NEWS_KEY: String = ""
    const val GDT_NEWS_KEY_RELEASE: String = "YOUR_GDT_NEWS_POS_ID"

    /**
     * tt dev id
     */
    const val TT_ID_DEBUG: String = "YOUR_TT_DEBUG_APP_ID"

    /**
     * tt app id
     */
    var TT_ID: String = "YOUR_TT_APP_ID"
    /**
     * TT_ID starts with the same value as this release constant, matching the Google and GDT ids.
     * The TT slot key vars below start empty.
     */
    const val TT_ID_RELEASE: String = "YOUR_TT_APP_ID"

    /**
     * tt debug splash key
     */
    const val TT_SPLASH_KEY_DEBUG: String = "YOUR_TT_DEBUG_SPLASH_CODE_ID"

    /**
     * tt app splash key
     */
    var TT_SPLASH_KEY: String = ""
    const val TT_SPLASH_KEY_RELEASE: String = "YOUR_TT_SPLASH_CODE_ID"

    /**
     * tt debug inter key
     */
    const val TT_INTER_KEY_DEBUG: String = "YOUR_TT_DEBUG_INTER_CODE_ID"

    /**
     * tt app inter key
     */
    var TT_INTER_KEY: String = ""
    const val TT_INTER_KEY_RELEASE: String = ""

    /**
     * tt debug native key
     */
    const val TT_NATIVE_KEY_DEBUG: String = "YOUR_TT_DEBUG_NATIVE_CODE_ID"

    /**
     * tt app native key
     */
    var TT_NATIVE_KEY: String = ""
    const val TT_NATIVE_KEY_RELEASE: String = "YOUR_TT_NATIVE_CODE_ID"

    /**
     * tt debug small native key
     */
    const val TT_SMALL_NATIVE_KEY_DEBUG: String = "YOUR_TT_DEBUG_SMALL_NATIVE_CODE_ID"

    /**
     * tt app small native key
     */
    var TT_SMALL_NATIVE_KEY: String = ""
    const val TT_SMALL_NATIVE_KEY_RELEASE: String = "YOUR_TT_SMALL_NATIVE_CODE_ID"

    /**
     * tt debug icon key
     */
    const val TT_ICON_KEY_DEBUG: String = "YOUR_TT_DEBUG_NATIVE_CODE_ID"

    /**
     * tt app icon key
     */
    var TT_ICON_KEY: String = ""
    /**
     * The debug icon key has the same value as TT_NATIVE_KEY_DEBUG, but the release icon key is a
     * separate value.
     */
    const val TT_ICON_KEY_RELEASE: String = "YOUR_TT_ICON_CODE_ID"

    /**
     * 大原生广告 TT权重
     */
    var ttBigNativeWeight: Int = 0

    /**
     * 大原生广告 Google权重
     */
    var googleBigNativeWeight: Int = 0

    /**
     * 大原生广告 GDT权重
     */
    var gdtBigNativeWeight: Int = 0

    /**
     * 小原生广告 TT权重
     */
    var ttSmallNativeWeight: Int = 0

    /**
     * 小原生广告 Google权重
     */
    var googleSmallNativeWeight: Int = 0

    /**
     * 小原生广告 GDT权重
     */
    var gdtSmallNativeWeight: Int = 0

}
