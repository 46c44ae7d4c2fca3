/*
 * Keeps one shared cache each of preloaded interstitial, large native and small native express ads
 * from the com.qq.e ad SDK. Each load call first drops cached entries that are over 30 minutes old
 * or already shown, then requests one more ad when at most one remains; the SDK listener puts each
 * arrival at the front of its list. A show call hands out and removes the front entry when there
 * is one, so the newest ad goes first. The interstitial handed out is also kept in intersAd, which
 * the click and close callbacks act on.
 */
package com.calsavik.sharkweather.ad

import android.app.Activity
import android.content.Context
import android.os.Handler
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.calsavik.sharkweather.constant.AdConstant
import com.calsavik.sharkweather.db.bean.AdInterstitialBean
import com.calsavik.sharkweather.db.bean.AdNativeExpressedBean
import kotlin.math.abs

class GdtAdUtil private constructor() {
    /**
     * Three caches, one per ad kind, each ordered newest first; entries are added only by SDK
     * callbacks and removed by pruning or showing.
     */
    private var nativeList: MutableList<AdNativeExpressedBean> = mutableListOf()
    private var smallNativeList: MutableList<AdNativeExpressedBean> = mutableListOf()
    private var intersList: MutableList<AdInterstitialBean> = mutableListOf()
    /**
     * Holds the last interstitial returned by showInters; it is closed after a click and destroyed
     * when closed.
     */
    private var intersAd: UnifiedInterstitialAD? = null

    companion object {
        private var instance: GdtAdUtil? = null

        private fun saveInstance(g: GdtAdUtil) {
            instance = g
        }

        private fun ensureInstance(): GdtAdUtil? {
            if (instance == null) {
                saveInstance(GdtAdUtil())
            }
            return instance
        }
        /**
         * Synchronized so that two threads cannot create separate instances through
         * ensureInstance.
         */
        @Synchronized
        fun getInstance(): GdtAdUtil {
            return ensureInstance()!!
        }
    }

    /**
     * The context must be an Activity; the cast throws otherwise.
     */
    fun loadInters(context: Context) {
        if (intersList.size > 0) {
            val iterator = intersList.iterator()
            while (iterator.hasNext()) {
                val bean = iterator.next()
                // Age uses abs, so a timestamp ahead of the clock also counts as stale; an entry
                // stored at 0 ms and checked at 1,860,000 ms exceeds 1,800,000 and is removed.
                if (abs(System.currentTimeMillis() - bean.mAdTime) > 1000 * 60 * 30) {
                    iterator.remove()
                } else {
                    if (bean.hasShowed) {
                        iterator.remove()
                    }
                }
            }
        }
        // A request is made only when zero or one usable ad remains; since loading is
        // asynchronous, repeated calls before a reply can each start another request.
        if (intersList.size <= 1) {
            // Declared before construction so that the listener can refer to this same ad object
            // when it arrives.
            var interstitial: UnifiedInterstitialAD? = null
            interstitial = UnifiedInterstitialAD(context as Activity,AdKeys.gdtInterKey, object : UnifiedInterstitialADListener{
                override fun onADReceive() {
                    // The ad is stored unshown, with the arrival time that later pruning measures
                    // from.
                    val bean = AdInterstitialBean(interstitial!!, System.currentTimeMillis(), false)
                    intersList.add(0, bean)
                }

                override fun onVideoCached() {
                }

                // A failed load adds nothing; the next loadInters call tries again if the cache is
                // still low.
                override fun onNoAD(error: AdError?) {
                }

                override fun onADOpened() {
                }

                override fun onADExposure() {
                }

                override fun onADClicked() {
                    // Handler() binds to the looper of the thread running this callback; 500 ms
                    // after a click, the shown interstitial is closed.
                    Handler().postDelayed({
                    if (intersAd != null) {
                        intersAd?.close()
                        }
                    },500)

                }

                override fun onADLeftApplication() {
                }

                override fun onADClosed() {
                    if (intersAd != null) {
                        // Destroys the shown interstitial once the SDK reports it closed.
                        intersAd?.destroy()
                    }

                }
            })

            interstitial.loadAD()
        }

    }

