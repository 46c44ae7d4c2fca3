/*
 * Turns ad type strings into a vendor provider from AdVendorManager and a numeric layout code.
 * loadAd starts an info-flow request on the matching vendor and returns that vendor. getAdByType
 * does the same lookup without making a request. getTypeCode sorts the same strings into small,
 * big, multi-picture or video groups. The strings are listed by hand in three when blocks, so a
 * new type must be added to each. Vendors come from AdVendorManager, so a vendor left out of its
 * init list yields null here.
 */
package com.calsavik.adhouse

import android.app.Activity
import com.calsavik.adhouse.adtype.InfoFlowType
import com.calsavik.adhouse.callback.AdViewCallback

object AdTypeRegistry {

    /**
     * Private, so these five distinct codes are read only through getTypeCode and the getters
     * below; nothing in this object reassigns them.
     */
    private var smallPicCode = 1111
    private var bigPicCode = 1112
    private var mulPicCode = 1113
    private var videoCode = 1114
    private var defaultCode = 1115

    // 根据广告类型字符串加载对应厂商广告
    fun loadAd(typeStr: String, activity: Activity, callBack: AdViewCallback): AdProvider? {
        when (typeStr) {
            "baiduSmallPic" -> {
                AdVendorManager.getVendor(AdVendor.BAIDU)?.getInfoFlowAd(activity = activity, infoFlowType = InfoFlowType.SMALL_PIC, adViewCallback = callBack)
                return AdVendorManager.getVendor(AdVendor.BAIDU)
            }
            "toutiao" -> {
                // The bare "toutiao" and "gdt" strings request SMALL_PIC, matching the
                // small-picture group in getTypeCode.
                AdVendorManager.getVendor(AdVendor.TOUTIAO)?.getInfoFlowAd(activity = activity, infoFlowType = InfoFlowType.SMALL_PIC, adViewCallback = callBack)
                return AdVendorManager.getVendor(AdVendor.TOUTIAO)
            }
            "admobSmallPic" -> {
                AdVendorManager.getVendor(AdVendor.ADMOB)?.getInfoFlowAd(activity = activity, infoFlowType = InfoFlowType.SMALL_PIC, adViewCallback = callBack)
                return AdVendorManager.getVendor(AdVendor.ADMOB)
            }
            "gdt" -> {
                AdVendorManager.getVendor(AdVendor.GDT)?.getInfoFlowAd(activity = activity, infoFlowType = InfoFlowType.SMALL_PIC, adViewCallback = callBack)
                return AdVendorManager.getVendor(AdVendor.GDT)
            }
            "baiduBigPic" -> {
                AdVendorManager.getVendor(AdVendor.BAIDU)?.getInfoFlowAd(activity = activity, infoFlowType = InfoFlowType.BIG_PIC, adViewCallback = callBack)
                return AdVendorManager.getVendor(AdVendor.BAIDU)
            }
            "toutiaoBigPic" -> {
                AdVendorManager.getVendor(AdVendor.TOUTIAO)?.getInfoFlowAd(activity = activity, infoFlowType = InfoFlowType.BIG_PIC, adViewCallback = callBack)
                return AdVendorManager.getVendor(AdVendor.TOUTIAO)
            }
            "admobBigPic" -> {
                AdVendorManager.getVendor(AdVendor.ADMOB)?.getInfoFlowAd(activity = activity, infoFlowType = InfoFlowType.BIG_PIC, adViewCallback = callBack)
                return AdVendorManager.getVendor(AdVendor.ADMOB)
            }
            "gdtBigPic" -> {
                AdVendorManager.getVendor(AdVendor.GDT)?.getInfoFlowAd(activity = activity, infoFlowType = InfoFlowType.BIG_PIC, adViewCallback = callBack)
                return AdVendorManager.getVendor(AdVendor.GDT)
            }
            "baiduMulPic" -> {
                // AdMob has no multi-picture or video entries, so "admobMulPic" or "admobVideo"
                // return null.
                AdVendorManager.getVendor(AdVendor.BAIDU)?.getInfoFlowAd(activity = activity, infoFlowType = InfoFlowType.MUL_PIC, adViewCallback = callBack)
                return AdVendorManager.getVendor(AdVendor.BAIDU)
            }
            "toutiaoMulPic" -> {
                AdVendorManager.getVendor(AdVendor.TOUTIAO)?.getInfoFlowAd(activity = activity, infoFlowType = InfoFlowType.MUL_PIC, adViewCallback = callBack)
                return AdVendorManager.getVendor(AdVendor.TOUTIAO)
            }
            "gdtMulPic" -> {
                AdVendorManager.getVendor(AdVendor.GDT)?.getInfoFlowAd(activity = activity, infoFlowType = InfoFlowType.MUL_PIC, adViewCallback = callBack)
                return AdVendorManager.getVendor(AdVendor.GDT)
            }
            "baiduVideo" -> {
                // Requests VID_PIC, but getTypeCode returns defaultCode for "baiduVideo", because
                // only "toutiaoVideo" is in its video branch.
                AdVendorManager.getVendor(AdVendor.BAIDU)?.getInfoFlowAd(activity = activity, infoFlowType = InfoFlowType.VID_PIC, adViewCallback = callBack)
                return AdVendorManager.getVendor(AdVendor.BAIDU)
            }
            "toutiaoVideo" -> {
                AdVendorManager.getVendor(AdVendor.TOUTIAO)?.getInfoFlowAd(activity = activity, infoFlowType = InfoFlowType.VID_PIC, adViewCallback = callBack)
                return AdVendorManager.getVendor(AdVendor.TOUTIAO)
            }
        }
        return null
    }

