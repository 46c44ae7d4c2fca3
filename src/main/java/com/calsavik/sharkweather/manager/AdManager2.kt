/*
 * Singleton ad broker that loads feed, detail-page, splash and reward-video ads through the
 * imported GDT, TT and AdMob SDKs and passes them to caller listeners or draws them into
 * containers. Remote parameters from AdConfig are read once into mAdParams by initAdParams, which
 * fills the app IDs, platform switches, splash weights and splash slot IDs; most request entry
 * points run it while mAdParams is still null. Requests keep the caller's listener in one field
 * per request kind, so a newer request replaces the older listener and late SDK results go to the
 * newest one. The splash platform is drawn at random in proportion to three weights. Reward-video
 * loading is guarded by a single in-flight flag.
 */
package com.calsavik.sharkweather.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.qq.e.ads.cfg.BrowserType
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.pi.AdData
import com.qq.e.comm.util.AdError
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.activity.NewsWebActivity
import com.calsavik.sharkweather.activity.WeatherActivity
import com.calsavik.sharkweather.config.AdPosConfig
import com.calsavik.sharkweather.constant.AdConstant
import com.calsavik.sharkweather.data.AdRequestPre
import com.calsavik.sharkweather.data.AdvertData
import com.calsavik.sharkweather.data.GDTAdData
import com.calsavik.sharkweather.data.TTAdFeedData
import com.calsavik.sharkweather.data.enums.AdFrom
import com.calsavik.sharkweather.data.enums.AdType
import com.calsavik.sharkweather.util.DisplayUtils
import com.calsavik.sharkweather.util.loadImageWithSize
import com.calsavik.sharkweather.util.logVerbose
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Random
import java.util.WeakHashMap

/**
 * Holds all ad state in instance fields; the private constructor means the only instance is the
 * one created lazily by the companion and returned by get().
 */
class AdManager2 private constructor() {

        /**
         * Shared TT loader, created from whichever Context reaches a TT request first and reused
         * by every later TT feed, splash and reward-video request.
         */
        private var mTTAdNative: TTAdNative? = null
        /**
         * Last loaded TT reward video, replaced on every onRewardVideoAdLoad.
         */
        private var mttRewardVideoAd: TTRewardVideoAd? = null
        /**
         * Receives GDT feed clicks when the feed request came from a WeatherActivity; set through
         * setGDTAdClickListener.
         */
        private var mClickListener: OnAdClickListener? = null
        /**
         * Receives GDT feed clicks when the feed request came from a NewsWebActivity; set through
         * setGDTAdClickListener2.
         */
        private var mClickListener2: OnAdClickListener? = null
        /**
         * Most recent GDT NativeExpressAD request object; each GDT feed or large-picture request
         * overwrites it, so after a batch only the last one is held here.
         */
        private var contentAD: NativeExpressAD? = null
        /**
         * Remote parameters. Entry points call initAdParams only while this is null, so once it is
         * set, even to an empty map, the parameter fields are not refreshed by those calls.
         */
        private var mAdParams: Map<String, String>? = null
        /**
         * Single-slot listeners, one per request kind. A new request of that kind overwrites the
         * slot, and SDK callbacks read the slot when they fire, not the listener that was passed
         * when the request started.
         */
        private var mNewsDetailListListener: AdLoadListener? = null
        private var mNewsDetailLargeListener: AdLoadListener? = null
        private var mNewsListListener: AdLoadListener? = null
        private var mRewardVideoListener: RewardVideoListener? = null
        private var mSplashAdListener: SplashAdLoadListener? = null
        /**
         * Cached large TT ad together with its fetch time, consulted by getAdsByTTLargePre to
         * decide between reuse and refetch.
         */
        private var mTTLargeAd: TTAdFeedData? = null
        private var mTTAdDataList: MutableList<TTAdFeedData> = ArrayList<TTAdFeedData>()
        private var mFDTAdDataList: MutableList<GDTAdData> = ArrayList<GDTAdData>()
        /**
         * Permissions that doGetAdNewsList must be granted before it issues any feed request.
         */
        private var mFilePermissions = arrayOf(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"
        )
        /**
         * Set when a reward-video request starts and cleared by the load, show, cache or error
         * callbacks; doGetRewardVideoAd refuses new requests while it is true.
         */
        private var mRewardAdLoading = false
        /**
         * GDT large-picture view currently shown on the detail page; destroyed before a newer one
         * takes its place.
         */
        private var nativeExpressADView: NativeExpressADView? = null
        private var mAdType = AdType.TT_NORMAL
        private val mTTMaxCount = 3
        /**
         * Maps each ad container to the download listener last bound to it. Weak keys let entries
         * disappear with their containers, and each listener's isCurrent check uses this map to
         * ignore progress from ads that no longer own a reused container.
         */
        private val mTTAppDownloadListenerMap =
            WeakHashMap<ViewGroup, TTAppDownloadListener>() //防止不同的holder复用


        /**
         * The app IDs and switches below start with these defaults; initAdParams overwrites each
         * one only when its parameter arrives with a non-empty value.
         */
        private var mGdtAppId = "" //自身应用ID
        private var mTTAppId = "" //自身应用ID
        private val mPosid =
            "YOUR_GDT_POS_ID" //广告位ID
        private var mAdmobAppId = "" //自身应用ID
        /**
         * Reward video source: "1" loads through TT, "2" shows or loads through AdMob.
         */
        private var mReWardVideoFrom = "1" //激励视频
        /**
         * Detail-page large picture source: "1" uses GDT, "2" uses TT, and an empty value is
         * turned into "2" at request time.
         */
        private var mLargePicFrom = "2" //大图

        /**
         * Splash weights kept as decimal strings and parsed by weightChoice; "0" takes a platform
         * out of the draw.
         */
        private var mGdtKPWeight: String = "0" //广点通开屏广告权重
        private var mTTKPWeight: String = "0" //穿山甲开屏广告权重
        private var mAdmobKPWeight: String = "0" //admob开屏广告权重

        private var mGdtKPPosId: String = "" //广点通开屏广告位ID
        private var mTTKPPosId: String = "" //穿山甲开屏广告位ID
        private var mAdmobKPPosId: String = "" //admob开屏广告位ID
        /**
         * Fills the parameter fields from AdConfig. mAdParams is assigned before any checks, and
         * nothing else changes when the map is null or empty or when every value in it is empty,
         * so the defaults stay. Example: {"Jili":"2","NewsDaka":""} sets mReWardVideoFrom to "2"
         * and leaves mLargePicFrom at "2".
         */
        private fun initAdParams() {
            if (mAdParams == null) {
                val params = AdConfig.getAdParams()
                mAdParams = params
            }
            if (mAdParams == null || mAdParams!!.isEmpty()) return
            var sign = true
            // sign stays true only when every value is empty; a single non-empty value is enough
            // to go on and apply the map.
            for ((key, value) in mAdParams!!) {
                //判断参数是否获取到
                if (value.isNotEmpty()) {
                    sign = false
                }
            }
            if (sign) return
            // GdtAppid falls back to AdConstant.GDT_ID rather than to the current field, so a
            // missing key resets mGdtAppId to that constant on every run.
            mGdtAppId = mAdParams!!.getValue("GdtAppid", AdConstant.GDT_ID)
            mTTAppId = mAdParams!!.getValue("ToutiaoAppid", mTTAppId)
            mAdmobAppId = mAdParams!!.getValue("AdmobAppid", mAdmobAppId)
            mReWardVideoFrom = mAdParams!!.getValue("Jili", mReWardVideoFrom)
            mLargePicFrom = mAdParams!!.getValue("NewsDaka", mLargePicFrom)
            mGdtKPWeight = mAdParams!!.getValue("gdtKaiping", mGdtKPWeight)
            mTTKPWeight = mAdParams!!.getValue("toutiaoKaiping", mTTKPWeight)
            mAdmobKPWeight = mAdParams!!.getValue("admobKaiping", mAdmobKPWeight)
            mGdtKPPosId = mAdParams!!.getValue("GdtKaipingAdid", mGdtKPPosId)
            mTTKPPosId = mAdParams!!.getValue("ToutiaoKaipingAdid", mTTKPPosId)
            mAdmobKPPosId = mAdParams!!.getValue("AdmobKaipingAdid", mAdmobKPPosId)
        }

