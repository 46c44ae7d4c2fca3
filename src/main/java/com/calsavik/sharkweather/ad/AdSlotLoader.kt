/*
 * Requests one AdMob native ad per slot and inflates it into the slot through a TemplateView with
 * a white background. Both slots share one load path and differ only in unit id, layout and which
 * listener action refills them.
 */
package com.calsavik.sharkweather.ad

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.calsavik.adhouse.template.NativeTemplateStyle
import com.calsavik.adhouse.template.TemplateView
import com.calsavik.sharkweather.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest

/**
 * AdMob ads of the weather page: the small slot (banner unit) and the big native slot (native
 * unit), each one native ad in the native template. A clicked ad empties its slot and the
 * listener lets the page fill it again (first: big slot, second: small slot).
 */
class AdSlotLoader {

    fun loadBanner(bannerLayout: FrameLayout, context: Context, listener: DualActionListener) {
        load(bannerLayout, context, AdKeys.googleBannerKey, R.layout.am_native_small_ad) { listener.onSecondAction() }
    }

    fun loadNative(nativeLayout: FrameLayout, context: Context, listener: DualActionListener) {
        load(nativeLayout, context, AdKeys.googleNativeKey, R.layout.am_native_big_ad) { listener.onFirstAction() }
    }

    private fun load(parent: FrameLayout, context: Context, unitId: String, layout: Int, refill: () -> Unit) {
        AdLoader.Builder(context, unitId)
            .forUnifiedNativeAd { nativeAd ->
                // Another ad may have filled the slot meanwhile.
                if (parent.childCount != 0) return@forUnifiedNativeAd
                // Inflated against the parent to get its layout params but not attached; addView
                // attaches it once the slot is visible.
                val view = LayoutInflater.from(context).inflate(layout, parent, false)
                // Both layouts must contain a TemplateView with the id my_template.
                view.findViewById<TemplateView>(R.id.my_template)!!.apply {
                    setStyles(NativeTemplateStyle.StyleBuilder().withMainBackgroundColor(ColorDrawable(Color.WHITE)).build())
                    setNativeAd(nativeAd)
                }
                parent.visibility = View.VISIBLE
                parent.addView(view)
            }
            .withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    // The click empties the slot before asking for a refill, so the next loaded ad
                    // passes the childCount check above.
                    parent.removeAllViews()
                    refill()
                }
            })
            .build()
            .loadAds(AdRequest.Builder().build(), 1)
    }
}
