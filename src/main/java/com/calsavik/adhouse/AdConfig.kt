/*
 * Holds fixed ad settings as read-only properties of one object: a debug flag, an app name, and
 * app and slot identifiers for the GDT, Toutiao, Baidu and AdMob networks, grouped by network. The
 * values are compiled in, so changing any of them needs a rebuild.
 */
package com.calsavik.adhouse

object AdConfig {
    /**
     * Returns the same singleton, so AdConfig.instance.gdtAppId and AdConfig.gdtAppId read the
     * same value; this supports callers that expect an instance accessor.
     */
    val instance get() = this

    //广告配置-是否是debug模式
    val isDebug = false

    val appName:String="app_name"
    //广告配置-广点通Appid
    val gdtAppId:String="YOUR_GDT_APP_ID"
    //信息流广告
    val nativeSlotId:String="YOUR_GDT_NATIVE_SLOT_ID"
    //全屏广告
    val interstitialSlotId:String="YOUR_GDT_INTERSTITIAL_SLOT_ID"
    //激励广告广告
    val rewardSlotId:String="YOUR_GDT_REWARD_SLOT_ID"

    /**
     *以上 ---为广点通广告配置
     */
    //广告配置-头条头条Appid
    val toutiaoAppId:String="YOUR_TOUTIAO_APP_ID"
    //广告配置-头条-广告代码位
    val toutiaoSlotA:String="YOUR_TOUTIAO_SLOT_ID_A"
    //广告配置-头条-广告代码位
    val toutiaoSlotB:String="YOUR_TOUTIAO_SLOT_ID_B"
    //广告配置-头条-广告代码位
    val toutiaoSlotC:String="YOUR_TOUTIAO_SLOT_ID_C"
    //广告配置-头条-广告代码位
    val toutiaoSlotD:String="YOUR_TOUTIAO_SLOT_ID_D"

    /**
     *以上 ---为头条广告配置
     */
    //广告配置-百度AppID(移动联盟ID)
    val baiduAppId:String="YOUR_BAIDU_APP_ID"
    //广告配置-百度-广告代码位
    val adSlotId1:String="YOUR_BAIDU_SLOT_ID_1"
    //广告配置-百度-广告代码位
    val adSlotId2:String="YOUR_BAIDU_SLOT_ID_2"
    //广告配置-百度-广告代码位
    val adSlotId3:String="YOUR_BAIDU_SLOT_ID_3"

    /**
     *以上 ---为百度广告配置
     */

    val admobTestId:String=""
    //广告配置-admob广告AppID
    val admobAppId:String="YOUR_ADMOB_APP_ID"
    //广告配置-admob广告Slot代码位ID
    val admobSlotId:String=""
    //广告配置-admob广告Banner代码位ID
    val admobBannerId:String=""

    /**
     *以上 ---为admob广告配置
     */
}