        //取参数值，为空时返回默认值
        private fun Map<String, String>.getValue(key: String, default: String): String {
            // A missing key and an empty value are treated alike and both yield default; for
            // example {"Jili":""}.getValue("Jili","1") gives "1". Calls that pass only a key
            // resolve to the standard library Map.getValue instead.
            var value = this[key]
            if (value == null) value = ""
            return if (value.isEmpty()) default else value
        }

        /**
         * Maps a tag string to the AdType whose key equals it, checking the seven keys in order;
         * any other tag falls back to TT_MULPIC.
         */
        fun getAdType(tag: String): AdType {
            //转换广告类型
            return if (tag == AdType.GDT_NORMAL.key) {
                AdType.GDT_NORMAL
            } else if (tag == AdType.GDT_BIGPIC.key) {
                AdType.GDT_BIGPIC
            } else if (tag == AdType.GDT_MULPIC.key) {
                AdType.GDT_MULPIC
            } else if (tag == AdType.TT_NORMAL.key) {
                AdType.TT_NORMAL
            } else if (tag == AdType.TT_BIGPIC.key) {
                AdType.TT_BIGPIC
            } else if (tag == AdType.TT_MULPIC.key) {
                AdType.TT_MULPIC
            } else if (tag == AdType.TT_VIDEO.key) {
                AdType.TT_VIDEO
            } else {
                return AdType.TT_MULPIC
            }
        }

        /**
         * Resolves a slot ID: GDT_NORMAL comes from AdPosConfig, the others from named remote
         * parameters through the single-argument standard-library Map.getValue, which throws for
         * an absent key. Any exception, including a null mAdParams after init, is logged and
         * answered with type.posId. An empty result also gives type.posId, so a caller gets the
         * enum's own ID whenever the remote value is unusable.
         */
        private fun getAdPosId(type: AdType): String {
            var adPosId = ""
            try {
                if (mAdParams == null) {
                    initAdParams()
                }
                when (type) {
                    AdType.GDT_NORMAL -> {
                        adPosId = AdPosConfig.gdtNativeKey
                    }
                    AdType.GDT_BIGPIC -> {
                        adPosId = mAdParams!!.getValue("GdtNewsBigPic")
                    }
                    AdType.GDT_MULPIC -> {
                        adPosId = mAdParams!!.getValue("GdtNewsMulPic")
                    }
                    AdType.TT_NORMAL -> {
                        adPosId = mAdParams!!.getValue("ToutiaonewsAdid")
                    }
                    AdType.TT_BIGPIC -> {
                        adPosId = mAdParams!!.getValue("ToutiaoBigPic")
                    }
                    AdType.TT_MULPIC -> {
                        adPosId = mAdParams!!.getValue("ToutiaoMulPic")
                    }
                    AdType.TT_VIDEO -> {
                        adPosId = mAdParams!!.getValue("ToutiaoVideo")
                    }
                    AdType.TT_JILiV -> {
                        adPosId = mAdParams!!.getValue("ToutiaoJili")
                    }
                    else -> adPosId = ""
                }
            } catch (e: Exception) {
                logVerbose(this, "AdManagerLog", "getAdPosIdError:" + e.message)
                return type.posId
            }
            return if (adPosId.isEmpty()) type.posId else adPosId
        }

        /**
         * Returns "GDT", "TT" or "ADMOB" at random in proportion to the splash weights, or "" when
         * they sum to zero. Each non-zero weight owns a contiguous integer band. With weights 20,
         * 30 and 0, GDT owns 0..19, TT owns 20..49 and ADMOB owns none; x ends at 49, nextInt(50)
         * draws from 0..49, and a draw of 25 returns "TT". A weight string that is not an integer
         * makes toInt throw out of this method.
         */
        fun weightChoice(): String {
            //加权机制选择广告平台store键为平台名称,value为权重
            val ads: MutableList<MutableMap<String?, Any?>?> =
                ArrayList<MutableMap<String?, Any?>?>()
            val gdtKps: MutableMap<String?, Any?> = LinkedHashMap<String?, Any?>()
            val ttKps: MutableMap<String?, Any?> = LinkedHashMap<String?, Any?>()
            val admobKps: MutableMap<String?, Any?> = LinkedHashMap<String?, Any?>()
            val gdt = mGdtKPWeight.toInt()
            val tt = mTTKPWeight.toInt()
            val admob = mAdmobKPWeight.toInt()
            val sum = gdt + tt + admob
            if (sum == 0) return ""
            gdtKps.put("ChoiName", "GDT")
            gdtKps.put("Weight", gdt)
            ttKps.put("ChoiName", "TT")
            ttKps.put("Weight", tt)
            admobKps.put("ChoiName", "ADMOB")
            admobKps.put("Weight", admob)
            ads.add(gdtKps)
            ads.add(ttKps)
            ads.add(admobKps)
            //计算不同平台广告权重为整体广告里的范围如Store<"gdt":"minR":0,"maxR":20>
            val adsRange: MutableList<MutableMap<String?, Any?>> =
                ArrayList<MutableMap<String?, Any?>>()
            // x marks the top of the last band; starting it at -1 makes the first band begin at 0.
            var x = -1
            for (ad in ads) {
                val name = ad!!["ChoiName"] as String
                val weight = ad["Weight"] as Int
                // A zero-weight platform gets no band, so it can never be drawn.
                if (weight == 0) {
                    continue
                }
                val minR = x + 1
                val maxR = minR + weight - 1
                x = maxR
                val adRange: MutableMap<String?, Any?> = HashMap<String?, Any?>()
                adRange.put("ChoiName", name)
                adRange.put("minR", minR)
                adRange.put("maxR", maxR)
                adsRange.add(adRange)
            }
            //根据权重随机选择
            val ram = Random()
            val ram0 = ram.nextInt(11)
            // nextInt(x + 1) draws from exactly 0..x, the union of all bands, so with non-negative
            // weights one band always contains the draw.
            val ram1 = ram.nextInt(x + 1)
            for (ad in adsRange) {
                val minR = ad["minR"] as Int
                val maxR = ad["maxR"] as Int
                if (minR <= ram1 && maxR >= ram1) {
                    return ad["ChoiName"] as String
                }
            }
            return ""
        }

