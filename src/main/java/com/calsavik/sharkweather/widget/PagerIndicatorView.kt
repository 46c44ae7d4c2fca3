package com.calsavik.sharkweather.widget

import android.content.Context
import androidx.viewpager.widget.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.util.DisplayUtils

class PagerIndicatorView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        View.inflate(context, R.layout.view_pager_indicator, this)
    }

    /**
     * Each call adds another page listener, so attach a pager only once.
     */
    fun attatchViewPager(pager:ViewPager){
        // Dots are built right away so they show before the first page change.
        resetIndicator(pager)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            /**
             * This method will be invoked when the current page is scrolled, either as part
             * of a programmatically initiated smooth scroll or a user initiated touch scroll.
             *
             * @param position             Position index of the first page currently being displayed.
             * Page position+1 will be visible if positionOffset is nonzero.
             * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
             * @param positionOffsetPixels Value in pixels indicating the offset from position.
             */
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            /**
             * This method will be invoked when a new page becomes selected. Animation is not
             * necessarily complete.
             *
             * @param position Position index of the new selected page.
             */
            override fun onPageSelected(position: Int) {
                notifyChanged(pager)
            }

            /**
             * Called when the scroll state changes. Useful for discovering when the user
             * begins dragging, when the pager is automatically settling to the current page,
             * or when it is fully stopped/idle.
             *
             * @param state The new scroll state.
             */
            override fun onPageScrollStateChanged(state: Int) {

            }

        })
    }

    private fun resetIndicator(pager:ViewPager){
        // One dot per adapter page, whether or not the pager holds that page's view; none without
        // an adapter.
        val count = pager.adapter?.count ?: 0
        val currentIndex = pager.currentItem
        // The box is cleared first, so each call rebuilds the row instead of appending to it.
        findViewById<LinearLayout>(R.id.box).removeAllViews()
        for(i in 0 until count){

            // Every dot is 4dp square with a 5dp right margin, the last dot included.
            val width = DisplayUtils.dp2px(context, 4)
            val height = DisplayUtils.dp2px(context, 4)

            val layoutParams = LinearLayout.LayoutParams(width, height)
            layoutParams.rightMargin = DisplayUtils.dp2px(context, 5)

            val imgView = ImageView(context)

            imgView.layoutParams = layoutParams

            // The current page's dot is white and all others are gray.
            if(i==currentIndex)
                imgView.setImageResource(R.drawable.circle_dot_white)
            else
                imgView.setImageResource(R.drawable.circle_dot_gray)

            findViewById<LinearLayout>(R.id.box).addView(imgView)
        }
    }

    /**
     * Rebuilds every dot rather than toggling only the two that changed.
     */
    fun notifyChanged(pager:ViewPager){
        resetIndicator(pager)
    }

}
