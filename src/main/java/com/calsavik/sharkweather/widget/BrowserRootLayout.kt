/*
 * Hosts two image buttons that sit just outside the left and right edges and can be pulled in by
 * an edge swipe, telling a listener when a button is fully shown and when it is let go there.
 * Touches go through onInterceptTouchEvent and onTouchEvent to a ViewDragHelper, whose inner
 * callback picks the button for the edge, asks the listener whether to start, clamps movement and
 * settles the button back on release. onLayout hides the buttons and stores those hidden spots,
 * and computeScroll drives the settle animation. Until setGestureListener is called no drag can
 * start.
 */
package com.calsavik.sharkweather.widget

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.customview.widget.ViewDragHelper
import com.calsavik.sharkweather.R

/**
 * 图片滑动 根布局
 * 支持从左右边缘拖出按钮，拉到最远位置时回调监听
 */
class BrowserRootLayout(context: Context, attrs: AttributeSet) : RelativeLayout(context,attrs) {
   /**
    * Kept as a field because the init block reads it through this.attrs when resolving the styled
    * attributes.
    */
   var attrs: AttributeSet = attrs
    private var previousDrawableId = -1//拖拽按钮上的图
    private var nextDrawableId = -1//拖拽按钮上的图
    private var toPreviousView: ImageView? = null//从左边缘拖出的按钮
    private var toNextView: ImageView? = null//从右边缘拖出的按钮
    private var mPreviousPosition: Point? = null//左侧按钮的初始位置
    private var mNextPosition: Point? = null//右侧按钮的初始位置
    /**
     * Last touch x in this view's coordinates, written by onTouchEvent before the helper runs so
     * the horizontal clamp sees the current finger position.
     */
    private var mMotionX = 0 //用于判断手指划过的水平方向长度
    private var mGestureListener: GestureListener? = null
    private var mViewDragHelper: ViewDragHelper? = null