        /**
         * 获取新闻列表信息流广告
         *
         * @param ads  广告类型列表
         * @param context  上下文
         * @param adListener 广告加载监听
         */
        fun doGetAdNewsList(
            ads: List<AdType>,
            context: Context,
            adListener: AdLoadListener
        ) {
            // Feed ads for the news list are requested only when DisplayUtils.hasPermissions
            // reports true for mFilePermissions with request code 9527; otherwise nothing is
            // requested and no callback follows. The context must be an Activity, or the cast
            // throws.
            val hasPermissions = DisplayUtils.hasPermissions(
                context as Activity, mFilePermissions, 9527, false
            )
            if (hasPermissions == true) {
                if (mAdParams == null) {
                    initAdParams()
                }
                // Each platform and type below is requested with a count equal to how often that
                // type occurs in ads, and zero counts return early in the helpers. For example,
                // [TT_NORMAL, GDT_NORMAL, TT_NORMAL] gives one GDT_NORMAL request for 1 ad and one
                // TT_NORMAL request for 2, so the listener may be called once per pair that loads.
                mNewsListListener = adListener
                var adsPost: MutableList<AdType?> = ArrayList<AdType?>()
                for (adtype in ads) {
                    if (adtype == AdType.GDT_NORMAL) adsPost.add(adtype)
                }
                getADByGDT(context, AdType.GDT_NORMAL, adsPost.size)

                adsPost = java.util.ArrayList<AdType?>()
                for (adtype in ads) {
                    if (adtype == AdType.GDT_BIGPIC) adsPost.add(adtype)
                }
                getADByGDT(context, AdType.GDT_BIGPIC, adsPost.size)

                adsPost = java.util.ArrayList<AdType?>()
                for (adtype in ads) {
                    if (adtype == AdType.GDT_MULPIC) adsPost.add(adtype)
                }
                getADByGDT(context, AdType.GDT_MULPIC, adsPost.size)

                adsPost = java.util.ArrayList<AdType?>()
                for (adtype in ads) {
                    if (adtype == AdType.TT_NORMAL) adsPost.add(adtype)
                }
                getAdsByTT(context, AdType.TT_NORMAL, adsPost.size)

                adsPost = java.util.ArrayList<AdType?>()
                for (adtype in ads) {
                    if (adtype == AdType.TT_BIGPIC) adsPost.add(adtype)
                }
                getAdsByTT(context, AdType.TT_BIGPIC, adsPost.size)

                adsPost = java.util.ArrayList<AdType?>()
                for (adtype in ads) {
                    if (adtype == AdType.TT_MULPIC) adsPost.add(adtype)
                }
                getAdsByTT(context, AdType.TT_MULPIC, adsPost.size)

                adsPost = java.util.ArrayList<AdType?>()
                for (adtype in ads) {
                    if (adtype == AdType.TT_VIDEO) adsPost.add(adtype)
                }
                getAdsByTT(context, AdType.TT_VIDEO, adsPost.size)
            }
        }

        /**
         * 获取新闻详情页大图广告位
         * 根据配置参数判断走GDT还是穿山甲
         *
         * @param context  上下文
         * @param container  广告容器
         * @param adListener 广告加载监听
         */
        fun doGetAdNewsDetailLarge(context: Activity, container: ViewGroup?, adListener: AdLoadListener?) {
            // Routes the detail-page large picture by mLargePicFrom: "1" loads through GDT into
            // the container and notifies the listener, "2" loads through TT and draws into the
            // container without notifying it, and any other value loads nothing.
            if (mAdParams == null) {
                initAdParams()
            }
            mNewsDetailLargeListener = adListener
            if (mLargePicFrom.isEmpty()) {
                mLargePicFrom = "2"
            }
            if (mLargePicFrom == "1") {
                getADByGDTLarge(context, AdType.GDT_BIGPIC, container)
            }
            if (mLargePicFrom == "2") {
                getAdsByTTLarge(context, container)
            }
        }

        /**
         * 获取新闻列表广点通信息流广告
         *
         * @param context  上下文
         * @param adType  广告类型
         * @param count  广告数量
         */
        private fun getADByGDT(
            context: Context,
            adType: AdType,
            count: Int
        ) {
            // Builds a fresh GDT express feed request for count ads, using AdConstant.GDT_ID as
            // the app ID, and forwards the loaded views wrapped in AdvertData to
            // mNewsListListener. A count of zero or below sends no request.
            logVerbose(this, "AdManagerLog", "adType:" + adType + "----count" + count)
            if (count <= 0) {
                return
            }
            // contentAD is overwritten here, so when doGetAdNewsList issues several GDT requests
            // only the last request object stays in the field.
            contentAD = NativeExpressAD(
                context, ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
                AdConstant.GDT_ID
                , getAdPosId(adType),
                object : NativeExpressAD.NativeExpressADListener {
                    override fun onNoAD(adError: AdError?) {
                        logVerbose(this, "AdManagerLog", "onNoAD:" + adError?.errorMsg.toString())
                    }

                    // Only this success path reaches the listener; onNoAD just logs, so the caller
                    // gets no callback when nothing is filled.
                    override fun onADLoaded(adList: MutableList<NativeExpressADView>?) {
                        //广告加载
                        val adData = AdvertData(AdType.GDT_NORMAL, AdFrom.GDT, null, adList)
                        logVerbose(this, "AdManagerLog", "mAdData:" + adList?.size.toString())
                        mNewsListListener?.onAdvertLoaded(adData)
                    }

                    override fun onRenderFail(adView: NativeExpressADView?) {
                        //广告渲染失败
                    }

                    override fun onRenderSuccess(adView: NativeExpressADView?) {
                        //广告渲染成功
                    }

                    override fun onADExposure(adView: NativeExpressADView?) {
                        //广告曝光
                        logVerbose(this, "AdManagerLog", "广点通广告曝光")
                    }

                    // The click goes to one of two listeners chosen by the class of the requesting
                    // Activity; from any other context, or with a null view, the click is only
                    // logged.
                    override fun onADClicked(adView: NativeExpressADView?) {
                        //广告点击
                        logVerbose(this, "AdManagerLog", "广点通广告点击")
                        if (adView != null) {
                            if (context is NewsWebActivity) {
                                mClickListener2?.onADClicked(adView)
                            }
                            if (context is WeatherActivity) {
                                mClickListener?.onADClicked(adView)
                            }
                        }
                    }

                    override fun onADClosed(adView: NativeExpressADView?) {
                        //广告关闭
                    }

                    override fun onADLeftApplication(adView: NativeExpressADView?) {
                        //广告点击跳出应用
                    }

                    override fun onADCloseOverlay(adView: NativeExpressADView?) {
                        //广告关闭蒙板
                    }

                    override fun onADOpenOverlay(adView: NativeExpressADView?) {
                        //广告开启蒙板
                    }
                })
            contentAD?.setBrowserType(BrowserType.Inner)
            // Asks the SDK for up to count views in one batch; they arrive together in onADLoaded.
            contentAD?.loadAD(count)
        }

