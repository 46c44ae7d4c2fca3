/*
 * Exercises NewsAdapter the way the news tab wires it: a RecyclerView in an activity, with a click
 * listener that records each tap's position and title in taps. Items are built from JSON parsed by
 * the shared Gson into NewsRetBean.NewsListBean and wrapped in NewsAdListBean. One test checks
 * that reported tap positions follow rows moved by a prepend. The other checks that rebinding a
 * row switches on the views for its new item.
 */
package com.calsavik.sharkweather.adapter

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.db.bean.NewsAdListBean
import com.calsavik.sharkweather.db.bean.NewsRetBean
import com.calsavik.sharkweather.net.GsonHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsAdapterTest {

    /**
     * Builds one non-ad item whose link and image paths all derive from title, with images entries
     * and the video flag as a string. For example, news("a", images = 2) yields image paths ending
     * in a0.png and a1.png.
     */
    private fun news(title: String, images: Int = 1, video: Boolean = false) = NewsAdListBean(GsonHolder.gson!!.fromJson(
        "{IsAD:0,Title:'$title',OriginalUrl:'http://news.example/$title',VideoNews:'${if (video) 1 else 0}',ImagesList:[" +
            (0 until images).joinToString(",") { "{ImgPath:'http://media.example/$title$it.png'}" } + "]}",
        NewsRetBean.NewsListBean::class.java))

    /**
     * JUnit builds a fresh test instance for every test method, so this list starts empty in each
     * test.
     */
    private val taps = mutableListOf<Pair<Int, String>>()

    /** A news list set up as the news tab sets it up, showing [items]; taps on its rows go to [taps]. */
    private fun newsList(vararg items: NewsAdListBean): RecyclerView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = NewsAdapter(activity, items.toMutableList())
        adapter.setOnItemClickListener(object : NewsRecyclerAdapter.OnItemClickListener<NewsAdListBean> {
            override fun onItemClick(position: Int, data: NewsAdListBean) {
                taps.add(position to data.title)
            }
            override fun onItemLongClick(position: Int, data: NewsAdListBean) {}
        })
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        (list.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        list.adapter = adapter
        activity.setContentView(list)
        idle()
        return list
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Only rows that are laid out have a holder, so a position off screen makes the !! throw.
     */
    private fun row(list: RecyclerView, i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun aTapAfterAPullPrependsNewsReportsTheTappedRowsIndex() {
        val list = newsList(news("a"), news("b"))
        (list.adapter as NewsAdapter).addFirstItems(listOf(news("c"), news("d")))
        idle()
        row(list, 2).performClick()
        // The expected index is 2, the row's place after the prepend, not the 0 it had when first
        // bound.
        assertEquals(listOf(2 to "a"), taps)
    }

    @Test
    fun aRowBoundWithoutImagesShowsTheImageOfTheItemItIsBoundToNext() {
        // Both rows are first bound without images, one plain and one video. The visibility
        // asserted below must therefore come from the rebind, not from the first bind.
        val list = newsList(news("a", images = 0), news("v", images = 0, video = true))
        val adapter = list.adapter as NewsAdapter
        adapter.setItemByLocation(0, news("b"))
        adapter.setItemByLocation(1, news("w", video = true))
        idle()
        // A plain item with one image should show image_type_1, and a video item should show
        // coverImage.
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.image_type_1)!!.visibility)
        assertEquals(View.VISIBLE, row(list, 1).findViewById<View>(R.id.coverImage)!!.visibility)
    }
}
