/*
 * Blocks all user dragging of a NestedScrollView by never intercepting or consuming touches;
 * scrolling from code still works.
 */
package com.calsavik.sharkweather.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

/**
 * A NestedScrollView the user cannot drag: it moves only when the code scrolls it (smoothScrollTo),
 * and touches go on to its children.
 */
class DisScrollableNestedScrollView(context: Context, attrs: AttributeSet?) : NestedScrollView(context, attrs) {
    /**
     * Never intercepting leaves every touch with the child views.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = false

    /**
     * Not consuming the event passes a touch that no child takes on to the parent.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean = false
}
