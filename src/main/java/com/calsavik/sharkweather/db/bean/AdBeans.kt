/*
 * Plain holders pair each preloaded ad object with its load time, both fixed at construction, and
 * a shown flag that stays writable so a holder can be marked once its ad is displayed. AdModle
 * carries a feed row's ad and its vendor. The two aliases let the big and small native slots store
 * their rotations as AdSplashLocalBean.
 */
package com.calsavik.sharkweather.db.bean

import android.view.View
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.calsavik.adhouse.VendorRes
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.nativ.NativeExpressADView

// Preloaded ads with the time they were loaded and whether they were shown (TtAdManager, GdtAdUtil).
class TTAdNativeBean(val ttFeedAd: TTFeedAd, val mAdTime: Long, var hasShowed: Boolean)

class TTAdIntersBean(val ttInteractionAd: TTNativeAd, val mAdTime: Long, var hasShowed: Boolean)

class TTAdBannerBean(val ttBannerAd: TTNativeAd, val mAdTime: Long, var hasShowed: Boolean)

class AdInterstitialBean(val mInterstitial: UnifiedInterstitialAD, val mAdTime: Long, var hasShowed: Boolean)

class AdNativeExpressedBean(val mNativeExpressedAd: NativeExpressADView, val mAdTime: Long, var hasShowed: Boolean)

/** A news-feed ad row's ad: the vendor that served it and its view. */
class AdModle(val adVendor: VendorRes, val adView: View?)

/** The big and small native slots keep their rotations in the same shape as the splash. */
typealias AdBigNativeLocalBean = AdSplashLocalBean
typealias AdSmallNativeLocalBean = AdSplashLocalBean
