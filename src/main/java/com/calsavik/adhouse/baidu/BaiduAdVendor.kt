/*
 * Wraps the Baidu native feed SDK behind the host's AdProvider interface and turns its responses
 * into ready-made Android views. Construction registers the app id with the SDK. getInfoFlowAd
 * then picks a placement id from AdPrefs by layout type and sends a BaiduNative request with a
 * listener from createThrottledFeedListener. When the SDK answers, that listener passes each
 * NativeResponse to createAdView, which inflates a layout matching the same type, and delivers the
 * views through renderAds. Failures and a missing placement id both deliver an empty AdRes. SDK
 * click reports are filtered by isFastDoubleClick, whose lastClickTime is shared by every request
 * made through one instance.
 */
package com.calsavik.adhouse.baidu

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import com.androidquery.AQuery
import com.baidu.mobad.feeds.BaiduNative
import com.baidu.mobad.feeds.NativeErrorCode
import com.baidu.mobad.feeds.NativeResponse
import com.baidu.mobad.feeds.RequestParameters
import com.baidu.mobads.AdView
import com.baidu.mobads.component.XNativeView
import com.baidu.mobads.production.BaiduXAdSDKContext
import com.calsavik.adhouse.AdConfig
import com.calsavik.adhouse.AdProvider
import com.calsavik.adhouse.R
import com.calsavik.adhouse.adtype.InfoFlowType
import com.calsavik.adhouse.callback.AdLoadCallback
import com.calsavik.adhouse.callback.AdViewCallback
import com.calsavik.adhouse.model.AdRes
import com.calsavik.adhouse.utils.AdPrefs
import com.calsavik.adhouse.utils.LogUtil
import com.calsavik.adhouse.utils.PageHelper

class BaiduAdVendor(var context: Context) : AdProvider {

	 private val tag = BaiduAdVendor::class.java.simpleName
	 /**
	  * Views are inflated with a null parent, so the root layout parameters of each ad layout are
	  * not applied until the caller attaches the view.
	  */
	 private val inflater  = LayoutInflater.from(context)
    /**
     * Set only after setAppSid returns, so a throwing registration fails construction instead of
     * leaving a half-ready vendor.
     */
    private var initialized = false
    /**
     * Starts at 0, so the first click's interval is the whole epoch time and is always accepted.
     */
    private var lastClickTime: Long = 0
    init {
        AdView.setAppSid(context, AdConfig.instance.baiduAppId)
        initialized = true
    }
    override fun isInit():Boolean = this.initialized

    override fun getInfoFlowAd(activity: Activity, type: InfoFlowType, width: Int, height: Int, count: Int,callBack:AdViewCallback) {
        // Because this when is used as an expression without an else branch, it must be
        // exhaustive, so every InfoFlowType case maps to its own stored placement id.
        val adId= when(type) {
            InfoFlowType.SMALL_PIC -> AdPrefs.instance.bdInfoFlowSmall
            InfoFlowType.BIG_PIC -> AdPrefs.instance.bdInfoFlowBig
            InfoFlowType.MUL_PIC -> AdPrefs.instance.bdInfoFlowMul
            InfoFlowType.VID_PIC -> AdPrefs.instance.bdInfoFlowVideo
        }

        // The callback still receives an empty AdRes here, the same result the listener gives on
        // an SDK failure.
        if(adId.isNullOrBlank() || !initialized) {
            callBack.renderAds(AdRes())
            return
        }

        // Density converts the fixed dp video size to pixels; for example, density 3.0 yields 1920
        // by 1080.
        val displayMetrics = DisplayMetrics()
        val wm = activity.windowManager
        wm.defaultDisplay.getMetrics(displayMetrics)
        val density = displayMetrics.density

        val baiduNative =  BaiduNative(activity, adId,  createThrottledFeedListener(activity,type ,callBack))

        RequestParameters.Builder().apply {
            // Only video requests get an explicit size; the other types rely on the SDK defaults.
            if(type == InfoFlowType.VID_PIC) {
                setWidth((640 * density).toInt()).setHeight((360 * density).toInt())
            }
            downloadAppConfirmPolicy(1)
        }.build().apply {
            // The request is asynchronous, and results come back only through the listener passed
            // to BaiduNative above.
            baiduNative.makeRequest(this)
        }
    }