        /**
         * 获取新闻详情页广点通信息流广告
         *
         * @param context  上下文
         * @param adType  广告类型
         * @param count  广告数量
         */
        private fun getNewsDetailListADByGDT(
            context: Context,
            adType: AdType,
            count: Int
        ) {
            // Same request as getADByGDT but with mGdtAppId as the app ID, no click forwarding,
            // and results sent to mNewsDetailListListener.
            logVerbose(this, "AdManagerLog", "adType:" + adType + "----count" + count)
            if (count <= 0) {
                return
            }
            contentAD = NativeExpressAD(
                context, ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
                mGdtAppId, getAdPosId(adType), object : NativeExpressAD.NativeExpressADListener {
                    // A no-fill is only logged, so the detail-list listener hears nothing when GDT
                    // has no ad.
                    override fun onNoAD(adError: AdError?) {
                        logVerbose(this, "eeeeeeee", "信息流gdt" + "onNoAD:" + adError?.errorMsg.toString())
                    }

                    override fun onADLoaded(adList: MutableList<NativeExpressADView>?) {
                        //广告加载
                        val adData = AdvertData(AdType.GDT_NORMAL, AdFrom.GDT, null, adList)
                        logVerbose(this, "AdManagerLog", "gdtmAdData:" + adList?.size.toString())
                        mNewsDetailListListener?.onAdvertLoaded(adData)
                    }

                    override fun onRenderFail(adView: NativeExpressADView?) {
                        //广告渲染失败
                    }

                    override fun onRenderSuccess(adView: NativeExpressADView?) {
                        //广告渲染成功
                    }

                    override fun onADExposure(adView: NativeExpressADView?) {
                        //广告曝光
                        logVerbose(this, "AdManagerLog", "gdt广点通广告曝光")
                    }

                    override fun onADClicked(adView: NativeExpressADView?) {
                        //广告点击
                        logVerbose(this, "AdManagerLog", "gdt广点通广告点击")
                    }

                    override fun onADClosed(adView: NativeExpressADView?) {
                        //广告关闭
                    }

                    override fun onADLeftApplication(adView: NativeExpressADView?) {
                        //广告点击跳出应用
                    }

                    override fun onADCloseOverlay(adView: NativeExpressADView?) {
                        //广告关闭蒙板
                    }

                    override fun onADOpenOverlay(adView: NativeExpressADView?) {
                        //广告开启蒙板
                    }
                })
            contentAD?.setBrowserType(BrowserType.Inner)
            contentAD?.loadAD(count)
        }

        /**
         * 获取新闻详情页广点通大图广告并放入容器
         */
        private fun getADByGDTLarge(
            context: Context,
            adType: AdType,
            container: ViewGroup?
        ) {
            // Loads one GDT express view, puts it straight into container, renders it, and then
            // also passes the whole list to mNewsDetailLargeListener. There is no count guard
            // because the count is fixed at 1.
            logVerbose(this, "AdManagerLog", "adType:" + adType)
            contentAD = NativeExpressAD(
                context, ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
                mGdtAppId, getAdPosId(adType), object : NativeExpressAD.NativeExpressADListener {
                    override fun onNoAD(adError: AdError?) {
                        logVerbose(this, "AdManagerLog", "onNoAD:" + adError?.errorMsg.toString())
                    }

                    override fun onADLoaded(adList: MutableList<NativeExpressADView>?) {
                        //广告加载
                        val adData = AdvertData(AdType.GDT_BIGPIC, AdFrom.GDT, null, adList)
                        logVerbose(this, "AdManagerLog", "mAdData:" + adList?.size.toString())
                        // The previously shown large view is destroyed before it is replaced, so
                        // only one stays alive at a time.
                        nativeExpressADView?.destroy()
                        // Forces the container visible; with a null container the safe calls make
                        // this and the following view steps do nothing.
                        if (container == null || container.visibility != View.VISIBLE) {
                            container?.visibility = View.VISIBLE
                        }
                        if ((container?.childCount ?: 0) > 0) {
                            container?.removeAllViews()
                        }
                        nativeExpressADView = adList!![0]
                        if (nativeExpressADView != null) {
                            val boundData: AdData = nativeExpressADView!!.boundData
                            boundData.adPatternType
                            (nativeExpressADView?.parent as? ViewGroup)?.removeAllViews()
                            container?.addView(nativeExpressADView)
                            // Rendering is asked for only after the view has been attached to the
                            // container.
                            nativeExpressADView!!.render()
                        }
                        mNewsDetailLargeListener?.onAdvertLoaded(adData)
                    }

                    override fun onRenderFail(adView: NativeExpressADView?) {
                        //广告渲染失败
                    }

                    override fun onRenderSuccess(adView: NativeExpressADView?) {
                        //广告渲染成功
                    }

                    override fun onADExposure(adView: NativeExpressADView?) {
                        //广告曝光
                        logVerbose(this, "AdManagerLog", "广点通广告曝光")
                    }

                    override fun onADClicked(adView: NativeExpressADView?) {
                        //广告点击
                        logVerbose(this, "AdManagerLog", "广点通广告点击")
                    }

                    override fun onADClosed(adView: NativeExpressADView?) {
                        //广告关闭
                    }

                    override fun onADLeftApplication(adView: NativeExpressADView?) {
                        //广告点击跳出应用
                    }

                    override fun onADCloseOverlay(adView: NativeExpressADView?) {
                        //广告关闭蒙板
                    }

                    override fun onADOpenOverlay(adView: NativeExpressADView?) {
                        //广告开启蒙板
                    }
                })
            contentAD?.setBrowserType(BrowserType.Inner)
            contentAD?.loadAD(1)
        }

