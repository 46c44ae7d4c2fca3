/*
 * Loads native express feed ads and reward videos through the com.qq.e ad SDK and passes the
 * results to the shared ad listeners. The constructor initialises the SDK once and records success
 * in initialized, which both feed-ad paths check before loading. A feed request resolves a
 * position id and builds a NativeExpressAD sized from the caller's width and height.
 * CustomNativeExpressAdListener then sends the loaded views, or an empty AdRes, to
 * AdResultListener.renderAds. A full-screen video is shown as soon as it loads, and its show,
 * click, close and error events go to AdRewardVideoListener.
 */
package com.calsavik.adhouse.baidu

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.managers.GDTADManager
import com.qq.e.comm.util.AdError
import com.calsavik.adhouse.AdConfig
import com.calsavik.adhouse.VendorRes
import com.calsavik.adhouse.adtype.InfoFlowType
import com.calsavik.adhouse.interfaces.AdRewardVideoListener
import com.calsavik.adhouse.interfaces.AdResultListener
import com.calsavik.adhouse.model.AdRes
import com.calsavik.adhouse.utils.AdPrefs
import com.calsavik.adhouse.utils.AdDownloadConfig
import com.calsavik.adhouse.utils.LogUtil
import com.calsavik.adhouse.utils.PageHelper

//广点通广告
class GTVendorResImpl(var context: Context) : VendorRes {

    /**
     * initialized becomes true only if initWith returns without throwing. If it stays false, every
     * info-flow request answers with an empty AdRes instead of loading.
     */
    val TAG = GTVendorResImpl::class.java.simpleName
    private var initialized = false
    var rewardVideoAd: RewardVideoAD? = null

    /**
     * initWith is skipped when the SDK singleton already reports itself initialised, so creating
     * several instances does not initialise it again; initialized is set only after that branch
     * completes.
     */
    init {
        try {
            if (!(GDTADManager.getInstance().isInitialized)) {
                GDTADManager.getInstance().initWith(context, AdConfig.instance.gdtAppId)
            }
            initialized = true
        } catch (e: Exception) {
        }

    }

    override fun isInit(): Boolean {
        return initialized
    }

    override fun getInfoFlowAd(
        activity: Activity,
        type: InfoFlowType,
        width: Int,
        height: Int,
        count: Int,
        callBack: AdResultListener
    ) {
        // VID_PIC maps to an empty string, which the blank check below rejects, so video feed
        // requests always get an empty AdRes; null or blank ids stored in AdPrefs end the same
        // way.
        val adPosId = getAdPosId(type)

        if (!adPosId.isNullOrBlank() && initialized) {

            // -1 means fill the parent for width and wrap content for height, so width -1 and
            // height -1 give ADSize(MATCH_PARENT, WRAP_CONTENT); any other value passes through
            // unchanged.
            val mWidth = if (width == -1) ViewGroup.LayoutParams.MATCH_PARENT else width
            val mHeight = if (height == -1) ViewGroup.LayoutParams.WRAP_CONTENT else height
            val listener = getNativeExpressAdListener(activity, callBack)
            // Built with the constructor's context, while the activity goes only to the listener
            // for its liveness check; count is passed straight to loadAD.
            val nativeExpressAD =
                NativeExpressAD(
                    context,
                    ADSize(mWidth, mHeight),
                    adPosId,
                    listener
                )
            nativeExpressAD.loadAD(count)

        } else {
            LogUtil.instance.log(TAG, "not support ad pos Id")
            // The caller still gets a callback, with an empty AdRes, so it is not left waiting
            // when the request cannot be made.
            callBack.renderAds(AdRes())
        }
    }

    override fun getFullScreenVideoAd(
        context: Context,
        posId: String?,
        fullScreenVideoListener: AdRewardVideoListener?
    ) {
        // Each call replaces the stored ad. The listener below is created before the RewardVideoAD
        // exists, so it reaches the ad only through this field.
        rewardVideoAd =
            RewardVideoAD(context, posId, object : RewardVideoADListener {
                override fun onVideoCached() {
                }

                override fun onADShow() {
                    fullScreenVideoListener?.onSuccess()
                }

                override fun onADExpose() {
                }

                override fun onReward(extra: MutableMap<String, Any>?) {
                }

                // The mapping is by event: a click triggers onStart, while the show triggers
                // onSuccess and the close triggers onFinish.
                override fun onADClick() {
                    fullScreenVideoListener?.onStart()
                }

                override fun onVideoComplete() {
                }

                override fun onADClose() {
                    fullScreenVideoListener?.onFinish()
                }

                // The video is shown as soon as it loads, after the shared download-confirm
                // listener is attached, so callers have no separate show step.
                override fun onADLoad() {
                    rewardVideoAd?.setDownloadConfirmListener(AdDownloadConfig.downloadConfirmListener)
                    rewardVideoAd!!.showAD()
                }

                override fun onError(error: AdError?) {
                    // The error arrives as one string holding the message and then the code, with
                    // null printed for each when the error is null.
                    fullScreenVideoListener?.onError("error ${error?.errorMsg} ${error?.errorCode}")
                }

            }, false)

        // Loading starts here, and every later outcome arrives through the listener above.
        rewardVideoAd?.loadAD()
    }


