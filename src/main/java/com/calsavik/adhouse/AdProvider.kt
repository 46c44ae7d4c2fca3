/*
 * Declares what each ad vendor implements: initialisation state, info-flow requests by slot type
 * or by explicit slot id, full-screen and reward video requests, rendering and teardown. Info-flow
 * results never come back as return values. They arrive later through the AdViewCallback, so a
 * caller cannot assume the answer has come by the time the request call returns.
 */
package com.calsavik.adhouse

import android.app.Activity
import android.content.Context
import android.view.View
import com.calsavik.adhouse.adtype.InfoFlowType
import com.calsavik.adhouse.callback.AdLoadCallback
import com.calsavik.adhouse.callback.AdViewCallback

/**
 * 广告厂商接口: one vendor's ads. Info-flow answers come back through renderAds (possibly with an
 * empty AdRes), clicks through bindView.
 */
interface AdProvider {

    /**
     * Whether the vendor's SDK is initialised. isReady defaults to this, so an implementation that
     * overrides only isInit changes both answers.
     */
    fun isInit(): Boolean

    /** Whether the vendor can serve ads now: once its SDK is initialised. */
    fun isReady(): Boolean = isInit()

    /** Info-flow ads of the type's slot; -1 width/height mean the container's size. */
    fun getInfoFlowAd(
        activity: Activity,
        infoFlowType: InfoFlowType,
        width: Int = -1,
        height: Int = -1,
        count: Int = 1,
        adViewCallback: AdViewCallback
    )

    /** Info-flow ads of the given slot id instead of the stored one. */
    fun getInfoFlowAdForPos(
        activity: Activity,
        type: InfoFlowType,
        width: Int,
        height: Int,
        count: Int,
        posId: String?,
        callBack: AdViewCallback
    )

    /**
     * Video ads are always requested by an explicit slot id, unlike getInfoFlowAd, which can look
     * one up from the type.
     */
    fun getFullScreenVideoAd(context: Context, posId: String?, listener: AdLoadCallback?)

    fun getRewardVideoAd(context: Context, posId: String?, listener: AdLoadCallback?)

    /** Shows an ad view once it is in the layout (vendors whose views need rendering). */
    fun renderAd(adView: View)

    fun destroy()
}

/** The same vendor interface under the name the GDT vendor and the news feed use. */
typealias VendorRes = AdProvider
