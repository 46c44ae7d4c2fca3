/*
 * Shows a row of small dots, one for each ViewPager page, with the checked page drawn white and
 * the others gray. The inflated layout supplies the box container. notifyChanged rebuilds every
 * dot from scratch, so callers invoke it whenever the page count or the selected page changes.
 */
package com.calsavik.sharkweather.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.util.DisplayUtils

class RecyclerViewPagerIndicatorView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        View.inflate(context, R.layout.view_pager_indicator,this)
    }

    /**
     * The pager must already have an adapter. A checkedIndex outside 0 until count leaves every
     * dot gray. Clearing the box first keeps the number of dots equal to the adapter count.
     */
    private fun resetIndicator(pager:ViewPager, checkedIndex: Int = 0) {
        val count = pager.adapter!!.count
        findViewById<LinearLayout>(R.id.box).removeAllViews()
        for (i in 0 until count){
            // Each dot is a 4dp square with a 5dp right margin.
            var params = LinearLayout.LayoutParams(DisplayUtils.dp2px(context,4),DisplayUtils.dp2px(context,4))
            params.rightMargin = DisplayUtils.dp2px(context,5)
            val iv = ImageView(context)
            iv.layoutParams = params
            if (i == checkedIndex){
                iv.setImageResource(R.drawable.circle_dot_white)
            }else{
                iv.setImageResource(R.drawable.circle_dot_gray)
            }
            findViewById<LinearLayout>(R.id.box).addView(iv)
        }
    }

    fun notifyChanged(pager: ViewPager, checkedIndex:Int = 0){
        resetIndicator(pager, checkedIndex)
    }
}