    /**
     * Groups type strings by layout: for example, "gdtBigPic" gives 1112 and "toutiao" gives 1111.
     * Unknown or empty strings and "baiduVideo" give 1115. This works on the string alone, whether
     * or not the vendor is registered.
     */
    fun getTypeCode(type: String): Int {
        when (type) {
            "baiduSmallPic",  "toutiao","admobSmallPic","gdt"  -> {
                return smallPicCode
            }
            "baiduBigPic",  "toutiaoBigPic",  "admobBigPic", "gdtBigPic", -> {
                return bigPicCode
            }
            "baiduMulPic",  "toutiaoMulPic", "gdtMulPic" -> {
                return mulPicCode
            }
            "toutiaoVideo"-> {
                return videoCode
            }
            else -> {
                return defaultCode
            }
        }
    }

    /**
     * These getters let callers compare against getTypeCode results, for example getBigPicCode()
     * == getTypeCode("toutiaoBigPic") is true.
     */
    fun getSmallPicCode(): Int {
        return smallPicCode
    }

    fun getBigPicCode(): Int {
        return bigPicCode
    }

    fun getMulPicCode(): Int {
        return mulPicCode
    }

    fun getVideoCode(): Int {
        return videoCode
    }

    fun getDefaultCode(): Int {
        return defaultCode
    }

    /**
     * Uses the same string-to-vendor mapping as loadAd but starts no request. It returns null for
     * an unknown string or an unregistered vendor.
     */
    fun getAdByType(typeStr: String): AdProvider? {
        when (typeStr) {
            "baiduSmallPic" -> {
                return AdVendorManager.getVendor(AdVendor.BAIDU)
            }
            "toutiao" -> {
                return AdVendorManager.getVendor(AdVendor.TOUTIAO)
            }
            "admobSmallPic" -> {
                return AdVendorManager.getVendor(AdVendor.ADMOB)
            }
            "gdt" -> {
                return AdVendorManager.getVendor(AdVendor.GDT)
            }
            "baiduBigPic" -> {
                return AdVendorManager.getVendor(AdVendor.BAIDU)
            }
            "toutiaoBigPic" -> {
                return AdVendorManager.getVendor(AdVendor.TOUTIAO)
            }
            "admobBigPic" -> {
                return AdVendorManager.getVendor(AdVendor.ADMOB)
            }
            "gdtBigPic" -> {
                return AdVendorManager.getVendor(AdVendor.GDT)
            }
            "baiduMulPic" -> {
                return AdVendorManager.getVendor(AdVendor.BAIDU)
            }
            "toutiaoMulPic" -> {
                return AdVendorManager.getVendor(AdVendor.TOUTIAO)
            }
            "gdtMulPic" -> {
                return AdVendorManager.getVendor(AdVendor.GDT)
            }
            "baiduVideo" -> {
                return AdVendorManager.getVendor(AdVendor.BAIDU)
            }
            "toutiaoVideo" -> {
                return AdVendorManager.getVendor(AdVendor.TOUTIAO)
            }
        }
        return null
    }
}
