/*
 * Checks how AdWeightLoader shares the native ad slots among vendors according to the weights in
 * AdConstant. Each test first writes the weights and slot keys into AdConstant, which the loader
 * reads as shared static state. The first two tests render into plain FrameLayouts inside a
 * Robolectric activity and idle the main looper before asserting, so posted ad callbacks have run.
 * The last test calls the pick functions directly and checks the order of the weighted rotation.
 */
package com.calsavik.sharkweather.ad

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.calsavik.adhouse.template.TemplateView
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.constant.AdConstant
import com.calsavik.sharkweather.manager.SpManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdWeightLoaderTest {

    @Test
    fun weatherPageSlotsGetTheVendorsTheWeightsName() {
        // big slot: AdMob only; small slot: Pangle only
        AdConstant.gdtBigNativeWeight = 0
        AdConstant.ttBigNativeWeight = 0
        AdConstant.googleBigNativeWeight = 1
        AdConstant.googleSmallNativeWeight = 0
        AdConstant.ttSmallNativeWeight = 1
        AdConstant.GOOGLE_NATIVE_KEY = "admob-big"
        AdConstant.TT_SMALL_NATIVE_KEY = "tt-small"
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val nativeLayout = FrameLayout(activity)
        val bannerLayout = FrameLayout(activity)
        val listener = object : DualActionListener {
            override fun onFirstAction() {}
            override fun onSecondAction() {}
        }

        AdWeightLoader.showNativeAds(nativeLayout, bannerLayout, activity,
            TTAdSdk.getAdManager().createAdNative(activity), listener)
        // Ad results arrive through tasks posted to the main looper, and idling runs them. Without
        // it the slots would still be empty when the asserts look them up.
        shadowOf(Looper.getMainLooper()).idle()

        // With only the AdMob big weight set, the big slot holds a TemplateView whose first child
        // shows the ad text. The unit key written above appears in that text, which shows the key
        // reached the load.
        val template = nativeLayout.findViewById<TemplateView>(R.id.my_template)!!
        assertEquals("Ad 1 of unit admob-big", (template.getChildAt(0) as TextView).text.toString())
        assertEquals("Ad 1 of slot tt-small",
            bannerLayout.findViewById<TextView>(R.id.tv_banner_title)!!.text.toString())
    }

    @Test
    fun preloadedPangleAdsGoToTheirOwnSlots() {
        AdConstant.gdtBigNativeWeight = 0
        AdConstant.ttBigNativeWeight = 1
        AdConstant.googleBigNativeWeight = 0
        AdConstant.googleSmallNativeWeight = 0
        AdConstant.ttSmallNativeWeight = 1
        AdConstant.TT_NATIVE_KEY = "tt-big"
        AdConstant.TT_SMALL_NATIVE_KEY = "tt-small"
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Both Pangle feeds are loaded before showNativeAds. That call is passed null for the
        // ad-native instance, so the rows it shows come from these preloads.
        TtAdManager.getInstance().loadNativeFeedAds(activity)
        TtAdManager.getInstance().loadSmallNativeFeedAds(activity)
        shadowOf(Looper.getMainLooper()).idle()
        val nativeLayout = FrameLayout(activity)
        val bannerLayout = FrameLayout(activity)

        AdWeightLoader.showNativeAds(nativeLayout, bannerLayout, activity, null, object : DualActionListener {
            override fun onFirstAction() {}
            override fun onSecondAction() {}
        })
        shadowOf(Looper.getMainLooper()).idle()

        // The big feed must land in the native layout's list-item title and the small feed in the
        // banner title, not the other way round.
        assertEquals("Ad 1 of slot tt-big",
            nativeLayout.findViewById<TextView>(R.id.tv_listitem_ad_title)!!.text.toString())
        assertEquals("Ad 1 of slot tt-small",
            bannerLayout.findViewById<TextView>(R.id.tv_banner_title)!!.text.toString())
    }

    /**
     * pickBigNativeAd keeps its place in the rotation between calls, so the results depend on call
     * order. With weights 2, 1, 1 one round reads a, c, b, a, and the fifth call starts the next
     * round with a. Matching the counts to the weights, a stands for gdt, b for tt and c for
     * google.
     */
    @Test
    fun rotationFollowsTheWeightsAndSkipsAZeroWeight() {
        // gdt 2, tt 1, google 1: gdt twice per round
        assertEquals(listOf("a", "c", "b", "a", "a"), List(5) { AdWeightLoader.pickBigNativeAd(2, 1, 1) })
        // new weights (the config marks them changed) with gdt at 0: only tt and google
        SpManager.setBigNativeChange(true)
        // Weights 0, 1, 2 give c twice and b once per round, and a never appears.
        assertEquals(listOf("c", "b", "c"), List(3) { AdWeightLoader.pickBigNativeAd(0, 1, 2) })
        // Only the second small weight is nonzero, so every pick returns b.
        assertEquals(listOf("b", "b"), List(2) { AdWeightLoader.pickSmallNativeAd(0, 2) })
        // With every weight zero there is nothing to rotate, and the pick is null rather than an
        // error.
        assertNull(AdWeightLoader.pickSmallNativeAd(0, 0))
    }
}
