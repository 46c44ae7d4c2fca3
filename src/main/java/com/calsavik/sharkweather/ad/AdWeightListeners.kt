/*
 * Callback classes that connect the TTAdSdk feed loader, GDT express ads and image loading to the
 * weather page's ad slots. Load callbacks wrap their list in a runnable that checks the slot is
 * still empty before AdWeightLoader fills it. Interaction callbacks clear the slot and ask a
 * DualActionListener or SingleActionListener for a replacement. Errors and most lifecycle events
 * are ignored, so a failed load leaves the slot as it was.
 */
package com.calsavik.sharkweather.ad

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.androidquery.callback.AjaxStatus
import com.androidquery.callback.BitmapAjaxCallback
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeADMediaListener
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.comm.util.AdError

// The listeners and runnables AdWeightLoader hands to the ad SDKs. A loaded ad goes into its slot
// while the slot is empty; a clicked or closed ad empties its slot, and the DualActionListener lets
// the page fill it again (onFirstAction: big native slot, onSecondAction: small banner slot).

/** Shows the first Pangle ad in the small slot. */
class ShowBannerRunnable(
    private val ads: MutableList<TTFeedAd>, private val bannerLayout: FrameLayout,
    private val context: Context, private val listener: DualActionListener
) : Runnable {
    override fun run() {
        // The check happens when the runnable runs, not when it was built, so a slot filled by
        // another ad in between is left alone. An empty list does nothing.
        if (ads.isEmpty() || bannerLayout.childCount != 0) return
        bannerLayout.visibility = View.VISIBLE
        AdWeightLoader.showBannerAd(bannerLayout, ads[0], context, listener)
    }
}

/** Shows the first Pangle ad in the big slot. */
class ShowNativeRunnable(
    private val ads: MutableList<TTFeedAd>, private val nativeLayout: FrameLayout,
    private val context: Context, private val listener: DualActionListener
) : Runnable {
    override fun run() {
        // Same rule as ShowBannerRunnable, but for the big slot, which is filled through
        // showLargePicAd.
        if (ads.isEmpty() || nativeLayout.childCount != 0) return
        nativeLayout.visibility = View.VISIBLE
        AdWeightLoader.showLargePicAd(nativeLayout, ads[0], context, listener)
    }
}

class BannerFeedAdListener(
    private val context: Context, private val bannerLayout: FrameLayout, private val listener: DualActionListener
) : TTAdNative.FeedAdListener {
    /**
     * A failed load leaves the slot untouched and never calls the listener, so nothing asks for a
     * refill.
     */
    override fun onError(code: Int, message: String?) {
    }

    override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
        // The runnable runs directly on the callback's thread; it is not posted anywhere.
        ShowBannerRunnable(ads.orEmpty().toMutableList(), bannerLayout, context, listener).run()
    }
}

class NativeFeedAdListener(
    private val context: Context, private val nativeLayout: FrameLayout, private val listener: DualActionListener
) : TTAdNative.FeedAdListener {
    override fun onError(code: Int, message: String?) {
    }

    override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
        ShowNativeRunnable(ads.orEmpty().toMutableList(), nativeLayout, context, listener).run()
    }
}

class IconFeedAdListener(
    private val parent: LinearLayout, private val context: Context, private val img: ImageView,
    private val name: TextView, private val listener: SingleActionListener
) : TTAdNative.FeedAdListener {
    override fun onError(code: Int, message: String?) {
    }

    override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
        // Unlike the slot runnables, this does not check whether the icon is already showing an
        // ad, so every successful load binds its first ad.
        if (ads.isNullOrEmpty()) return
        parent.visibility = View.VISIBLE
        AdWeightLoader.bindIconAd(ads[0], context, img, name, parent, listener)
    }
}

/**
 * Both kinds of click clear the big slot and ask onFirstAction for a new ad.
 */
class LargePicInteractionListener(
    private val parent: FrameLayout, context: Context, private val listener: DualActionListener
) : TTNativeAd.AdInteractionListener {
    override fun onAdClicked(view: View?, ad: TTNativeAd?) = refill()

    override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) = refill()

    override fun onAdShow(ad: TTNativeAd?) {
    }

    private fun refill() {
        parent.removeAllViews()
        listener.onFirstAction()
    }
}

