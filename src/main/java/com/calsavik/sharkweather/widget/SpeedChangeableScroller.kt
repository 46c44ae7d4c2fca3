/*
 * OverScroller that overrides both startScroll forms so every scroll uses its own duration,
 * whatever duration the caller passes.
 */
package com.calsavik.sharkweather.widget

import android.content.Context
import android.widget.OverScroller

/**
 * A scroller whose smooth scrolls all take the set duration (ViewUtilsKt.setScrollDuration puts
 * it into a NestedScrollView).
 */
class SpeedChangeableScroller(context: Context) : OverScroller(context) {

    /**
     * 250 ms until setDuration is called; a change applies to scrolls started after it.
     */
    private var mDuration = 250

    fun setDuration(duration: Int) {
        mDuration = duration
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, mDuration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        // The duration argument is ignored.
        super.startScroll(startX, startY, dx, dy, mDuration)
    }
}
