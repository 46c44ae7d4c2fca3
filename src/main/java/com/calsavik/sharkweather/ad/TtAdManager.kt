/*
 * Keeps in-memory queues of preloaded ads from the TTAd SDK: large native feed, small native feed,
 * banner, and two separate interstitial queues. Each load method first drops queued entries older
 * than 30 minutes or already marked shown. If enough entries remain, it returns without a request;
 * otherwise it asks the SDK for one ad, and the callback appends a timestamped bean and filters
 * the queue again. The next and show methods take the head of a queue, mark it shown and remove
 * it, and return null when the queue is empty, so a load call has to complete first. The
 * interstitial show methods wrap the ad in a non-cancelable dialog that is wired to the SDK by
 * buildInsertDialog and filled in once Glide delivers the main image.
 */
package com.calsavik.sharkweather.ad

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.db.bean.TTAdBannerBean
import com.calsavik.sharkweather.db.bean.TTAdIntersBean
import com.calsavik.sharkweather.db.bean.TTAdNativeBean
import java.io.ByteArrayOutputStream

/**
 * Private constructor, so all queues are shared through the single instance handed out by
 * getInstance.
 */
class TtAdManager private constructor() {

    companion object {
        private var instance: TtAdManager? = null
        /**
         * Synchronized, so two threads calling this for the first time cannot create two instances
         * with separate queues.
         */
        @Synchronized
        fun getInstance(): TtAdManager {
            if (instance == null) {
                instance = TtAdManager()
            }
            return instance!!
        }
    }


    /**
     * Holds the interstitial ad most recently handed to a dialog by showInterstitialDialog or
     * showFragmentInterstitial.
     */
    private var lastInteractionAd: TTNativeAd? = null

    /**
     * The list returned by nextNativeFeedAd; it holds at most one ad at a time.
     */
    private var nativeFeedAds: MutableList<TTFeedAd> = mutableListOf()
    /**
     * The list returned by nextSmallNativeFeedAd, reused in the same way.
     */
    private var smallNativeFeedAds: MutableList<TTFeedAd> = mutableListOf()//小原生
    /**
     * Queue of loaded large native ads, oldest first; loadNativeFeedAds fills it and
     * nextNativeFeedAd consumes it.
     */
    private var nativeAdBeans: MutableList<TTAdNativeBean> = mutableListOf()
    private var smallNativeAdBeans: MutableList<TTAdNativeBean> = mutableListOf()//小原生


    /**
     * Queue filled by loadInterstitialAds and consumed by showInterstitialDialog.
     */
    private var intersAdBeans: MutableList<TTAdIntersBean> = mutableListOf()
    /**
     * Queue filled by loadFragmentInterstitialAds and consumed by showFragmentInterstitial; it is
     * kept apart from intersAdBeans, so the two callers never take each other's ads.
     */
    private var intersFragmentAdBeans: MutableList<TTAdIntersBean> = mutableListOf()

    /**
     * Banner queue; loadBannerAds lets it grow past the two-entry limit used by the other queues.
     */
    private var bannerAdBeans: MutableList<TTAdBannerBean> = mutableListOf()


    /**
     * Returns a new list without shown beans; an empty input is returned as the same object rather
     * than a copy.
     */
    private fun filterUnshownNativeBeans(beans: MutableList<TTAdNativeBean>): MutableList<TTAdNativeBean> {
        if (beans.isEmpty()) {
            return beans
        }
        val ads: MutableList<TTAdNativeBean> = mutableListOf()
        for (bean in beans) {
            if (bean.hasShowed) {
                continue
            }
            ads.add(bean)
        }
        return ads
    }

