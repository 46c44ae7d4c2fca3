/*
 * Shows an AdMob unified native ad as a single padded headline inside a frame. setStyles and
 * setNativeAd touch different properties, so they may be called in either order.
 */
package com.calsavik.adhouse.template

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.formats.UnifiedNativeAd

/**
 * An AdMob native ad shown in the am_native_*_ad layouts: the ad's headline on the style's
 * background.
 */
class TemplateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val headlineView = TextView(context).apply {
        setTextColor(Color.BLACK)
        // The padding is 12 dp converted to pixels, for example 36 px on a screen with density 3.
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
    }

    init {
        addView(headlineView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setStyles(styles: NativeTemplateStyle) {
        styles.mainBackgroundColor?.let { background = it }
    }

    fun setNativeAd(nativeAd: UnifiedNativeAd) {
        headlineView.text = nativeAd.headline
    }
}