    /**
     * Runs the same prune-then-request cycle as loadInters for the large native ads; the context
     * must again be an Activity.
     */
    fun loadNative(context: Context) {
        if (nativeList.size > 0) {
            val iterator = nativeList.iterator()
            while (iterator.hasNext()) {
                val bean = iterator.next()
                if (abs(System.currentTimeMillis() - bean.mAdTime) > 1000 * 60 * 30) {
                    iterator.remove()
                } else {
                    if (bean.hasShowed) {
                        iterator.remove()
                    }
                }
            }
        }
        if (nativeList.size <= 1) {
            val nativeExpressAD = NativeExpressAD(context as Activity?, ADSize(1280, ADSize.AUTO_HEIGHT),
                    AdConstant.GDT_ID, AdKeys.gdtNativeKey, object : NativeExpressAD.NativeExpressADListener {


                override fun onADLoaded(list: MutableList<NativeExpressADView>?) {
                    // Only the first view is cached; loadAD(1) below asks for a single ad.
                    val nativeExpressedAd = list!![0]
                    val expressedAdBean = AdNativeExpressedBean(nativeExpressedAd, System.currentTimeMillis(), false)
                    nativeList.add(0, expressedAdBean)
                }

                override fun onRenderSuccess(view: NativeExpressADView?) {

                }

                override fun onADExposure(view: NativeExpressADView?) {
                }

                override fun onADClicked(view: NativeExpressADView?) {
                }

                override fun onADClosed(view: NativeExpressADView?) {
                }

                override fun onADLeftApplication(view: NativeExpressADView?) {
                }

                override fun onADOpenOverlay(view: NativeExpressADView?) {
                }

                override fun onADCloseOverlay(view: NativeExpressADView?) {
                }

                override fun onRenderFail(view: NativeExpressADView?) {
                }

                override fun onNoAD(error: AdError?) {
                }


            })
            nativeExpressAD.loadAD(1)
        }
    }

    /**
     * Runs the same cycle for the small native ads, with their own key, width and list.
     */
    fun loadSmallNative(context: Context) {
        if (smallNativeList.size > 0) {
            val iterator = smallNativeList.iterator()
            while (iterator.hasNext()) {
                val bean = iterator.next()
                if (abs(System.currentTimeMillis() - bean.mAdTime) > 1000 * 60 * 30) {
                    iterator.remove()
                } else {
                    if (bean.hasShowed) {
                        iterator.remove()
                    }
                }
            }
        }
        if (smallNativeList.size <= 1) {
            val nativeExpressAD = NativeExpressAD(context as Activity?, ADSize(1200, ADSize.AUTO_HEIGHT),
                AdConstant.GDT_ID, AdKeys.gdtNativeSmallKey, object : NativeExpressAD.NativeExpressADListener {


                    override fun onADLoaded(list: MutableList<NativeExpressADView>?) {
                        val nativeExpressedAd = list!![0]
                        val expressedAdBean = AdNativeExpressedBean(nativeExpressedAd, System.currentTimeMillis(), false)
                        smallNativeList.add(0, expressedAdBean)
                    }

                    override fun onRenderSuccess(view: NativeExpressADView?) {

                    }

                    override fun onADExposure(view: NativeExpressADView?) {
                    }

                    override fun onADClicked(view: NativeExpressADView?) {
                    }

                    override fun onADClosed(view: NativeExpressADView?) {
                    }

                    override fun onADLeftApplication(view: NativeExpressADView?) {
                    }

                    override fun onADOpenOverlay(view: NativeExpressADView?) {
                    }

                    override fun onADCloseOverlay(view: NativeExpressADView?) {
                    }

                    override fun onRenderFail(view: NativeExpressADView?) {
                    }

                    override fun onNoAD(error: AdError?) {
                    }


                })
            nativeExpressAD.loadAD(1)
        }
    }

    /**
     * Returns null when nothing is cached; otherwise the caller gets the view and the entry is
     * removed, so it is never returned twice.
     */
    fun showNative(): NativeExpressADView? {
            if (nativeList.size > 0) {
                val nativeExpressedAd = nativeList[0].mNativeExpressedAd
                nativeList[0].hasShowed = true
                nativeList.removeAt(0)
                return nativeExpressedAd
            }
            return null
    }

    fun showSmallNative(): NativeExpressADView? {
            if (smallNativeList.size > 0) {
                val nativeExpressedAd = smallNativeList[0].mNativeExpressedAd
                smallNativeList[0].hasShowed = true
                smallNativeList.removeAt(0)
                return nativeExpressedAd
            }
            return null
    }

    fun showInters() :UnifiedInterstitialAD?{
            // Besides a cached ad, the interstitial switch must be non-zero; at 0, nothing is
            // handed out and the cache stays as it is.
            if (intersList.size > 0 && AdKeys.getInterstitialSwitchOrDefault() != 0) {
                val interstitial = intersList[0].mInterstitial
                intersList[0].hasShowed = true
                intersList.removeAt(0)
                // Kept so that the click and close callbacks can act on the ad handed out here.
                intersAd = interstitial
                return interstitial
            }
       return null
    }
}
