/*
 * Serves info-flow ads from the TTAdSdk feed loader and turns each loaded ad into an inflated row
 * view. getInfoFlowAd maps the slot type to a stored slot id and delegates to getInfoFlowAdForPos.
 * That method builds the AdSlot, loads asynchronously and hands the built rows to renderAds.
 * createAdView fills each row and registers it so clicks are forwarded to bindView. The
 * initialized flag gates every request, and the video, render and destroy calls do nothing for
 * this vendor.
 */
package com.calsavik.adhouse.baidu

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.calsavik.adhouse.AdProvider
import com.calsavik.adhouse.R
import com.calsavik.adhouse.adtype.InfoFlowType
import com.calsavik.adhouse.callback.AdLoadCallback
import com.calsavik.adhouse.callback.AdViewCallback
import com.calsavik.adhouse.model.AdRes
import com.calsavik.adhouse.utils.AdPrefs
import com.calsavik.adhouse.utils.LogUtil
import com.calsavik.adhouse.utils.PageHelper

//穿山甲(头条)信息流广告
class ToutiaoAdapter(var context: Context) : AdProvider {

    private val tag = ToutiaoAdapter::class.java.simpleName
    /**
     * Set only in init and never refreshed, so this instance keeps its first answer for its whole
     * life.
     */
    private var initialized = false

    init {
        // The feed loader comes from the SDK's manager; without it no request can be made.
        initialized = TTAdSdk.getAdManager() != null
    }

    override fun isInit(): Boolean = initialized

    override fun getInfoFlowAd(activity: Activity, type: InfoFlowType, width: Int, height: Int, count: Int, callBack: AdViewCallback) {
        // The when covers every InfoFlowType, so a new type must get a slot id here before this
        // compiles. A blank stored id ends as an empty AdRes.
        val adId = when (type) {
            InfoFlowType.SMALL_PIC -> AdPrefs.ttInfoFlowSmall
            InfoFlowType.BIG_PIC -> AdPrefs.ttInfoFlowBig
            InfoFlowType.MUL_PIC -> AdPrefs.ttInfoFlowMul
            InfoFlowType.VID_PIC -> AdPrefs.ttInfoFlowVideo
        }
        getInfoFlowAdForPos(activity, type, width, height, count, adId, callBack)
    }

    override fun getInfoFlowAdForPos(activity: Activity, type: InfoFlowType, width: Int, height: Int, count: Int, posId: String?, callBack: AdViewCallback) {
        // A missing slot id or an uninitialised SDK still answers with an empty AdRes.
        if (posId.isNullOrBlank() || !initialized) {
            callBack.renderAds(AdRes())
            return
        }
        // A width or height of -1 becomes 640 or 320, so a default request accepts a 640x320
        // image. The count is passed through unchanged.
        val adSlot = AdSlot.Builder()
            .setCodeId(posId)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(if (width == -1) 640 else width, if (height == -1) 320 else height)
            .setAdCount(count)
            .build()
        // A new AdNative is created from the activity for every request. The listener captures
        // activity, type and callBack, so the answer is built for the page and type that asked.
        TTAdSdk.getAdManager().createAdNative(activity).loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {
            override fun onError(code: Int, message: String?) {
                LogUtil.log(tag, "load tt error $code $message")
                callBack.renderAds(AdRes())
            }

            override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
                // A page closed meanwhile gets no answer, as with the other vendors.
                if (!PageHelper.isActive(activity)) {
                    return
                }
                LogUtil.log(tag, "load tt success ${ads?.size}")
                // A null list gives an empty AdRes; otherwise each ad becomes its own row, in the
                // order the SDK returned them.
                callBack.renderAds(AdRes(ads.orEmpty().map { createAdView(activity, it, type, callBack) }))
            }
        })
    }

    private fun createAdView(activity: Activity, ad: TTFeedAd, type: InfoFlowType, callBack: AdViewCallback): View {
        // VID_PIC has no layout of its own and uses the big-picture row, filled with pictures like
        // BIG_PIC.
        val layout = when (type) {
            InfoFlowType.SMALL_PIC -> R.layout.item_common_native_small_ad
            InfoFlowType.MUL_PIC -> R.layout.item_common_native_mul_ad
            else -> R.layout.item_common_native_big_ad
        }
        val view = LayoutInflater.from(activity).inflate(layout, null)
        view.findViewById<TextView>(R.id.tv_ad_title)!!.text = ad.title
        view.findViewById<TextView>(R.id.tv_ad_source)!!.text = if (ad.source.isNullOrBlank()) ad.description else ad.source
        val ids = when (type) {
            InfoFlowType.MUL_PIC -> listOf(R.id.iv_ad_image1, R.id.iv_ad_image2, R.id.iv_ad_image3)
            else -> listOf(R.id.iv_ad_image)
        }
        // The small row shows the ad's icon, the others its pictures.
        val urls = if (type == InfoFlowType.SMALL_PIC) listOfNotNull(ad.icon?.imageUrl)
        else ad.imageList.orEmpty().filter { it.isValid }.map { it.imageUrl }
        // zip stops at the shorter list. For example, two valid images in a three-picture row fill
        // image1 and image2 and leave image3 empty, and images beyond the available ImageViews are
        // dropped.
        ids.zip(urls).forEach { (id, url) ->
            Glide.with(activity).load(url).into(view.findViewById<ImageView>(id)!!)
        }
        // The whole row is the click and creative area; a click is passed on through bindView.
        ad.registerViewForInteraction(view as ViewGroup, mutableListOf<View>(view), mutableListOf<View>(view), object : TTNativeAd.AdInteractionListener {
            override fun onAdClicked(v: View?, ad: TTNativeAd?) {
                LogUtil.log(tag, "click tt ad")
                callBack.bindView(view)
            }

            override fun onAdCreativeClick(v: View?, ad: TTNativeAd?) {
                callBack.bindView(view)
            }

            override fun onAdShow(ad: TTNativeAd?) {
            }
        })
        // The row was inflated without a root, so it has no layout params; the view that adds it
        // decides its size.
        return view
    }

    /**
     * Video ads are not served by this vendor: the listener is never called, not even with an
     * error.
     */
    override fun getFullScreenVideoAd(context: Context, posId: String?, listener: AdLoadCallback?) {
    }

    override fun getRewardVideoAd(context: Context, posId: String?, listener: AdLoadCallback?) {
    }

    override fun renderAd(adView: View) {
    }

    override fun destroy() {
    }
}