    init {
        // 获得自定义属性
        this.previousDrawableId = -1
        this.nextDrawableId = -1
        val array = context.obtainStyledAttributes(this.attrs, R.styleable.BrowserRootLayout)
        // Falls back to the bundled drawable when the layout sets no value at this index.
        this.previousDrawableId = array.getResourceId(1,
                R.drawable.btn_previous)
        this.nextDrawableId = array.getResourceId(0, 
                R.drawable.btn_next)
        array.recycle()
        mPreviousPosition = Point()
        mNextPosition = Point()
        // Sensitivity 1.0 leaves the system touch slop unscaled; only left and right edge swipes
        // are tracked, which is the sole way a drag begins since tryCaptureView refuses direct
        // capture.
        mViewDragHelper = ViewDragHelper.create(this, 1.0f, GestureDragCallback())
        mViewDragHelper!!.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT or ViewDragHelper.EDGE_RIGHT)
    }

    /**
     * Runs while a settle is in progress; each step moves the button and invalidate schedules the
     * next step until continueSettling returns false.
     */
    override fun computeScroll() {
        if (mViewDragHelper!!.continueSettling(true)) {
            invalidate()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // 不通过XML来设置内部控件，而使用代码
        if (toPreviousView == null) {
            toPreviousView = ImageView(context)
            val previousParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            previousParams.addRule(RelativeLayout.CENTER_VERTICAL)
            addView(toPreviousView, previousParams)
            toPreviousView!!.setBackgroundResource(previousDrawableId)
        }
        if (toNextView == null) {
            toNextView = ImageView(context)
            val nextParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            nextParams.addRule(RelativeLayout.CENTER_VERTICAL)
            addView(toNextView, nextParams)
            toNextView!!.setBackgroundResource(nextDrawableId)
        }
    }
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Lets the helper take over the gesture once an edge drag captures a button, after which
        // the children stop receiving it.
        return mViewDragHelper!!.shouldInterceptTouchEvent(ev)
    }
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // RelativeLayout has just placed each button at the left edge and centred vertically; each
        // is then shifted fully off-screen, e.g. a 60 px button goes to -60..0 on the left and to
        // 1080..1140 in a 1080 px wide layout. These stored spots are where a released button
        // settles back to.
        toPreviousView!!.layout(-toPreviousView!!.width, toPreviousView!!.top, 0, toPreviousView!!.bottom)//隐藏在左边
        mPreviousPosition!!.x = toPreviousView!!.left
        mPreviousPosition!!.y = toPreviousView!!.top

        toNextView!!.layout(width, toNextView!!.top, width + toNextView!!.width, toNextView!!.bottom)//隐藏右边
        mNextPosition!!.x = toNextView!!.left
        mNextPosition!!.y = toNextView!!.top
    }
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 将touch事件交给DragHelper处理，并始终消费该事件
        mMotionX = event.x.toInt()//用于判断手指划过的水平方向长度
        mViewDragHelper!!.processTouchEvent(event)
        return true
    }
    interface GestureListener {
        /**
         * @param edgeFlags 拖拽边缘类型 {@link ViewDragHelper#EDGE_LEFT ViewDragHelper#EDGE_RIGHT}
         * @param view 拖拽到边界的按钮
         */
        fun onViewMaxPositionArrive(edgeFlags: Int, view: ImageView)
        /**
         * @param edgeFlags 拖拽边缘类型 {@link ViewDragHelper#EDGE_LEFT ViewDragHelper#EDGE_RIGHT}
         * @param view 拖拽到边界的按钮
         */
        fun onViewMaxPositionReleased(edgeFlags: Int, view: ImageView)
        /**
         * @param edgeFlags 拖拽边缘类型 {@link ViewDragHelper#EDGE_LEFT ViewDragHelper#EDGE_RIGHT}
         * @param view 拖拽按钮
         * @return 是否允许触发拖拽
         */
        fun dragStartedEnable(edgeFlags: Int, view: ImageView): Boolean

    }
    fun setGestureListener(gestureListener: GestureListener) {
        this.mGestureListener = gestureListener
    }

    private inner class GestureDragCallback : ViewDragHelper.Callback() {
        /**
         * No button can be grabbed by touching it directly; capture happens only through
         * captureChildView in onEdgeDragStarted.
         */
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return false
        }

        /**
         * 限制按钮的水平拖拽范围，只能从边缘拉出
         */
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            var left = left
            var minLeft = 0
            var maxLeft = 0
            if (child === toPreviousView) {
                // The allowed range is -w to 0. The button stops following only when the finger is
                // more than three button widths from the left edge and moving left: with w = 60, a
                // finger at x = 250 moving left leaves it in place, while at x = 150 it keeps
                // tracking.
                if (mMotionX <= child.width * 3 || dx >= 0) {
                    minLeft = -child.width
                    maxLeft = 0
                } else {
                    /**
                     * 固定控件位置
                     * 手指离边缘较远且向回滑动时，不再拖拽按钮
                     */
                    return child.left
                }
            } else if (child === toNextView) {
                // Mirror of the left case: the range is width - w to width, and the button is
                // frozen when the finger is over three widths from the right edge and moving
                // right.
                if (mMotionX >= width - child.width * 3 || dx <= 0) {
                    maxLeft = width
                    minLeft = width - child.width
                } else {
                    return child.left
                }
            }
            if (left < minLeft) {
                left = minLeft
            } else if (left > maxLeft) {
                left = maxLeft
            }
            return left
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            // 垂直方向固定在初始位置
            var top = top
            val minTop: Int
            val maxTop: Int
            // The buttons may only move sideways; their top stays at the y recorded in onLayout.
            if (child === toPreviousView) {
                minTop = mPreviousPosition!!.y
                maxTop = minTop
            } else if (child === toNextView) {
                minTop = mNextPosition!!.y
                maxTop = minTop
            } else {
                minTop = 0
                maxTop = 0
            }
            if (top < minTop) {
                top = minTop
            } else if (top > maxTop) {
                top = maxTop
            }
            return top
        }

        override fun onEdgeDragStarted(edgeFlags: Int, pointerId: Int) {
            /**
             * 从左、右边缘开始拖拽时触发
             * 主动决定捕捉哪个 View
             */
            if (mGestureListener != null) {
                var capturedView: ImageView? = null
                // Only a single edge flag maps to a button, so any other value captures nothing;
                // the listener can still veto the drag for that edge.
                when (edgeFlags) {
                    ViewDragHelper.EDGE_LEFT -> capturedView = toPreviousView
                    ViewDragHelper.EDGE_RIGHT -> capturedView = toNextView
                }
                if (capturedView != null) {
                    if (mGestureListener!!.dragStartedEnable(edgeFlags, capturedView)) {
                        mViewDragHelper!!.captureChildView(capturedView, pointerId)
                    }
                }
            }
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            /**
             * 按钮位置变化时回调
             * 回调拉到最远处的临时事件
             */
            if (mGestureListener != null) {
                // left == 0 and right == width are the fully pulled-out limits allowed by the
                // horizontal clamp, so the arrive callback fires on each position change that
                // lands on a limit.
                if (changedView === toPreviousView && toPreviousView!!.left == 0) {
                    mGestureListener!!.onViewMaxPositionArrive(ViewDragHelper.EDGE_LEFT, toPreviousView!!)
                }
                if (changedView === toNextView && toNextView!!.right == width) {
                    mGestureListener!!.onViewMaxPositionArrive(ViewDragHelper.EDGE_RIGHT, toNextView!!)
                }
            }
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            /**
             * 释放手指后回调
             * 回调拉到最远处的释放事件
             * 重新设置触发按钮的位置
             */
            if (mGestureListener != null) {
                // A release at the limit is reported before settling; in every case the button
                // slides back to its hidden spot, animated by computeScroll. Without a listener
                // nothing could have been captured, so skipping this block loses nothing.
                if (releasedChild === toPreviousView) {
                    if (toPreviousView!!.left == 0) {
                        mGestureListener!!.onViewMaxPositionReleased(ViewDragHelper.EDGE_LEFT, toPreviousView!!)
                    }
                    mViewDragHelper!!.settleCapturedViewAt(mPreviousPosition!!.x, mPreviousPosition!!.y)
                    invalidate()
                } else if (releasedChild === toNextView) {
                    if (toNextView!!.right == width) {
                        mGestureListener!!.onViewMaxPositionReleased(ViewDragHelper.EDGE_RIGHT, toNextView!!)
                    }
                    mViewDragHelper!!.settleCapturedViewAt(mNextPosition!!.x, mNextPosition!!.y)//重新设置按钮位置
                    invalidate()
                }
            }
        }
    }
}