    /**
     * Returns a new list holding only beans loaded within the last 30 minutes; the bean time and
     * the clock are both in milliseconds.
     */
    private fun filterFreshNativeBeans(beans: MutableList<TTAdNativeBean>): MutableList<TTAdNativeBean> {
        if (beans.isEmpty()) {
            return beans
        }
        val ads: MutableList<TTAdNativeBean> = mutableListOf()
        for (bean in beans) {
            // Uses the absolute age, so a bean stamped more than 30 minutes in the future is
            // dropped too. For example, an age of 1,860,000 ms is over 1,800,000 and is skipped,
            // while 1,700,000 ms is kept.
            if (Math.abs(System.currentTimeMillis() - bean.mAdTime) > 1800000) {
                continue
            }
            ads.add(bean)
        }
        return ads
    }

    /**
     * Pops the oldest small native ad, or returns null when the queue is empty.
     */
    fun nextSmallNativeFeedAd(): MutableList<TTFeedAd>? {
        if (smallNativeAdBeans.isNullOrEmpty().not()) {
            // The same list object is cleared and refilled on each call, so a list returned
            // earlier changes when this is called again.
            smallNativeFeedAds.clear()
            val ad = smallNativeAdBeans[0].ttFeedAd
            smallNativeFeedAds.add(ad)
            // Marks the bean shown before removing it; if the same bean is still referenced
            // elsewhere, the unshown filters will skip it.
            smallNativeAdBeans[0].hasShowed = true
            smallNativeAdBeans.removeAt(0)
            return smallNativeFeedAds
        }
        return null
    }

    /**
     * Same pop logic as nextSmallNativeFeedAd, applied to the large native queue and its reused
     * result list.
     */
    fun nextNativeFeedAd(): MutableList<TTFeedAd>? {
        if (nativeAdBeans.isNullOrEmpty().not()) {
            nativeFeedAds.clear()
            val ad = nativeAdBeans[0].ttFeedAd
            nativeFeedAds.add(ad)
            nativeAdBeans[0].hasShowed = true
            nativeAdBeans.removeAt(0)
            return nativeFeedAds
        }
        return null
    }

    /**
     * Interstitial version of the 30-minute freshness filter; same absolute-age rule and same
     * handling of empty input.
     */
    private fun filterFreshInterBeans(beans: MutableList<TTAdIntersBean>): MutableList<TTAdIntersBean> {
        if (beans.isEmpty()) {
            return beans
        }
        val ads: MutableList<TTAdIntersBean> = mutableListOf()
        for (bean in beans) {
            if (Math.abs(System.currentTimeMillis() - bean.mAdTime) > 1800000) {
                continue
            }
            ads.add(bean)
        }
        return ads
    }

    /**
     * Interstitial version of the unshown filter.
     */
    private fun filterUnshownInterBeans(beans: MutableList<TTAdIntersBean>): MutableList<TTAdIntersBean> {
        if (beans.isEmpty()) {
            return beans
        }
        val ads: MutableList<TTAdIntersBean> = mutableListOf()
        for (bean in beans) {
            if (bean.hasShowed) {
                continue
            }
            ads.add(bean)
        }
        return ads
    }

    /**
     * Banner version of the 30-minute freshness filter.
     */
    private fun filterFreshBannerBeans(beans: MutableList<TTAdBannerBean>): MutableList<TTAdBannerBean> {
        if (beans.isEmpty()) {
            return beans
        }
        val ads: MutableList<TTAdBannerBean> = mutableListOf()
        for (bean in beans) {
            if (Math.abs(System.currentTimeMillis() - bean.mAdTime) > 1800000) {
                continue
            }
            ads.add(bean)
        }
        return ads
    }

    /**
     * Banner version of the unshown filter.
     */
    private fun filterUnshownBannerBeans(beans: MutableList<TTAdBannerBean>): MutableList<TTAdBannerBean> {
        if (beans.isEmpty()) {
            return beans
        }
        val ads: MutableList<TTAdBannerBean> = mutableListOf()
        for (bean in beans) {
            if (bean.hasShowed) {
                continue
            }
            ads.add(bean)
        }
        return ads
    }