    // Treats a second click within 500 ms of the last accepted one as a double click
    fun isFastDoubleClick(): Boolean {
        val nowTime = System.currentTimeMillis()
        val interval = nowTime - lastClickTime
        // For example, last accepted click at 1000 and now 1300 gives 300, so it counts as a
        // double click and lastClickTime is left at 1000. An interval of 0 or a negative one falls
        // outside the range and is accepted as a new click.
        if (interval in 1..500) {
            return true
        }
        lastClickTime = System.currentTimeMillis()
        return false
    }

    /**
     * Shows the large imageUrl. The source line falls back to desc when brandName is null or
     * blank. The impression is recorded at inflation, before the view is attached.
     */
    private fun createBigAdView(nativeResponse: NativeResponse): View {
        return  inflater.inflate(R.layout.item_common_native_big_ad, null).apply {
            val aqc = AQuery(this)
            aqc.id(R.id.iv_ad_image).image(nativeResponse.imageUrl,false,true)
            aqc.id(R.id.tv_ad_title).text(nativeResponse.title)
            aqc.id(R.id.tv_ad_source).text(if(nativeResponse.brandName.isNullOrBlank()) nativeResponse.desc else nativeResponse.brandName)
            nativeResponse.recordImpression(this)
            setOnClickListener {
                nativeResponse.handleClick(this)
            }
        }
    }

    /**
     * Same structure as the big view, but it shows the iconUrl instead of the large image.
     */
    private fun createSmallAdView(nativeResponse: NativeResponse): View {
        return  inflater.inflate(R.layout.item_common_native_small_ad, null).apply {
            val aqc = AQuery(this)
            aqc.id(R.id.iv_ad_image).image(nativeResponse.iconUrl,false,true)
            aqc.id(R.id.tv_ad_title).text(nativeResponse.title)
            aqc.id(R.id.tv_ad_source).text(if(nativeResponse.brandName.isNullOrBlank()) nativeResponse.desc else nativeResponse.brandName)
            nativeResponse.recordImpression(this)
            setOnClickListener {
                LogUtil.instance.log(this@BaiduAdVendor.tag,"开始点击")
                nativeResponse.handleClick(this)
            }
        }
    }

    private fun createMultiPicView(nativeResponse: NativeResponse): View {
        return  inflater.inflate(R.layout.item_common_native_mul_ad, null).apply {
            val aqc = AQuery(this)
            aqc.id(R.id.tv_ad_title).text(nativeResponse.title)
            // All three image slots are filled only when at least three URLs exist. With fewer or
            // null, the slots stay empty while the title and source are still set.
            nativeResponse.multiPicUrls?.apply {
                if(this.size > 2) {
                    aqc.id(R.id.iv_ad_image1).image(this[0])
                    aqc.id(R.id.iv_ad_image2).image(this[1])
                    aqc.id(R.id.iv_ad_image3).image(this[2])
                }
            }
            aqc.id(R.id.tv_ad_source).text(if(nativeResponse.brandName.isNullOrBlank()) nativeResponse.desc else nativeResponse.brandName)
            nativeResponse.recordImpression(this)
            setOnClickListener {
                nativeResponse.handleClick(this)
            }
        }
    }

    private fun createVideoView(nativeResponse: NativeResponse): View {

       return  inflater.inflate( R.layout.feed_native_video, null).apply {

            val aqc = AQuery(this)
            aqc.id(com.calsavik.adhouse.R.id.native_icon_image).image(nativeResponse.iconUrl,false,true)
            aqc.id(com.calsavik.adhouse.R.id.native_text).text(nativeResponse.desc)
            aqc.id(com.calsavik.adhouse.R.id.native_title).text(nativeResponse.title)
            aqc.id(com.calsavik.adhouse.R.id.native_baidulogo).image(nativeResponse.baiduLogoUrl)
            aqc.id(com.calsavik.adhouse.R.id.native_adlogo).image(nativeResponse.adLogoUrl)

          // The cast throws if the videoview id in this layout is not an XNativeView.
          val videoview =  findViewById<View>(com.calsavik.adhouse.R.id.videoview) as XNativeView
            // The response must be bound before render is called further down, because render
            // plays whatever item the view holds.
            videoview.setNativeItem(nativeResponse);
            videoview.setNativeViewClickListener(object :XNativeView.INativeViewClickListener {
                override fun onNativeViewClick(view: XNativeView?) {
                    LogUtil.instance.log(this@BaiduAdVendor.tag,"当前播放的视频组件是="+view);
                }
            })

            nativeResponse.recordImpression(this)
            videoview.render();

            setOnClickListener {
                nativeResponse.handleClick(this)
            }
        }

    }



