/*
 * Checks that StateFragmentPagerAdapter ties each fragment to the state its page was made for
 * rather than to its index. CityPages keys pages by city name and caches the Fragment it makes for
 * each city, so the test can fetch the same instances later and compare them. After one city is
 * removed and another is inserted in front, notifyDataSetChanged must place the surviving
 * fragments at their new indexes and drop the removed one.
 */
package com.calsavik.sharkweather.adapter

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.calsavik.sharkweather.adapter.pager.StateFragmentPagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StateFragmentPagerAdapterTest {

    /** One page per city, keyed by the city name, as the weather pages are keyed by their states. */
    private class CityPages(fm: FragmentManager) : StateFragmentPagerAdapter<String>(fm) {
        val cities = mutableListOf<String>()
        val pages = mutableMapOf<String, Fragment>()
        override fun getCount() = cities.size
        /**
         * getOrPut hands back the same Fragment every time a city is asked for, so the identity
         * checks below hold.
         */
        override fun getItem(i: Int) = pages.getOrPut(cities[i]) { Fragment() }
        override fun getState(i: Int) = cities[i]
        override fun isSameState(oldState: String, newState: String) = oldState == newState
        /**
         * indexOf returns -1 for a city that has been deleted from cities.
         */
        override fun indexOfState(state: String) = cities.indexOf(state)
    }

    @Test
    fun pagesFollowTheirCityWhenTheListChangesAndADeletedCityLosesItsPage() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pager = ViewPager(activity).apply { id = View.generateViewId() }
        activity.setContentView(pager)
        val adapter = CityPages(activity.supportFragmentManager)
        adapter.cities.addAll(listOf("北京", "上海", "广州"))
        // A limit of 3 keeps every page alive, so each remaining fragment should still be added
        // after the change.
        pager.offscreenPageLimit = 3
        pager.adapter = adapter
        shadowOf(Looper.getMainLooper()).idle()
        // The fragments are taken before the change, so the same instances can be followed
        // afterwards.
        val (beijing, shanghai, guangzhou) = adapter.cities.map { adapter.pages.getValue(it) }

        adapter.cities.remove("上海")
        // The order becomes 深圳, 北京, 广州. Beijing moves from 0 to 1, Guangzhou stays at 2 and
        // Shanghai has no index at all.
        adapter.cities.add(0, "深圳")
        adapter.notifyDataSetChanged()
        // The jump is made without animation, so the single idle below settles the new primary
        // page.
        pager.setCurrentItem(2, false)
        shadowOf(Looper.getMainLooper()).idle()

        // Shanghai no longer has an index, so its fragment must have left the FragmentManager.
        assertFalse(shanghai.isAdded)
        assertTrue(beijing.isAdded && guangzhou.isAdded && adapter.pages.getValue("深圳").isAdded)
        // the page shown at position 2 is still Guangzhou's
        assertEquals(listOf(false, true), listOf(beijing, guangzhou).map { it.isMenuVisible })
    }
}
