/*
 * Checks that a news row marked as an ad is bound, through NewsAdapter, to an ad from the vendor
 * its title names. boundAdTitle parses a one-row list from JSON, asks the adapter to load the ad
 * for position 0, advances the main looper, lays the list out at a fixed size and reads the title
 * TextView inside the row's express_ad_container. The test initialises AdVendorManager with four
 * vendors and sets an AdPrefs slot id before each lookup, so the expected titles carry those ids.
 */
package com.calsavik.adhouse

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calsavik.adhouse.utils.AdPrefs
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.adapter.NewsAdapter
import com.calsavik.sharkweather.db.bean.NewsAdListBean
import com.calsavik.sharkweather.db.bean.NewsRetBean
import com.calsavik.sharkweather.net.GsonHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdTypeRegistryTest {

    /** A news row of [title]'s ad type, bound through NewsAdapter and AdTypeRegistry: its ad's title. */
    private fun boundAdTitle(activity: Activity, title: String): String {
        // IsAD:1 marks the row as an ad, and Title carries the ad type name that the caller asks
        // for; the app's own Gson parses it.
        val row = GsonHolder.gson!!.fromJson("{IsAD:1,Title:'$title',OriginalUrl:'',ImagesList:[]}",
            NewsRetBean.NewsListBean::class.java)
        val layoutManager = LinearLayoutManager(activity)
        val adapter = NewsAdapter(activity, mutableListOf(NewsAdListBean(row)))
        val list = RecyclerView(activity)
        list.layoutManager = layoutManager
        list.adapter = adapter
        activity.setContentView(list)

        // Idling 10 ms of main-looper time after loadCacheAd runs whatever work it posted before
        // the list is measured.
        adapter.loadCacheAd(0, layoutManager)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        // Measuring and laying out at 1080×1920 creates the first row's view, so getChildAt(0)
        // below finds it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)

        val container = list.getChildAt(0).findViewById<FrameLayout>(R.id.express_ad_container)!!
        // The container must hold exactly one view, the bound ad view, whose tv_ad_title is
        // returned.
        assertEquals(1, container.childCount)
        return container.getChildAt(0).findViewById<TextView>(R.id.tv_ad_title)!!.text.toString()
    }

    @Test
    fun newsAdRowIsBoundWithTheAskedVendorsAd() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // All four vendors are registered, so each row type has to pick its own vendor rather than
        // the only one available.
        AdVendorManager.init(activity, listOf(AdVendor.GDT, AdVendor.TOUTIAO, AdVendor.BAIDU, AdVendor.ADMOB))
        AdPrefs.ttInfoFlowBig = "tt-news-big"
        AdPrefs.bdInfoFlowSmall = "bd-news-small"
        // The expected titles embed the slot ids set on AdPrefs just above, which ties each bound
        // ad to that vendor's configured slot.
        assertEquals("Ad 1 of slot tt-news-big", boundAdTitle(activity, "toutiaoBigPic"))
        // Baidu's rows load their images through AQuery
        assertEquals("Ad of place bd-news-small", boundAdTitle(activity, "baiduSmallPic"))
    }
}
