/*
 * Lets a caller bind a native ad view and render loaded results.
 */
package com.calsavik.adhouse.callback

import android.view.View
import com.calsavik.adhouse.model.AdRes

interface AdViewCallback {
    fun bindView(nativeAdView: View?)
    fun renderAds(adRes: AdRes)
}