/**
 * Works like LargePicInteractionListener, but for the small slot, through onSecondAction.
 */
class BannerInteractionListener(
    private val parent: FrameLayout, context: Context, private val listener: DualActionListener
) : TTNativeAd.AdInteractionListener {
    override fun onAdClicked(view: View?, ad: TTNativeAd?) = refill()

    override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) = refill()

    override fun onAdShow(ad: TTNativeAd?) {
    }

    private fun refill() {
        parent.removeAllViews()
        listener.onSecondAction()
    }
}

/** A clicked icon ad is replaced by a new one. */
class IconInteractionListener(private val listener: SingleActionListener) : TTNativeAd.AdInteractionListener {
    /**
     * The icon views are not cleared here; only the replacement is requested.
     */
    override fun onAdClicked(view: View?, ad: TTNativeAd?) = listener.onAction()

    override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) = listener.onAction()

    override fun onAdShow(ad: TTNativeAd?) {
    }
}

/** The small slot's close mark: the slot stays empty until the page fills it again. */
class BannerCloseClickListener(private val parent: FrameLayout) : View.OnClickListener {
    /**
     * Hides the slot as well as clearing it, so it takes no space until a runnable makes it
     * visible again.
     */
    override fun onClick(v: View?) {
        parent.removeAllViews()
        parent.visibility = View.GONE
    }
}

/** GDT express ads for the big slot. */
class GdtNativeExpressListener(
    private val nativeLayout: FrameLayout, context: Context, private val listener: DualActionListener
) : NativeExpressAD.NativeExpressADListener {
    override fun onADLoaded(views: MutableList<NativeExpressADView>?) {
        // Only views[0] is shown, and only while the slot is still empty.
        if (views.isNullOrEmpty() || nativeLayout.childCount != 0) return
        nativeLayout.visibility = View.VISIBLE
        nativeLayout.addView(views[0])
        views[0].render()
    }

    override fun onADClicked(view: NativeExpressADView?) = refill(view)

    override fun onADClosed(view: NativeExpressADView?) = refill(view)

    /**
     * Clicks and closes both refill the slot: it is emptied, the old view is destroyed, then
     * onFirstAction asks for a replacement that the childCount check will accept.
     */
    private fun refill(view: NativeExpressADView?) {
        nativeLayout.removeAllViews()
        view?.destroy()
        listener.onFirstAction()
    }

    /**
     * No ad and a failed render both leave the slot as it is, and nothing retries.
     */
    override fun onNoAD(error: AdError?) {
    }

    override fun onRenderFail(view: NativeExpressADView?) {
    }

    override fun onRenderSuccess(view: NativeExpressADView?) {
    }

    override fun onADExposure(view: NativeExpressADView?) {
    }

    override fun onADLeftApplication(view: NativeExpressADView?) {
    }

    override fun onADOpenOverlay(view: NativeExpressADView?) {
    }

    override fun onADCloseOverlay(view: NativeExpressADView?) {
    }
}

/** Sets a GDT poster only while its view is shown. */
class ImageLoadCallback : BitmapAjaxCallback() {
    override fun callback(url: String?, iv: ImageView?, bm: Bitmap?, status: AjaxStatus?) {
        // A hidden or null ImageView gets nothing; a visible one given a null bitmap has its image
        // cleared.
        if (iv?.visibility == View.VISIBLE) iv.setImageBitmap(bm)
    }
}

// The self-rendered GDT ad (AdWeightLoader.showGdtNativeAd, which nothing calls yet): its event and
// video listeners have no callbacks in the SDK interfaces this build has.
class GdtNativeAdEventListener(btn: Button, ad: NativeUnifiedADData) : NativeADEventListener

class MediaViewListener(btn: Button, context: Context) : NativeADMediaListener

class PauseClickListener(btn: Button, context: Context, ad: NativeUnifiedADData) : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
