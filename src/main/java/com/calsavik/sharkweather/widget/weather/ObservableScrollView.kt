/*
 * HorizontalScrollView with two optional listeners. onScrollChanged passes on every new left
 * offset. onTouchEvent records where a touch went down and, on release, reports a tap if the touch
 * moved less than the touch slop on both axes. The reported x adds scrollX, so it is in content
 * coordinates: a tap at 30px with scrollX 200 reports 230, which a caller can divide by the column
 * width to find the column.
 */
package com.calsavik.sharkweather.widget.weather

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.HorizontalScrollView
import kotlin.math.abs

/**
 * A HorizontalScrollView that reports its scroll x, and a tap (a touch that did not move past the
 * touch slop) with its x in content coordinates, so the caller can tell which column was tapped.
 */
class ObservableScrollView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {

    interface OnScrollListener {
        fun onScroll(x: Int)
    }

    interface OnCustomClickListener {
        fun onClick(x: Float)
    }

    private var mScrollListener: OnScrollListener? = null
    private var mClickListener: OnCustomClickListener? = null
    /**
     * The system touch slop in pixels for this screen; a movement smaller than this counts as a
     * tap.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    fun setOnScrollListener(listener: OnScrollListener) {
        mScrollListener = listener
    }

    fun setOnCustomClickListener(listener: OnCustomClickListener) {
        mClickListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        mScrollListener?.onScroll(l)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            // Both axes must stay under the slop. A drag counts as scrolling and reports no tap.
            MotionEvent.ACTION_UP -> if (abs(ev.x - downX) < touchSlop && abs(ev.y - downY) < touchSlop) {
                mClickListener?.onClick(ev.x + scrollX)
            }
        }
        // Every event still goes to super, so scrolling keeps working; the tap callback is added
        // on top of normal handling.
        return super.onTouchEvent(ev)
    }
}
