/*
 * Serves AdMob native ads in small-picture or big-picture info-flow form through the AdProvider
 * interface. The constructor starts SDK initialization on a background thread, and that thread
 * sets the initialized flag. getInfoFlowAd checks this flag and the ad unit id from getAdPosId,
 * then builds an AdLoader for the request. Each loaded ad is inflated into a styled template view
 * by getViewAd and passed to the callback inside an AdRes. The full-screen video, reward video,
 * renderAd and destroy members have empty bodies.
 */
package com.calsavik.adhouse.baidu

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.calsavik.adhouse.AdConfig
import com.calsavik.adhouse.AdProvider
import com.calsavik.adhouse.R
import com.calsavik.adhouse.adtype.InfoFlowType
import com.calsavik.adhouse.callback.AdLoadCallback
import com.calsavik.adhouse.callback.AdViewCallback
import com.calsavik.adhouse.model.AdRes
import com.calsavik.adhouse.template.NativeTemplateStyle
import com.calsavik.adhouse.template.TemplateView
import com.calsavik.adhouse.utils.AdPrefs
import com.calsavik.adhouse.utils.LogUtil
import com.calsavik.adhouse.utils.PageHelper

class AdMobVendorImpl(context: Context) :
    AdProvider {

    /**
     * Set only by the init thread, after MobileAds.initialize returns without throwing; until then
     * getInfoFlowAd answers at once with an empty AdRes.
     */
    private var initialized = false
    /**
     * Replaced on every getInfoFlowAd call; the load callback reads it only to log its loading
     * state.
     */
    private var adLoader : AdLoader? = null
    private val tag = this.javaClass.simpleName
    /**
     * Bound to the constructor's context and shared by both template builders.
     */
    private val inflater = LayoutInflater.from(context)
    init {
        // A thrown exception is caught and logged and leaves initialized false, so every later
        // info-flow request gets an empty AdRes.
        Thread(Runnable {
            try {
                MobileAds.initialize(context, AdConfig.instance.admobAppId)
                initialized = true
                LogUtil.instance.log(tag, "admob  init success")
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.instance.log(tag, "admob  init error")
            }
        }).start()

    }

    /**
     * 使用大图模板展示原生广告
     */
    private fun getLargeAdView(unifiedNativeAd: UnifiedNativeAd): View {
        // Inflated with no parent, so the caller decides where the returned view is attached.
        val view = inflater.inflate(R.layout.am_native_big_ad, null)
        val styles = NativeTemplateStyle
            .StyleBuilder().withMainBackgroundColor(ColorDrawable(Color.WHITE)).build()
        val template = view.findViewById<TemplateView>(R.id.my_template)
        template.setStyles(styles)
        template.setNativeAd(unifiedNativeAd)
        return view
    }

    override fun isInit(): Boolean = initialized

    /**
     * 无须使用该方法
     */
    override fun getInfoFlowAdForPos(
        activity: Activity,
        type: InfoFlowType,
        width: Int,
        height: Int,
        count: Int,
        posId: String?,
        callBack: AdViewCallback
    ) {
    }

    override fun getInfoFlowAd(
            activity: Activity,
            type: InfoFlowType,
            width: Int,
            height: Int,
            count: Int,
            callBack: AdViewCallback) {
        val posId = getAdPosId(type)
        // Example: any type other than SMALL_PIC or BIG_PIC maps to "", which is blank, so the
        // callback gets an empty AdRes and no request is made.
        if (posId.isNullOrBlank() or !initialized) {
            callBack.renderAds(AdRes())
            return
        }
        // A new loader is built per call, using the activity as context and posId as the ad unit.
        adLoader = AdLoader.Builder(activity, posId)
                .forUnifiedNativeAd { unifiedNativeAd ->
                    // 页面已不可用时不再回调
                    if (!PageHelper.isActive(activity)) {
                        return@forUnifiedNativeAd
                    }

                    LogUtil.instance.log(tag, "${adLoader?.isLoading} ${unifiedNativeAd.headline}")
                    // Each loaded ad triggers its own renderAds call with a list of at most one
                    // view; with count 3, the callback can fire up to three times.
                    val adFlows = arrayListOf<View>()
                    val view = getViewAd(unifiedNativeAd,type)
                    view?.let {
                        adFlows.add(it)
                    }
                    val ad = AdRes(adFlows.toList())
                    callBack.renderAds(ad)
                }
                .withAdListener(object : AdListener() {
                    override fun onAdClicked() {
                        super.onAdClicked()
                        LogUtil.instance.log(tag,"admod ad click")
                        callBack.bindView(null)
                    }

                    // A failed load is answered with an empty AdRes, as the other vendors do.
                    override fun onAdFailedToLoad(errorCode: Int) {
                        LogUtil.instance.log(tag,"admod load ad error   $errorCode")
                        callBack.renderAds(AdRes())
                    }
                })
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()

        // count is the number of ads requested in this single load.
        adLoader?.loadAds(AdRequest.Builder().build(), count)


    }

    override fun destroy() {
    }

    /**
     * Returns null for a null ad or an unsupported type; the caller then sends an AdRes with an
     * empty list.
     */
    private fun getViewAd(unifiedNativeAd: UnifiedNativeAd?,type: InfoFlowType) : View? {
        if (unifiedNativeAd == null)
            return null
        when (type) {
            InfoFlowType.SMALL_PIC -> return getSmallAdView(unifiedNativeAd)
            InfoFlowType.BIG_PIC -> return getLargeAdView(unifiedNativeAd)
            else -> {}
        }
        return null
    }

    /**
     * Same steps as getLargeAdView but with the small layout; unlike it, this builder is public.
     */
    fun getSmallAdView(unifiedNativeAd: UnifiedNativeAd): View {
        val view = inflater.inflate(R.layout.am_native_small_ad, null)
        val styles = NativeTemplateStyle
            .StyleBuilder().withMainBackgroundColor(ColorDrawable(Color.WHITE)).build()
        val template = view.findViewById<TemplateView>(R.id.my_template)
        template.setStyles(styles)
        template.setNativeAd(unifiedNativeAd)
        return view
    }

    /**
     * 全屏视频广告
     */
    override fun getFullScreenVideoAd(
        context: Context,
        posId: String?,
        listener: AdLoadCallback?
    ) {

    }

    override fun renderAd(adView: View) {

    }

    /**
     * Reads the ad unit ids from AdPrefs for the two supported types; any other type gets an empty
     * string, which getInfoFlowAd treats as missing.
     */
    private fun getAdPosId(type: InfoFlowType): String {
        return when (type) {
            InfoFlowType.SMALL_PIC -> AdPrefs.instance.amInfoFlowSmall
            InfoFlowType.BIG_PIC -> AdPrefs.instance.amInfoFlowBig
            else -> ""
        }
    }

    /**
     * 激励视频广告
     */
    override fun getRewardVideoAd(
        context: Context,
        posId: String?,
        listener: AdLoadCallback?
    ) {

    }
}
