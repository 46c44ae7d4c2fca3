/*
 * TabLayout styled in its constructor with a short 2dp blue indicator and grey or blue titles. Its
 * own listener interface takes the library's tab callbacks and turns them into a simple Tab that
 * carries only the position.
 */
package com.calsavik.sharkweather.widget.tabview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.calsavik.sharkweather.util.DisplayUtils
import com.google.android.material.tabs.TabLayout

/**
 * The news tab strip: a TabLayout that marks the selected tab with a short line under its title.
 * Its listeners get a Tab that carries the tab's position.
 */
class TabShortLineLayout(context: Context, attrs: AttributeSet?) : TabLayout(context, attrs) {

    class Tab(val position: Int)

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab?)
        fun onTabUnselected(tab: Tab?)
        fun onTabReselected(tab: Tab?)
    }

    init {
        // False makes the indicator as wide as the tab's content instead of the whole tab, which
        // gives the short line.
        isTabIndicatorFullWidth = false
        // setSelectedTabIndicatorHeight expects pixels, so 2dp is converted first.
        setSelectedTabIndicatorHeight(DisplayUtils.dp2px(context, 2))
        setSelectedTabIndicatorColor(Color.parseColor("#2b90ff"))
        // Unselected titles are grey; the selected title is the same blue as the indicator.
        setTabTextColors(Color.parseColor("#666666"), Color.parseColor("#2b90ff"))
    }

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        // Each call registers a new wrapper that is not kept anywhere, so adding the same listener
        // twice delivers every event to it twice.
        addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = listener.onTabSelected(Tab(tab.position))

            override fun onTabUnselected(tab: TabLayout.Tab) = listener.onTabUnselected(Tab(tab.position))

            override fun onTabReselected(tab: TabLayout.Tab) = listener.onTabReselected(Tab(tab.position))
        })
    }
}