        private fun getAdsByTT(
            context: Context, adType: AdType, count: Int
        ) {
            // Requests count TT feed ads through createAdslot and forwards the list, tagged with
            // the requested adType, to mNewsListListener; errors are only logged. A count of zero
            // or below returns without a request.
            logVerbose(this, "AdManagerLog", "adType:" + adType + "----count" + count)
            if (count == 0 || count < 0) {
                return
            }
            // The shared loader is created on first use only; every later TT call reuses it.
            if (mTTAdNative == null) {
                mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)
            }
            mTTAdNative?.loadFeedAd(
                createAdslot(context, adType, count),
                object : TTAdNative.FeedAdListener {
                    override fun onError(code: Int, message: String?) {
                        logVerbose(this, "AdManagerLog", "p0: Int" + code)
                        logVerbose(this, "AdManagerLog", "msg" + message)
                    }

                    override fun onFeedAdLoad(adList: MutableList<TTFeedAd>?) {
                        logVerbose(this, "AdManagerLog", "size:" + adList?.size.toString())
                        val adData = AdvertData(adType, AdFrom.TT, adList, null)
                        adList?.forEach {
                            logVerbose(this, "AdManagerLog", "title:" + it.getTitle() + "_img:" + it.getImageList().firstOrNull())
                        }
                        mNewsListListener?.onAdvertLoaded(adData)
                    }
                })
        }

        private fun getNewsDetailListAdsByTT(
            context: Context, adType: AdType, count: Int
        ) {
            // Detail-page twin of getAdsByTT: it builds the same slot, but a null list is dropped
            // and results go to mNewsDetailListListener.
            logVerbose(this, "AdManagerLog", "adType:" + adType + "----count" + count)
            if (count == 0 || count < 0) {
                return
            }
            if (mTTAdNative == null) {
                mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)
            }
            mTTAdNative?.loadFeedAd(
                createAdslot(context, adType, count),
                object : TTAdNative.FeedAdListener {
                    override fun onError(code: Int, message: String?) {
                        logVerbose(this, "AdManagerLog", "msg" + message)
                    }

                    override fun onFeedAdLoad(adList: MutableList<TTFeedAd>?) {
                        if (adList == null) {
                            return
                        }
                        var adData: AdvertData? = null
                        adData = AdvertData(adType, AdFrom.TT, adList, null)
                        adList.forEach {
                            logVerbose(this, "AdManagerLog", "detail:" + it.getTitle())
                        }
                        mNewsDetailListListener?.onAdvertLoaded(adData)
                    }
                })
        }

        fun doGetAdNewsDetailList(
            ads: List<AdType>?,
            context: Context,
            adListener: AdLoadListener
        ) {
            // Detail-page counterpart of doGetAdNewsList, without the permission check. A null or
            // empty list returns before the listener is stored, so any earlier listener stays in
            // place. Counts per type are derived the same way; for example [GDT_BIGPIC,
            // GDT_BIGPIC] gives one GDT_BIGPIC request for 2 ads.
            if (mAdParams == null) {
                initAdParams()
            }
            if (ads.isNullOrEmpty()) return
            mNewsDetailListListener = adListener
            var adsPost: MutableList<AdType?> = ArrayList<AdType?>()
            for (adtype in ads) {
                if (adtype == AdType.GDT_NORMAL) adsPost.add(adtype)
            }
            getNewsDetailListADByGDT(context, AdType.GDT_NORMAL, adsPost.size)

            adsPost = java.util.ArrayList<AdType?>()
            for (adtype in ads) {
                if (adtype == AdType.GDT_BIGPIC) adsPost.add(adtype)
            }
            getNewsDetailListADByGDT(context, AdType.GDT_BIGPIC, adsPost.size)

            adsPost = java.util.ArrayList<AdType?>()
            for (adtype in ads) {
                if (adtype == AdType.GDT_MULPIC) adsPost.add(adtype)
            }
            getNewsDetailListADByGDT(context, AdType.GDT_MULPIC, adsPost.size)

            adsPost = java.util.ArrayList<AdType?>()
            for (adtype in ads) {
                if (adtype == AdType.TT_NORMAL) adsPost.add(adtype)
            }
            getNewsDetailListAdsByTT(context, AdType.TT_NORMAL, adsPost.size)

            adsPost = java.util.ArrayList<AdType?>()
            for (adtype in ads) {
                if (adtype == AdType.TT_BIGPIC) adsPost.add(adtype)
            }
            getNewsDetailListAdsByTT(context, AdType.TT_BIGPIC, adsPost.size)

            adsPost = java.util.ArrayList<AdType?>()
            for (adtype in ads) {
                if (adtype == AdType.TT_MULPIC) adsPost.add(adtype)
            }
            getNewsDetailListAdsByTT(context, AdType.TT_MULPIC, adsPost.size)

            adsPost = java.util.ArrayList<AdType?>()
            for (adtype in ads) {
                if (adtype == AdType.TT_VIDEO) adsPost.add(adtype)
            }
            getNewsDetailListAdsByTT(context, AdType.TT_VIDEO, adsPost.size)
        }

        /**
         * AdMob reward video object, fetched once from MobileAds and reused by every load and
         * show.
         */
        private var mAdmobRewardedAd: RewardedVideoAd? = null


        /**
         * Loads an AdMob reward video. With isShow true it shows the video as soon as loading
         * finishes and reports onVideoLoad; with false, as preLoadAd uses it, loading only clears
         * the flag. The listener is replaced on every call, so only the latest isShow applies to a
         * pending load.
         */
        private fun loadAdmobRewardedAd(context: Context, isShow: Boolean = false) {
            if (mAdmobRewardedAd == null) {
                mAdmobRewardedAd = MobileAds.getRewardedVideoAdInstance(context)
            }
            val listener = object : RewardedVideoAdListener {
                override fun onRewardedVideoAdLoaded() {
                    // Clearing the flag here lets doGetRewardVideoAd accept the next request.
                    mRewardAdLoading = false
                    if (isShow) {
                        mAdmobRewardedAd?.show()
                        mRewardVideoListener?.onVideoLoad()
                    }
                }

                override fun onRewardedVideoAdOpened() {}

                override fun onRewardedVideoStarted() {}

                override fun onRewardedVideoAdClosed() {
                    mRewardVideoListener?.onVideoClose()
                }

                override fun onRewarded(rewardItem: RewardItem?) {}

                override fun onRewardedVideoAdLeftApplication() {}

                // A failed load clears the flag but makes no listener call, so the caller is not
                // told that the video did not load.
                override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                    mRewardAdLoading = false
                }

                override fun onRewardedVideoCompleted() {
                    mRewardVideoListener?.onVideoComplete()
                }
            }
            mAdmobRewardedAd?.setRewardedVideoAdListener(listener)
            mAdmobRewardedAd?.loadAd("", AdRequest.Builder().build())
        }
        /**
         * Inflates the large-picture layout for the first ad in nativeToutiaoAd, replaces whatever
         * the container holds with it, binds text, buttons and clicks through bindData, and loads
         * the first image when it is valid. Inflating with attachToRoot false uses container only
         * for layout parameters; the explicit addView does the attaching.
         */
        private fun loadTTAd(context: Context, nativeToutiaoAd: List<TTFeedAd>?, container: ViewGroup) {
            val view = LayoutInflater.from(context).inflate(R.layout.listitem_ad_large_pic_newsdetail,
                container,
                false)
            val his = nativeToutiaoAd!![0]
            logVerbose(this, "AdManagerLog", "loadTTAd title:" + his.title + "-imageList.size:" + his.imageList.size)
            val title = view.findViewById<TextView>(R.id.tv_listitem_ad_title)
            val desc = view.findViewById<TextView>(R.id.tv_listitem_ad_desc_large)
            val source = view.findViewById<TextView>(R.id.tv_listitem_ad_source)
            val icon = view.findViewById<ImageView>(R.id.iv_listitem_icon)
            val creativeBtn = view.findViewById<Button>(R.id.btn_listitem_creative)
            val startBtn = view.findViewById<Button>(R.id.btn_listitem_stop)
            val removeBtn = view.findViewById<Button>(R.id.btn_listitem_remove)
            // The container is cleared before adding, so repeated loads replace the ad view
            // instead of stacking new ones.
            container.removeAllViews()
            container.addView(view)
            bindData(context, container, his, creativeBtn, title, desc, source, icon, startBtn,
                removeBtn)
            val imgList = his.imageList
            if (imgList != null && imgList.isNotEmpty()) {
                val image = imgList[0]
                if (image != null && image.isValid) {
                    val controlImg = view.findViewById<ImageView>(R.id.iv_listitem_image)
                    loadImageWithSize(controlImg, image.imageUrl)

                    logVerbose(this, "AdManagerLog", "loadTTAd imageUrl:" + image.imageUrl)
                }
            }
        }


        /**
         * Registers container as the click area and creativeBtn as the creative button with the TT
         * ad, fills title, description, source and icon, then sets the buttons by interaction
         * type. Types 2 and 3 show one details label, 5 shows a call-now label, 4 is the download
         * case with start/pause and cancel buttons wired to the SDK download controller, and any
         * other type hides all three buttons. For type 4 the context must be an Activity.
         */
        private fun bindData(
          context:  Context,
          container:  ViewGroup,
          his: TTFeedAd,
          creativeBtn: Button,
          title: TextView,
          desc: TextView,
          source: TextView,
          icon: ImageView,
          startBtn: Button,
          removeBtn: Button
        ) {
            val clickViewList = java.util.ArrayList<View>()
            clickViewList.add(container)
            val creativeViewList = java.util.ArrayList<View>()
            creativeViewList.add(creativeBtn)
            his.registerViewForInteraction(
                container,  // 广告容器
                clickViewList,  // 可被点击的view列表
                creativeViewList,  // 触发创意按钮行为的view列表
                object : TTNativeAd.AdInteractionListener {
                    override fun onAdClicked(view: View?, ad: TTNativeAd?) {}

                    override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) {}

                    override fun onAdShow(ad: TTNativeAd?) {}
                }
            )
            title.text = his.title
            desc.text = his.description
            // A missing source shows a fixed placeholder label instead of an empty field.
            if (his.source == null) {
                source.text = "广告来源"
            } else {
                source.text = his.source
            }
            val adicon = his.icon
            if (adicon != null && adicon.isValid) {
                loadImageWithSize(icon, adicon.imageUrl)
            }
            when (his.getInteractionType()) {
                2, 3 -> {
                    creativeBtn.visibility = View.VISIBLE
                    creativeBtn.text = "查看详情"
                    startBtn.visibility = View.GONE
                    removeBtn.visibility = View.GONE
                }
                4 -> {
                    //下载类广告需要传入activity
                    his.setActivityForDownloadApp(context as Activity)
                    creativeBtn.visibility = View.VISIBLE
                    startBtn.visibility = View.VISIBLE
                    removeBtn.visibility = View.VISIBLE
                    bindDownloadListener(creativeBtn, container, startBtn, his)
                    bindDownLoadStatusController(startBtn, removeBtn, his)
                }
                5 -> {
                    creativeBtn.visibility = View.VISIBLE
                    creativeBtn.text = "立即拨打"
                    startBtn.visibility = View.GONE
                    removeBtn.visibility = View.GONE
                }
                else -> {
                    creativeBtn.visibility = View.GONE
                    startBtn.visibility = View.GONE
                    removeBtn.visibility = View.GONE
                }
            }
        }

        /**
         * Wires start/pause to toggling the download and remove to cancelling it; when the ad has
         * no controller, the safe calls make both buttons do nothing.
         */
        private fun bindDownLoadStatusController(startBtn: Button, removeBtn: Button, his: TTFeedAd) {
            val downloadStatusController = his.downloadStatusController
            //开始和暂停按钮
            startBtn.setOnClickListener { downloadStatusController?.changeDownloadStatus() }
            //取消按钮
            removeBtn.setOnClickListener { downloadStatusController?.cancelDownload() }
        }

        /**
         * Creates a listener that mirrors download progress on the two buttons, registers it with
         * the ad, and records it as the current listener for container. Every callback first
         * checks isCurrent, so once a reused container is bound to a newer ad, updates from the
         * older ad's listener are dropped.
         */
        private fun bindDownloadListener(
            creativeBtn: Button, container: ViewGroup, startBtn: Button, his: TTFeedAd) {
            val listener: TTAppDownloadListener = object : TTAppDownloadListener {
                // Identity comparison: true only while this exact listener is the one last stored
                // for the container.
                private fun isCurrent(): Boolean {
                    return mTTAppDownloadListenerMap[container] === this
                }

                @SuppressLint("SetTextI18n")
                override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                    if (!isCurrent()) {
                        return
                    }
                    // A totalBytes of zero or below would divide by zero, so progress shows 0%;
                    // otherwise the percent is integer division, e.g. 512 of 2048 bytes gives 25%.
                    if (totalBytes <= 0L) {
                        creativeBtn.text = "0%"
                    } else {
                        creativeBtn.text = (currBytes * 100 / totalBytes).toString() + "%"
                    }
                    startBtn.text = "下载中"
                }

                override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                    if (!isCurrent()) {
                        return
                    }
                    creativeBtn.text = "重新下载"
                    startBtn.text = "重新下载"
                }

                override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
                    if (!isCurrent()) {
                        return
                    }
                    creativeBtn.text = "点击安装"
                    startBtn.text = "点击安装"
                }

                @SuppressLint("SetTextI18n")
                override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                    if (!isCurrent()) {
                        return
                    }
                    if (totalBytes <= 0L) {
                        creativeBtn.text = "0%"
                    } else {
                        creativeBtn.text = (currBytes * 100 / totalBytes).toString() + "%"
                    }
                    startBtn.text = "下载暂停"
                }

                override fun onIdle() {
                    if (!isCurrent()) {
                        return
                    }
                    creativeBtn.text = "开始下载"
                    startBtn.text = "开始下载"
                }

                override fun onInstalled(fileName: String, appName: String) {
                    if (!isCurrent()) {
                        return
                    }
                    creativeBtn.text = "点击打开"
                    startBtn.text = "点击打开"
                }
            }
            his.setDownloadListener(listener) // 注册下载监听器
            // Storing after registration makes this listener the current one for the container and
            // displaces any listener of an earlier ad bound there.
            mTTAppDownloadListenerMap[container] = listener
        }


    /**
     * Serves a cached large TT ad when it is fresh. With no cache it fetches. With a cache entry
     * that holds no ad it restamps the entry and fetches, but only when container is non-null.
     * With an ad younger than 30 minutes (1000*60*30 = 1,800,000 ms) and a container, it shows the
     * cached ad, clears the cache and fetches again. An older ad or a null container restamps the
     * entry and fetches. Example: an ad cached 10 minutes ago is shown at once, while one cached
     * 40 minutes ago is replaced by a new request.
     */
    private fun getAdsByTTLargePre(context: Context, container: ViewGroup?) {
        logVerbose(this, "AdManagerLog", "start-container:" + container)
        if (mTTLargeAd == null) {
            logVerbose(this, "AdManagerLog", "mTTLargeAd == null")
            getAdsByTTLarge(context, container)
        } else if (mTTLargeAd!!.ad == null) {
            if (container != null) {
                // The entry is restamped with no ad rather than cleared, so the next call lands in
                // this branch again.
                mTTLargeAd = TTAdFeedData(null, System.currentTimeMillis())
                getAdsByTTLarge(context, container)
                logVerbose(this, "AdManagerLog", "container != nulll")
            }
        } else {
            //判断是否超过时间默认半小时超过后重新请求
            val now = System.currentTimeMillis()
            //不超过半小时且容器不为空则直接使用预加载广告，否则重新加载
            if (now - mTTLargeAd!!.adTime <= 1000 * 60 * 30 && container != null) {
                // The follow-up request draws into the same container when it returns, so the
                // cached ad shown here is later replaced by the newly fetched one.
                loadTTAd(context, listOf(mTTLargeAd!!.ad!!), container)
                mTTLargeAd = null
                getAdsByTTLarge(context, container)
                logVerbose(this, "AdManagerLog", "!timeout && container!=nul")
            } else {
                mTTLargeAd = TTAdFeedData(null, System.currentTimeMillis())
                getAdsByTTLarge(context, container)
                logVerbose(this, "AdManagerLog", "timeout || container==nul")
            }
        }
    }

    /**
     * Requests one TT big-picture feed ad sized to 70% of the screen width and 30% of its height,
     * e.g. 756x576 on a 1080x1920 screen, and draws it into container through loadTTAd. An empty
     * result or a null container discards the response, errors are only logged, and no listener is
     * notified on any path.
     */
    private fun getAdsByTTLarge(context: Context, container: ViewGroup?) {
        //创建TTAdNative对象
        if (mTTAdNative == null) {
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)
        }
        //创建广告请求参数AdSlot
        val adTT = AdSlot.Builder()
            .setCodeId(getAdPosId(AdType.TT_BIGPIC))
            .setImageAcceptedSize(
                (DisplayUtils.getScreenWidth(context).toDouble() * 0.7).toInt(),
                (DisplayUtils.getScreenHeight(context).toDouble() * 0.3).toInt()
            )
            .setSupportDeepLink(true)
            .setAdCount(1)
            .build()
        mTTAdNative?.loadFeedAd(adTT, object : TTAdNative.FeedAdListener {
            override fun onError(code: Int, message: String?) {
                logVerbose(this, "AdManagerLog", "msg" + message)
                logVerbose(this, "AdManagerLog", "code" + code.toString())
            }

            override fun onFeedAdLoad(adList: MutableList<TTFeedAd>?) {
                logVerbose(this, "AdManagerLog", "size:" + adList?.size.toString())
                if (adList == null || adList.isEmpty()) {
                    return
                }
                if (container != null) {
                    loadTTAd(context, adList, container)
                }
            }
        })
    }

    /**
     * 创建穿山甲广告请求参数
     * @param context
     * @param adType
     * @param count
     * @return
     */
    private fun createAdslot(
        context: Context, adType: AdType, count: Int
    ): AdSlot {
        // Common TT slot for feed and reward-video requests: the slot ID comes from getAdPosId,
        // the image size is the full screen, and count ads are asked for. The reward name, the
        // amount of 3 and the other fields are set on every slot, feed slots included.
        return AdSlot.Builder()
            .setCodeId(getAdPosId(adType)) //广告位ID
            .setImageAcceptedSize(
                DisplayUtils.getScreenWidth(context),
                DisplayUtils.getScreenHeight(context)
            )
            .setSupportDeepLink(true) //是否支持deeplink
            .setAdCount(count) //请求广告数量
            .setRewardName("金币") //奖励的名称
            .setRewardAmount(3) //奖励的数量
            .setUserID("") //用户id
            .setOrientation(2) //期望视频播放的方向
            .setMediaExtra("media_extra") //用户透传的信息
            .build()
    }

    /**
     * 加载穿山甲开屏广告
     *
     * @param context 上下文
     */
    private fun loadTTSplashAd(context: Context, splashAdLoadListener: SplashAdLoadListener) {
        // Loads a TT splash for mTTKPPosId and passes the loaded splash object to the listener
        // without showing it here; errors and timeouts both report onSplashFailed. The final 2000
        // is the SDK wait limit in milliseconds before onTimeout.
        mSplashAdListener = splashAdLoadListener
        if (mTTAdNative == null) {
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)
        }
        val adSlot = AdSlot.Builder()
            .setCodeId(mTTKPPosId) //广告位ID
            .setImageAcceptedSize(
                DisplayUtils.getScreenWidth(context),
                DisplayUtils.getScreenHeight(context)
            )
            .setSupportDeepLink(true) // 是否支持deeplink
            .build()
        mTTAdNative?.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String) {
                mSplashAdListener?.onSplashFailed()
                logVerbose(this, "AdManagerLog", message)
            }

            override fun onSplashAdLoad(ttSplashAd: TTSplashAd?) {
                logVerbose(this, "AdManagerLog", "开屏广告请求成功")
                mSplashAdListener?.onSplashLoaded(ttSplashAd)
            }

            override fun onTimeout() {
                mSplashAdListener?.onSplashFailed()
                logVerbose(this, "AdManagerLog", "开屏广告加载超时")
            }
        }, 2000)
    }

    /**
     * 加载广点通开屏
     *
     * @param activity
     */
    private fun loadGDTSplashAd(activity: Activity, container: ViewGroup?) {
        // Builds a GDT splash in container with 3000 as the wait argument. The listener gets
        // onSplashLoaded(null) on exposure and onSplashFailed on no fill, click or dismissal, so
        // onSplashFailed also arrives after a splash was shown. A null container returns at once
        // without any callback.
        if (container == null) return
        val splashAD = SplashAD(
            activity, container, "YOUR_GDT_SPLASH_POS_ID",
            object : SplashADListener {
                override fun onADClicked() {
                    mSplashAdListener?.onSplashFailed()
                    logVerbose(this, "AdManagerLog", "onADClicked")
                }

                override fun onADDismissed() {
                    mSplashAdListener?.onSplashFailed()
                    logVerbose(this, "AdManagerLog", "onADDismissed")
                }

                override fun onADExposure() {
                    mSplashAdListener?.onSplashLoaded(null)
                    logVerbose(this, "AdManagerLog", "onADExposure")
                }

                override fun onADPresent() {
                    logVerbose(this, "AdManagerLog", "onADPresent")
                }

                override fun onADTick(millisUntilFinished: Long) {
                    logVerbose(this, "AdManagerLog", "onADTick")
                }

                override fun onNoAD(adError: AdError?) {
                    mSplashAdListener?.onSplashFailed()
                    logVerbose(this, "AdManagerLog", "onNoAD:" + adError?.errorMsg.toString())
                }

                override fun onADLoaded(expireTimestamp: Long) {}
            }, 3000
        )
    }

    /**
     * 加载admob开屏
     */
    private fun loadAdmobSplash(activity: Activity) {
        // Uses an AdMob interstitial as the splash: on load it reports onSplashLoaded(null) and
        // shows the ad, while a failed load, a click and a close each report onSplashFailed, so
        // the listener can get onSplashFailed after a successful show.
        val interstitialAd = InterstitialAd(activity)
        interstitialAd.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                logVerbose(this, "AdManagerLog", "onAdLoaded")
                mSplashAdListener?.onSplashLoaded(null)
                interstitialAd.show()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                logVerbose(this, "AdManagerLog", "onAdFailedToLoad:$errorCode")
                mSplashAdListener?.onSplashFailed()
            }

            override fun onAdOpened() {
                logVerbose(this, "AdManagerLog", "onAdOpened")
            }

            override fun onAdClicked() {
                logVerbose(this, "AdManagerLog", "onAdClicked")
                mSplashAdListener?.onSplashFailed()
            }

            override fun onAdLeftApplication() {
                logVerbose(this, "AdManagerLog", "onAdLeftApplication")
            }

            override fun onAdClosed() {
                mSplashAdListener?.onSplashFailed()
                logVerbose(this, "AdManagerLog", "onAdClosed")
            }
        })
        interstitialAd.setAdUnitId("")
        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    //广告请求监听
    interface AdLoadListener {
        /**
         * 广告加载回调
         *
         * @param advertData 广告类
         */
        fun onAdvertLoaded(advertData: AdvertData)


    }

    /**
     * Splash outcome callback; the TT path passes its loaded splash object, while the GDT and
     * AdMob paths always pass null.
     */
    interface SplashAdLoadListener {
        /**
         * 广告加载回调
         *
         * @param ttSplashAd
         */
        fun onSplashLoaded(ttSplashAd: TTSplashAd?)

        fun onSplashFailed()
    }

    /**
     * Reward video lifecycle shared by the TT and AdMob paths: onVideoLoad when the video starts
     * showing, onVideoClose when it closes, and onVideoComplete when playback finishes.
     */
    interface RewardVideoListener {
        fun onVideoLoad()
        fun onVideoClose()
        fun onVideoComplete()
    }

    /**
     * 显示admob激励视频
     */
    private fun showAdmobRewardVideo(context: Context) {
        // Shows a preloaded AdMob reward video at once when one is ready; otherwise it starts a
        // load that shows the video when it finishes.
        if (mAdmobRewardedAd != null && mAdmobRewardedAd!!.isLoaded()) {
            mRewardAdLoading = false
            mAdmobRewardedAd?.show()
            mRewardVideoListener?.onVideoLoad()
        } else {
            loadAdmobRewardedAd(context, true)
        }
    }

    /**
     * Receives the clicked view from getADByGDT's click callback.
     */
    interface OnAdClickListener {
        fun onADClicked(adView: NativeExpressADView)
    }

    /**
     * Only clicks on feed ads requested from a WeatherActivity reach this listener.
     */
    fun setGDTAdClickListener(listener: OnAdClickListener) {
        mClickListener = listener
    }

    /**
     * Loads one TT reward video through the TT_JILiV slot and shows it as soon as it loads. Show,
     * close and complete events go to mRewardVideoListener, while load errors, caching and video
     * errors only clear the loading flag. The context must be an Activity for the show call.
     */
    private fun getRewardVideo(context: Context) {
        if (mTTAdNative == null) {
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)
        }

        mTTAdNative?.loadRewardVideoAd(
            createAdslot(context, AdType.TT_JILiV, 1),
            object : TTAdNative.RewardVideoAdListener {
                override fun onError(code: Int, message: String?) {
                    mRewardAdLoading = false
                    logVerbose(this, "AdManagerLog", "onError$message")
                }

                override fun onRewardVideoCached() {
                    mRewardAdLoading = false
                }

                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                    logVerbose(this, "AdManagerLog", "onRewardVideoAdLoad")

                    mttRewardVideoAd = ad
                    mttRewardVideoAd?.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                        override fun onAdShow() {
                            mRewardAdLoading = false
                            mRewardVideoListener?.onVideoLoad()
                        }

                        override fun onAdVideoBarClick() {}
                        override fun onAdClose() {
                            mRewardVideoListener?.onVideoClose()
                        }

                        override fun onVideoComplete() {
                            mRewardVideoListener?.onVideoComplete()
                        }

                        override fun onRewardVerify(
                            rewardVerify: Boolean,
                            rewardAmount: Int,
                            rewardName: String?,
                            code: Int,
                            msg: String?,
                        ) {
                        }

                        override fun onVideoError() {
                            mRewardAdLoading = false
                        }

                        override fun onSkippedVideo() {}
                    })
                    mttRewardVideoAd?.setDownloadListener(object : TTAppDownloadListener {
                        override fun onIdle() {}

                        override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {}

                        override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {}

                        override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {}

                        override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {}

                        override fun onInstalled(fileName: String?, appName: String?) {}
                    })
                    // Showing inside the load callback means there is no separate show step; the
                    // video plays on the Activity given to this request, in custom-scene mode with
                    // a fixed scene label.
                    mttRewardVideoAd?.showRewardVideoAd(
                        context as Activity,
                        TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test"
                    )
                }
            })
    }

    /**
     * 获取激励视频广告
     */
    fun doGetRewardVideoAd(
        activity: Activity?,
        rewardVideoListener: RewardVideoListener
    ) {
        // Parameters are loaded before the null check, so this runs even when activity is null.
        if (mAdParams == null) {
            initAdParams()
        }
        if (activity == null) return
        // The listener is replaced before the in-flight check, so a second call during loading
        // sends the pending video's events to the new listener without starting another load.
        mRewardVideoListener = rewardVideoListener
        if (mRewardAdLoading) {
            return
        }
        // The flag set here is cleared by the platform callbacks; mReWardVideoFrom "1" loads
        // through TT and "2" shows or loads through AdMob.
        mRewardAdLoading = true
        if (mReWardVideoFrom == "1") {
            getRewardVideo(activity) //加载穿山甲看视频广告
        }
        if (mReWardVideoFrom == "2") {
            showAdmobRewardVideo(activity)
        }
    }

    /**
     * Stores the listener, loads the parameters, then draws a platform with weightChoice; weights
     * that sum to zero report onSplashFailed at once. The GDT and AdMob paths need context to be
     * an Activity, and the GDT path needs a container because it returns silently without one.
     */
    fun doGetSplashAd(
        context: Context, container: ViewGroup? = null,
        splashAdLoadListener: SplashAdLoadListener
    ) {
        mSplashAdListener = splashAdLoadListener
        if (mAdParams == null) {
            initAdParams()
        }
        val weightChoice = weightChoice()
        if (weightChoice.isEmpty()) {
            mSplashAdListener?.onSplashFailed()
            return
        }
        logVerbose(this, "AdManagerLog", "weightChoice:$weightChoice")
        if (weightChoice == "GDT") { //广点通开屏
            loadGDTSplashAd(context as Activity, container)
        }
        if (weightChoice == "TT") { //穿山甲开屏
            loadTTSplashAd(context, splashAdLoadListener)
        }
        if (weightChoice == "ADMOB") { //admob开屏
            loadAdmobSplash(context as Activity)
        }
    }

    /**
     * Only clicks on feed ads requested from a NewsWebActivity reach this listener.
     */
    fun setGDTAdClickListener2(listener: OnAdClickListener) {
        mClickListener2 = listener
    }

    /**
     * Holds its initial value until initAdParams applies a non-empty ToutiaoAppid; this getter
     * does not load parameters itself.
     */
    fun getTTAppId(): String {
        return mTTAppId
    }

    /**
     * Reads mReWardVideoFrom without loading parameters first, so until an entry point has run
     * initAdParams it still holds "1" and nothing is preloaded. With "2" it loads an AdMob reward
     * video without showing it, ready for showAdmobRewardVideo.
     */
    fun preLoadAd(context: Context) {
        if (mReWardVideoFrom == "2") {
            loadAdmobRewardedAd(context) //预加载admob激励视频
        }
    }

    /**
     * 单例实现 禁止多线程访问
     */
    companion object {
        /**
         * The getter creates the single instance on first read and never returns null, which is
         * what keeps the !! in get() from throwing. get() is synchronized on the companion, so
         * concurrent first calls share one instance.
         */
        private var instance: AdManager2? = null
            get() {
                if (field == null) {
                    field = AdManager2()
                }
                return field
            }
        var adRequestPres: List<AdRequestPre>? = null

        @Synchronized
        fun get(): AdManager2 {
            return instance!!
        }
    }
}