    private fun createFeedListener(activity: Activity, type:InfoFlowType,callBack:AdViewCallback):BaiduNative.FeedLpCloseListener {
        return object: BaiduNative.FeedLpCloseListener {
            override fun onLpClosed() {
               LogUtil.instance.log(tag,"onLpClosed：")
            }

            override fun onNativeFail(error: NativeErrorCode) {
               LogUtil.instance.log(tag,"没有收到视频广告，请检查")
            }

            override fun onAdClick(response: NativeResponse?) {
                LogUtil.instance.log(tag,"on bd  AdClick：")
                callBack.bindView(null)
            }

            override fun onNativeLoad(list: List<NativeResponse>) {

                val adViews: MutableList<View> = mutableListOf()
                if(list.isNotEmpty()) {
                    LogUtil.instance.log(tag, "load bd success ${list.size}}")
                    list.forEach{
                        val adView = createAdView(it, activity, type)
                        if(adView != null) adViews.add(adView)
                    }
                }

                callBack.renderAds(AdRes(adViews.toList()))
            }
        }
    }
    private fun createThrottledFeedListener(activity: Activity, type:InfoFlowType,callBack:AdViewCallback):BaiduNative.FeedLpCloseListener {
		return object: BaiduNative.FeedLpCloseListener {
			override fun onLpClosed() {
				LogUtil.instance.log(tag,"onLpClosed：")
            }

            override fun onNativeFail(error: NativeErrorCode) {
                LogUtil.instance.log(tag,"onNativeFail reason: ${error.name}")
                // Unlike a missing response list, a failure still reaches the caller, as an empty
                // AdRes.
                callBack.renderAds(AdRes())
            }

            override fun onAdClick(response: NativeResponse?) {
                LogUtil.instance.log(tag,"on bd  AdClick：")
                // SDK click reports within 500 ms of the last accepted one are dropped, so
                // bindView(null) runs once per burst.
                if(isFastDoubleClick()) {
                    return
                }
                callBack.bindView(null)
            }

            override fun onNativeLoad(list: List<NativeResponse>?) {
                // If the activity is no longer active, the result is discarded and renderAds is
                // never called for this request.
                if(!PageHelper.isActive(activity)) {
                    return
                }
                val adViews: MutableList<View> = mutableListOf()
                // A null or empty list yields an empty AdRes. Otherwise, responses that
                // createAdView cannot turn into a view are skipped, so the result may hold fewer
                // views than list.size.
                if(!(list.isNullOrEmpty())) {
                    LogUtil.instance.log(tag, "load bd success ${list.size}}")
                    list.forEach{
                        val adView = createAdView(it, activity, type)
                        if(adView != null) adViews.add(adView)
                    }
                }
                callBack.renderAds(AdRes(adViews.toList()))
            }
        }
    }

    override fun getInfoFlowAdForPos(activity: Activity, type: InfoFlowType, width: Int, height: Int , count: Int, adId: String?,callBack:AdViewCallback) {
    }

    override fun destroy() {
        // This is a static SDK call, not tied to this instance; initialized stays true afterwards.
        BaiduXAdSDKContext.exit()
    }

    override fun getFullScreenVideoAd(context: Context, adId: String?, listener: AdLoadCallback?) {
    }

    override fun renderAd(adView: View) {
    }

    override fun getRewardVideoAd(context: Context, adId: String?, listener: AdLoadCallback?) {
    }

    /**
     * Dispatches on the same type that chose the placement id, so each response is drawn with the
     * layout its request asked for. A null response returns null, which the listener filters out.
     */
    private fun createAdView(nativeResponse: NativeResponse?,activity: Activity, type:InfoFlowType):View? {

        if (nativeResponse == null) {
            return null
        }
        val view = if(type == InfoFlowType.SMALL_PIC) {
			createSmallAdView(
				nativeResponse
			)
		} else if(type == InfoFlowType.BIG_PIC)
			createBigAdView(
				nativeResponse
			)
		else if(type == InfoFlowType.MUL_PIC) {
			createMultiPicView(
				nativeResponse
			)
		} else if(type == InfoFlowType.VID_PIC) {
			createVideoView(
				nativeResponse
			)
		} else {
            null
        }
        return view
    }

}