    override fun getInfoFlowAdForPos(
        activity: Activity,
        type: InfoFlowType,
        width: Int,
        height: Int,
        count: Int,
        posId: String?,
        callBack: AdResultListener
    ) {

        // Same flow as getInfoFlowAd, but it uses the caller's position id instead of the one
        // stored for the type.
        if (!posId.isNullOrBlank() && initialized) {

            val mWidth = if (width == -1) ViewGroup.LayoutParams.MATCH_PARENT else width
            val mHeight = if (height == -1) ViewGroup.LayoutParams.WRAP_CONTENT else height
            val listener = getNativeExpressAdListener(activity, callBack)
            val nativeExpressAD =
                NativeExpressAD(
                    context,
                    ADSize(mWidth, mHeight),
                    posId,
                    listener
                )
            nativeExpressAD.loadAD(count)
        } else {
            LogUtil.instance.log(TAG, "not support ad pos Id")
            callBack.renderAds(AdRes())
        }
    }

    /**
     * Ids are read from AdPrefs on every call, so a changed stored id takes effect on the next
     * request.
     */
    private fun getAdPosId(type: InfoFlowType) = when (type) {
        InfoFlowType.SMALL_PIC -> AdPrefs.instance.gtInfoFlowSmall
        InfoFlowType.BIG_PIC -> AdPrefs.instance.gtInfoFlowBig
        InfoFlowType.MUL_PIC -> AdPrefs.instance.gtInfoFlowMul
        InfoFlowType.VID_PIC -> ""
    }

    override fun renderAd(adView: View) {
        // Only NativeExpressADView instances are rendered; any other view is ignored with no log.
        if (adView is NativeExpressADView) {
            adView.render()
            LogUtil.instance.log(TAG, "render Ad success")
        }
    }

    private fun getNativeExpressAdListener(
        activity: Activity,
        callBack: AdResultListener
    ): CustomNativeExpressAdListener {
        return CustomNativeExpressAdListener(activity, callBack)
    }

    override fun getRewardVideoAd(
        context: Context,
        posId: String?,
        rewardVideoListener: AdRewardVideoListener?
    ) {
    }

    override fun destroy() {

    }

    /**
     * A new instance is made for each feed request, so its results reach that request's activity
     * and callback.
     */
    class CustomNativeExpressAdListener(private val activity: Activity, private val callBack: AdResultListener) :
        NativeExpressAD.NativeExpressADListener {

        override fun onADCloseOverlay(view: NativeExpressADView?) {
        }

        override fun onADLeftApplication(view: NativeExpressADView?) {
        }

        override fun onADOpenOverlay(view: NativeExpressADView?) {
        }

        override fun onRenderFail(view: NativeExpressADView?) {
        }

        override fun onRenderSuccess(view: NativeExpressADView?) {
        }

        override fun onADExposure(view: NativeExpressADView?) {
        }

        override fun onADClicked(view: NativeExpressADView?) {
            LogUtil.instance.log("GTVendorResImpl", "click gt ad")
            // The clicked view is handed to bindView; the overlay, exposure and render events are
            // not forwarded.
            callBack.bindView(view)
        }

        override fun onADLoaded(views: MutableList<NativeExpressADView>?) {

            // If the activity is no longer active, the loaded views are dropped and renderAds is
            // not called at all, unlike on the no-ad path.
            if (!PageHelper.isActive(activity)) return
            LogUtil.instance.log("GTVendorResImpl", "load gt success $views")
            views?.forEach {
                it.setDownloadConfirmListener(AdDownloadConfig.downloadConfirmListener)
            }
            // A null list becomes AdRes(null); otherwise a copy of the SDK's list is passed.
            callBack.renderAds(AdRes(views?.toList()))
        }

        override fun onNoAD(error: AdError?) {
            LogUtil.instance.log("GTVendorResImpl", error?.errorMsg ?: "no ad")
            // No ad is reported as an empty AdRes, the same result as an unsupported position, so
            // callers cannot tell the two apart from the result.
            callBack.renderAds(AdRes())
        }

        override fun onADClosed(view: NativeExpressADView?) {
        }

    }
}