    /**
     * When no TTAdNative is passed in, one is created from context, and the SDK is asked to
     * request its permissions if needed.
     */
    fun loadNativeFeedAds(context: Context, adNative: TTAdNative? = null) {
        var localAdNative: TTAdNative? = adNative
        if (localAdNative == null) {
            localAdNative = TTAdSdk.getAdManager().createAdNative(context)
            TTAdSdk.getAdManager().requestPermissionIfNecessary(context)
        }
        // 移除超过30分钟或已展示的广告
        if (nativeAdBeans.isNullOrEmpty().not()) {
            // Removes entries through the iterator so the queue can be pruned in place during the
            // loop; an expired bean is removed once and the shown check is skipped for it.
            val iterator = nativeAdBeans.iterator()
            while (iterator.hasNext()) {
                val bean = iterator.next()
                val age = System.currentTimeMillis() - bean.mAdTime
                if (Math.abs(age) > 1800000) {
                    iterator.remove()
                    continue
                }
                if (bean.hasShowed) {
                    iterator.remove()
                }
            }
        }
        // Only requests more when zero or one entry remains after pruning. For example, two fresh
        // unshown beans return here, while one bean triggers a request.
        if (nativeAdBeans.size > 1) {
            return
        }

        // Asks for a single ad at a preferred image size of 640 by 320 using the large native code
        // id.
        val adSlot = AdSlot.Builder()
            .setCodeId(AdKeys.ttNativeKey)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(640, 320)
            .setAdCount(1)
            .build()
        // The safe call only matters when a caller passes null and creation also yields null; in
        // that case nothing is requested.
        localAdNative?.loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {
            // A failed load leaves the queue as it is; the next call to this method tries again.
            override fun onError(code: Int, message: String?) {
            }

            // Each delivered ad is stamped with the current time and starts as not shown.
            override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
                if (ads.isNullOrEmpty()) {
                    return
                }
                for (ad in ads) {
                    val bean = TTAdNativeBean(ad, System.currentTimeMillis(), false)
                    nativeAdBeans.add(bean)
                    // Filters again after every append, in case time passed or ads were shown
                    // while the request was pending.
                    var beans: MutableList<TTAdNativeBean> =
                        filterFreshNativeBeans(nativeAdBeans)

                    // The filtered list replaces the queue only when it is non-empty; if every
                    // bean would be dropped, the old queue is kept as it was.
                    if (beans.isNullOrEmpty().not()) {
                        nativeAdBeans = beans
                    }

                    // Runs the unshown filter after the freshness filter, on whichever list
                    // survived the first step.
                    beans = filterUnshownNativeBeans(nativeAdBeans)
                    if (beans.isNullOrEmpty().not()) {
                        nativeAdBeans = beans
                    }
                }
            }
        })
    }

    /**
     * Same flow as loadNativeFeedAds, but it fills the small native queue using the small native
     * code id.
     */
    fun loadSmallNativeFeedAds(context: Context, adNative: TTAdNative? = null) {
        var localAdNative: TTAdNative? = adNative
        if (localAdNative == null) {
            localAdNative = TTAdSdk.getAdManager().createAdNative(context)
            TTAdSdk.getAdManager().requestPermissionIfNecessary(context)
        }
        // 移除超过30分钟或已展示的广告
        if (smallNativeAdBeans.isNullOrEmpty().not()) {
            val iterator = smallNativeAdBeans.iterator()
            while (iterator.hasNext()) {
                val bean = iterator.next()
                val age = System.currentTimeMillis() - bean.mAdTime
                if (Math.abs(age) > 1800000) {
                    iterator.remove()
                    continue
                }
                if (bean.hasShowed) {
                    iterator.remove()
                }
            }
        }
        // The same rule of zero or one remaining entry applies before a new request is made.
        if (smallNativeAdBeans.size > 1) {
            return
        }

        val adSlot = AdSlot.Builder()
            .setCodeId(AdKeys.ttSmallNativeKey)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(640, 320)
            .setAdCount(1)
            .build()
        localAdNative?.loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {
            override fun onError(code: Int, message: String?) {
            }

            override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
                if (ads.isNullOrEmpty()) {
                    return
                }
                for (ad in ads) {
                    val bean = TTAdNativeBean(ad, System.currentTimeMillis(), false)
                    smallNativeAdBeans.add(bean)
                    var beans: MutableList<TTAdNativeBean> =
                        filterFreshNativeBeans(smallNativeAdBeans)

                    if (beans.isNullOrEmpty().not()) {
                        smallNativeAdBeans = beans
                    }

                    beans = filterUnshownNativeBeans(smallNativeAdBeans)
                    if (beans.isNullOrEmpty().not()) {
                        smallNativeAdBeans = beans
                    }
                }
            }
        })
    }

    /**
     * Always creates a new TTAdNative from the activity, then prunes the fragment interstitial
     * queue the same way the native loaders do.
     */
    fun loadFragmentInterstitialAds(activity: Activity) {
        val adNative = TTAdSdk.getAdManager().createAdNative(activity)
        TTAdSdk.getAdManager().requestPermissionIfNecessary(activity)

        // 移除超过30分钟或已展示的广告
        if (intersFragmentAdBeans.isNullOrEmpty().not()) {
            val iterator = intersFragmentAdBeans.iterator()
            while (iterator.hasNext()) {
                val bean = iterator.next()
                val age = System.currentTimeMillis() - bean.mAdTime
                if (Math.abs(age) > 1800000) {
                    iterator.remove()
                    continue
                }
                if (bean.hasShowed) {
                    iterator.remove()
                }
            }
        }

        // Skips the request when two or more usable interstitials are already queued.
        if (intersFragmentAdBeans.size > 1) {
            return
        }

        // Only the first ad in each response is queued; any extra ads in the list are ignored.
        val interstitialListener = object : TTAdNative.NativeAdListener {

            override fun onError(code: Int, message: String) {
            }

            @SuppressLint("WrongThread")
            override fun onNativeAdLoad(ads: MutableList<TTNativeAd>?) {
                if (ads.isNullOrEmpty()) {
                    return
                }
                val ad = ads[0]
                val bean = TTAdIntersBean(ad, System.currentTimeMillis(), false)
                intersFragmentAdBeans.add(bean)

                // Filters by freshness first and then by shown state, keeping the old queue
                // whenever a filter would empty it.
                var beans: MutableList<TTAdIntersBean> =
                    filterFreshInterBeans(intersFragmentAdBeans)
                if (beans.isNullOrEmpty().not()) {
                    intersFragmentAdBeans = beans
                }

                beans = filterUnshownInterBeans(intersFragmentAdBeans)
                if (beans.isNullOrEmpty().not()) {
                    intersFragmentAdBeans = beans
                }
            }
        }

        // Any exception thrown while building the slot or starting the request is caught and
        // ignored, so the call simply leaves the queue unchanged.
        try {
            val adSlot: AdSlot = AdSlot.Builder()
                .setCodeId(AdKeys.ttInterKey) //广告id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setNativeAdType(AdSlot.TYPE_INTERACTION_AD)
                .build()

            adNative.loadNativeAd(adSlot, interstitialListener)
        } catch (ex: Exception) {
        }
    }

    /**
     * Same flow as loadFragmentInterstitialAds, but it fills intersAdBeans using the same
     * interstitial code id and a portrait size of 1080 by 1920.
     */
    fun loadInterstitialAds(activity: Activity) {
        val adNative = TTAdSdk.getAdManager().createAdNative(activity)
        TTAdSdk.getAdManager().requestPermissionIfNecessary(activity)

        // 移除超过30分钟或已展示的广告
        if (intersAdBeans.isNullOrEmpty().not()) {
            val iterator = intersAdBeans.iterator()
            while (iterator.hasNext()) {
                val bean = iterator.next()
                val age = System.currentTimeMillis() - bean.mAdTime
                if (Math.abs(age) > 1800000) {
                    iterator.remove()
                    continue
                }
                if (bean.hasShowed) {
                    iterator.remove()
                }
            }
        }

        if (intersAdBeans.size > 1) {
            return
        }

        val interstitialListener = object : TTAdNative.NativeAdListener {

            override fun onError(code: Int, message: String) {
            }

            override fun onNativeAdLoad(ads: MutableList<TTNativeAd>?) {
                if (ads.isNullOrEmpty()) {
                    return
                }
                val ad = ads[0]
                val bean = TTAdIntersBean(ad, System.currentTimeMillis(), false)
                intersAdBeans.add(bean)

                // Here the unshown filter runs before the freshness filter, the reverse of the
                // fragment loader; each step still keeps the old queue whenever its result is
                // empty.
                var beans: MutableList<TTAdIntersBean> = filterUnshownInterBeans(intersAdBeans)
                if (beans.isNullOrEmpty().not()) {
                    intersAdBeans = beans
                }

                beans = filterFreshInterBeans(intersAdBeans)

                if (beans.isNullOrEmpty().not()) {
                    intersAdBeans = beans
                }
            }

        }

        try {
            val adSlot: AdSlot = AdSlot.Builder()
                .setCodeId(AdKeys.ttInterKey) //广告id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setNativeAdType(AdSlot.TYPE_INTERACTION_AD)
                .build()

            adNative.loadNativeAd(adSlot, interstitialListener)
        } catch (ex: Exception) {
        }
    }

    /**
     * Pops the oldest banner ad with the same mark-and-remove steps as the native getters,
     * returning the ad directly instead of a list.
     */
    fun nextBannerAd(): TTNativeAd? {
        if (bannerAdBeans.isNullOrEmpty().not()) {
            val ad = bannerAdBeans[0].ttBannerAd
            bannerAdBeans[0].hasShowed = true
            bannerAdBeans.removeAt(0)
            return ad
        }
        return null
    }

    /**
     * Prunes before creating the TTAdNative, so a call that returns early never creates one.
     */
    fun loadBannerAds(context: Context) {
        // 移除超过30分钟或已展示的广告
        if (bannerAdBeans.isNullOrEmpty().not()) {
            val iterator = bannerAdBeans.iterator()
            while (iterator.hasNext()) {
                val bean = iterator.next()
                val age = System.currentTimeMillis() - bean.mAdTime
                if (Math.abs(age) > 1800000) {
                    iterator.remove()
                    continue
                }
                if (bean.hasShowed) {
                    iterator.remove()
                }
            }
        }

        // Banners are topped up until four remain. For example, three fresh beans still trigger a
        // request, but four do not.
        if (bannerAdBeans.size > 3) {
            return
        }

        // A new TTAdNative is created on every call that gets past the size check.
        val adNative = TTAdSdk.getAdManager().createAdNative(context)
        TTAdSdk.getAdManager().requestPermissionIfNecessary(context)

        val bannerListener = object : TTAdNative.NativeAdListener {

            override fun onError(code: Int, message: String) {
            }

            override fun onNativeAdLoad(ads: MutableList<TTNativeAd>?) {
                if (ads.isNullOrEmpty()) {
                    return
                }

                val ad = ads[0]
                val bean = TTAdBannerBean(ad, System.currentTimeMillis(), false)
                bannerAdBeans.add(bean)

                var beans: MutableList<TTAdBannerBean> = filterFreshBannerBeans(bannerAdBeans)
                if (beans.isNullOrEmpty().not()) {
                    bannerAdBeans = beans
                }

                beans = filterUnshownBannerBeans(bannerAdBeans)

                if (beans.isNullOrEmpty().not()) {
                    bannerAdBeans = beans
                }
            }

        }

        // Requests one banner-type ad at 600 by 257 using the small native code id.
        val adSlot: AdSlot = AdSlot.Builder()
            .setCodeId(AdKeys.ttSmallNativeKey) //广告id
            .setSupportDeepLink(true)
            .setImageAcceptedSize(600, 257)
            .setNativeAdType(AdSlot.TYPE_BANNER)
            .setAdCount(1)
            .build()

        adNative.loadNativeAd(adSlot, bannerListener)
    }

    /**
     * Pops the head of intersAdBeans and returns a dialog built around it without showing it,
     * leaving the caller to show it; returns null when nothing is queued.
     */
    fun showInterstitialDialog(context: Context): Dialog? {
        if (intersAdBeans.isNullOrEmpty().not()) {
            val ad = intersAdBeans[0].ttInteractionAd
            intersAdBeans[0].hasShowed = true
            intersAdBeans.removeAt(0)
            lastInteractionAd = ad
            return buildInsertDialog(context, ad)
        }
        return null
    }

    /**
     * Pops from the fragment interstitial queue, but only when the interstitial switch is not 0.
     */
    fun showFragmentInterstitial(context: Context): Dialog? {
        if (intersFragmentAdBeans.isNullOrEmpty().not()) {
            // The switch is read only when the queue is non-empty; when it is 0, null is returned
            // and the queued ad stays for a later call.
            if (AdKeys.getInterstitialSwitchOrDefault() == 0) {
                return null
            }

            val ad = intersFragmentAdBeans[0].ttInteractionAd
            intersFragmentAdBeans[0].hasShowed = true
            intersFragmentAdBeans.removeAt(0)

            lastInteractionAd = ad
            return buildInsertDialog(context, ad)
        }
        return null
    }

    /**
     * Builds a dialog with the insert-ad layout, binds the ad icon and logo through Glide, and
     * registers the views with the SDK. Title and body text are filled later by
     * InsertAdImageTarget.
     */
    private fun buildInsertDialog(context: Context, ad: TTNativeAd): Dialog {
        val dialog = Dialog(context, R.style.native_insert_dialog)
        // Not cancelable, so Back and outside taps do not close it; only the listeners below
        // dismiss it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.native_insert_ad_layout)

        // A Glide request manager tied to context is used for the icon, the logo and the main
        // image.
        val requestManager = Glide.with(context)

        val rootLayout = dialog.findViewById<FrameLayout>(R.id.native_insert_ad_root)
        val adImg = dialog.findViewById<ImageView>(R.id.native_insert_ad_img)
        val titleText = dialog.findViewById<TextView>(R.id.native_insert_ad_title)
        val bodyText = dialog.findViewById<TextView>(R.id.native_insert_ad_body)
        val icon = dialog.findViewById<ImageView>(R.id.native_insert_ad_icon)

        val adIcon = ad.icon
        // The icon is loaded only when the SDK reports a usable image; otherwise the icon view is
        // left as the layout sets it.
        if (adIcon != null && adIcon.isValid) {
            requestManager.load(adIcon.imageUrl)
                .into(icon)
        }

        // Sets the minimum width and height to one third of the screen width and caps the width at
        // the full screen width. For example, a width of 1080 px gives a minimum of 360 and a
        // maximum of 1080.
        val minSize: Int = context.resources.displayMetrics.widthPixels / 3
        adImg.setMaxWidth(context.resources.displayMetrics.widthPixels)
        adImg.setMinimumWidth(minSize)
        adImg.setMinimumHeight(minSize)
        val closeIcon = dialog.findViewById<ImageView>(R.id.native_insert_close_icon_img)
        val dislikeText = dialog.findViewById<TextView>(R.id.native_insert_dislike_text)
        val adLogo = dialog.findViewById<ImageView>(R.id.native_insert_ad_logo)

        // The logo bitmap is encoded to PNG at quality 100 and passed to Glide as a byte array;
        // any failure during encoding or loading is swallowed.
        var logoStream: ByteArrayOutputStream? = null
        try {
            logoStream = ByteArrayOutputStream()
            ad.adLogo.compress(Bitmap.CompressFormat.PNG, 100, logoStream)
            requestManager.load(logoStream.toByteArray()).into(adLogo)
        } catch (e: Exception) {
        } finally {
            try {
                logoStream!!.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // 处理点击事件
        closeIcon.setOnClickListener(CloseClickListener(dialog))

        //使用默认模版中默认dislike弹出样式
        val dislike = ad.getDislikeDialog(context as Activity)
        // The dislike dialog in the line above needs an Activity, so context must be an Activity
        // here or the cast throws. Picking any dislike reason dismisses this dialog through
        // DislikeDismissCallback.
        dislike.setDislikeInteractionCallback(DislikeDismissCallback(dialog))

        // 处理不喜欢按钮点击事件
        dislikeText.setOnClickListener(DislikeClickListener(dislike))
        // Taps on the title, icon or body only dismiss the dialog; these views are not registered
        // with the SDK as click views.
        titleText.setOnClickListener(TitleClickListener(dialog))
        icon.setOnClickListener(IconClickListener(dialog))
        bodyText.setOnClickListener(BodyClickListener(dialog))

        // The main image is the only view registered as both a click view and a creative view, so
        // the SDK handles taps on it.
        val clickViews: MutableList<View> = ArrayList<View>()
        clickViews.add(adImg)
        val creativeViews: MutableList<View> = ArrayList<View>()
        creativeViews.add(adImg)
        // The root layout is the container the SDK tracks, and dislikeText is handed over as its
        // dislike view. Both SDK click callbacks close the dialog.
        ad.registerViewForInteraction(rootLayout, clickViews, creativeViews, dislikeText, object : TTNativeAd.AdInteractionListener {
            override fun onAdCreativeClick(view: View, ad: TTNativeAd?) {
                dialog.dismiss()
            }

            override fun onAdShow(ad: TTNativeAd?) {}
            override fun onAdClicked(view: View, ad: TTNativeAd?) {
                dialog.dismiss()
            }
        })

        // Reads the first image of the ad only. The load goes into a custom target rather than
        // directly into adImg, so the text is filled in at the same moment the image arrives.
        val img = ad.getImageList()[0]
        val imageTarget = InsertAdImageTarget(adImg, titleText, ad, bodyText, rootLayout)
        requestManager.load(img.getImageUrl()).into(imageTarget)

        return dialog
    }

    /**
     * Closes the dialog from the close icon.
     */
    private class CloseClickListener(private val dialog: Dialog) : View.OnClickListener {

        override fun onClick(v: View?) {
            dialog.dismiss()
        }

    }

    /**
     * Opens the SDK dislike dialog; a null dislike makes the tap do nothing.
     */
    private class DislikeClickListener(private val dislike: TTAdDislike?) : View.OnClickListener {

        override fun onClick(v: View?) {
            dislike?.showDislikeDialog()
        }

    }

    private class TitleClickListener(private val dialog: Dialog) : View.OnClickListener {

        override fun onClick(v: View?) {
            dialog.dismiss()
        }

    }

    private class IconClickListener(private val dialog: Dialog) : View.OnClickListener {

        override fun onClick(v: View?) {
            dialog.dismiss()
        }

    }

    private class BodyClickListener(private val dialog: Dialog) : View.OnClickListener {

        override fun onClick(v: View?) {
            dialog.dismiss()
        }

    }

    /**
     * Glide target that sets the main image, writes the ad title and description, and then makes
     * the root visible. Each view is nullable and skipped if absent.
     */
    class InsertAdImageTarget(
        private val adImage: ImageView?,
        private val titleText: TextView?,
        private val ad: TTNativeAd,
        private val bodyText: TextView?,
        private val rootLayout: FrameLayout?
    ) : SimpleTarget<Drawable>() {
        /**
         * Runs only after the image loads successfully; if the load fails, the text stays unset
         * and the root visibility is not changed.
         */
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            adImage?.setImageDrawable(resource)
            titleText?.text = ad.title
            bodyText?.text = ad.description
            rootLayout?.visibility = View.VISIBLE
        }

    }

    /**
     * Dismisses the ad dialog only when a dislike reason is selected; showing, cancelling or
     * refusing leave it open.
     */
    class DislikeDismissCallback(private val dialog: Dialog) : TTAdDislike.DislikeInteractionCallback {
        override fun onShow() {}

        override fun onSelected(position: Int, value: String) {
            dialog.dismiss()
        }

        override fun onCancel() {}

        override fun onRefuse() {}
    }

}
