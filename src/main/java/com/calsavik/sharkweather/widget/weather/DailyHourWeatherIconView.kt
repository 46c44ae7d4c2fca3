/*
 * Draws a horizontally scrolling strip of hourly weather: a label with the temperature and weather
 * text of the hour under a moving marker, and one icon per run of consecutive hours with the same
 * climate. Its width is one itemWidth per hour, set in onMeasure and by resetData through the
 * layout params. onScroll stores the container's offset in mScrollX and redraws, and drawElements
 * uses it to move the label and keep each icon inside the visible part of its run.
 * attachDailyHourWeatherView must be called before the first draw.
 */
package com.calsavik.sharkweather.widget.weather

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.data.HourData
import com.calsavik.sharkweather.util.DisplayUtils
import java.util.ArrayList

class DailyHourWeatherIconView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var mScrollX: Int = 0
    private var viewHeight: Int = 200
    private var itemWidth: Int = 60
    private val mHourDataList: ArrayList<HourData> = ArrayList()
    private var mDailyHourWeatherView: DailyHourWeatherView? = null
    /**
     * Screen width at construction, used as the width of the visible window when clipping icon
     * runs.
     */
    private var viewWidth: Int = 0
    private val mTemperatureTextPaint: Paint =
        Paint()

    init {
        viewWidth = DisplayUtils.getScreenWidth(context)
        viewHeight = DisplayUtils.dp2px(context, 210f).toInt()
        itemWidth = DisplayUtils.dp2px(context, 60f).toInt()
        mTemperatureTextPaint.color = Color.parseColor("#ffffff")
        mTemperatureTextPaint.textSize = 30f
        mTemperatureTextPaint.isAntiAlias = true
    }

    fun attachDailyHourWeatherView(view: DailyHourWeatherView) {
        mDailyHourWeatherView = view
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawElements(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the measure specs: 24 hours at 60dp gives 1440dp, and the height is always
        // 210dp.
        setMeasuredDimension(itemWidth * mHourDataList.size, viewHeight)
    }

    /**
     * 绘制元素
     */
    private fun drawElements(canvas: Canvas) {
        val bgDrawable: Drawable? =
            ContextCompat.getDrawable(context, R.drawable.bg_hour_weather)

        // Scroll distance beyond one screen width; the offset divided by it gives the scroll
        // fraction.
        val maxScrollX: Int = computeHorizontalScrollRange() - DisplayUtils.getScreenWidth(context)
        // Maps the offset linearly from the centre of the first hour to the centre of the third
        // hour from the end, multiplying before the integer division: itemWidth 150, 24 hours,
        // half scrolled gives 150*21/2 + 75 = 1650.
        val xCoordinate: Int = itemWidth * (mHourDataList.size - 3) * mScrollX / maxScrollX + itemWidth / 2

        // The same fraction asks the attached view for its temperature line's y, so the label
        // follows that line.
        val lineY: Float = mDailyHourWeatherView!!.getTemperatureLineY(mScrollX.toFloat() / maxScrollX.toFloat())

        val currentIndex: Int = calculateItemIndex(xCoordinate)
        val text =
            "  " + mHourDataList[currentIndex].temp + "°" + " " + DisplayUtils.formatWeatherText(
                mHourDataList[currentIndex].text
            ) + "  "


        val tWidth: Float = mTemperatureTextPaint.measureText(text)
        val bgRect = Rect(
            xCoordinate,
            (lineY - DisplayUtils.dp2px(context, 30f)).toInt(),
            (xCoordinate + tWidth).toInt(),
            (lineY - DisplayUtils.dp2px(context, 10f)).toInt()
        )

        // Subtracting half the font's top and bottom centres the text vertically in the rectangle;
        // the 7 pixels raise it slightly.
        val centerY: Float = bgRect.centerY() - mTemperatureTextPaint.fontMetrics.top / 2 - mTemperatureTextPaint.fontMetrics.bottom / 2 -7

        bgDrawable!!.setBounds(bgRect.left, bgRect.top, bgRect.right, bgRect.bottom)
        bgDrawable.draw(canvas)
        mTemperatureTextPaint.textAlign = Paint.Align.LEFT
        canvas.drawText(text, bgRect.left.toFloat(), centerY, mTemperatureTextPaint)


        // Only the first hour of each run of equal climates draws an icon, and the last hour never
        // starts one.
        for (i in mHourDataList.indices) {
            val itemData: HourData = mHourDataList[i]
            if (i == mHourDataList.size - 1) {
                continue
            }
            if (i != 0 && itemData.climate == mHourDataList[i - 1].climate) {
                continue
            }

            val rid: Int = DisplayUtils.getResId(context, "weather_${itemData.climate}")
            val dDrawable: Drawable? = ContextCompat.getDrawable(context, rid)

            val sameStartXCoordinate: Float = (i * itemWidth + itemWidth / 2).toFloat()
            var sameEndXCoordinate: Float = ((i + 1) * itemWidth + itemWidth / 2).toFloat()
            // A run ends at the centre of the first later hour with another climate, or at the
            // last hour; climates A, A, B span hour centres 0 to 2.
            for (j in i + 1 until mHourDataList.size) {
                if (mHourDataList[j].climate != itemData.climate || j == mHourDataList.size - 1) {
                    sameEndXCoordinate = (j * itemWidth + itemWidth / 2).toFloat()
                    break
                }
            }


            var realStartX: Float = sameStartXCoordinate
            var realEndX: Float = sameEndXCoordinate
            val yCoordinate: Float = DisplayUtils.dp2px(context, 120f).toFloat()


            val isStartOutside : Boolean = sameStartXCoordinate < mScrollX
            val isIconStartRightOutside : Boolean = sameStartXCoordinate > mScrollX+viewWidth

            val isEndOutside : Boolean = sameEndXCoordinate < mScrollX
            val isIconEndRightOutside : Boolean = sameEndXCoordinate > mScrollX+viewWidth

            val isIconInsideViewport : Boolean = (!isStartOutside && !isIconStartRightOutside)
            val isIconInsideViewportEnd : Boolean = (!isEndOutside && !isIconEndRightOutside)

            // 将同类天气区间限制在可见范围内，使图标显示在可见部分的中间
            if (!(isStartOutside && isEndOutside)) {
                // A run cut by the left edge starts at the edge but stays at least one item wide:
                // itemWidth 150, scroll 500, run 75 to 975 becomes 500 to 975, centre 737.
                if (isStartOutside && isIconInsideViewportEnd){
                    realStartX = mScrollX.toFloat()
                    if (realEndX - realStartX < itemWidth){
                        realStartX = realEndX - itemWidth
                    }
                } else if (!(isIconInsideViewport && isIconInsideViewportEnd)) {
                    // A run cut by the right edge ends at the edge, again at least one item wide.
                    if (isIconInsideViewport && isIconEndRightOutside){
                        realEndX = mScrollX.toFloat() + viewWidth
                        if (itemWidth + realStartX > realEndX) {
                            realEndX = realStartX + itemWidth
                        }
                    } else if ((!isIconStartRightOutside || !isIconEndRightOutside) && isStartOutside && isIconEndRightOutside) {
                        realStartX = mScrollX.toFloat()
                        realEndX = realStartX + viewWidth
                    }
                }
            }

            val iconCenterX = (realStartX + (realEndX - realStartX) / 2f).toInt()

            // The icon is centred at iconCenterX and a fixed 120dp from the top, at its intrinsic
            // size.
            val bounds = Rect(
                iconCenterX - (dDrawable!!.intrinsicWidth / 2),
                (yCoordinate - dDrawable.intrinsicHeight / 2).toInt(),
                iconCenterX + (dDrawable.intrinsicWidth / 2),
                (yCoordinate + dDrawable.intrinsicHeight / 2).toInt()
            )

            dDrawable.bounds = bounds
            dDrawable.draw(canvas)
        }
    }

    /**
     * Hour i owns x from itemWidth/2 + i*itemWidth to one itemWidth further, and anything below
     * hour 0's upper bound returns 0; with itemWidth 150, x 1650 returns 10, and x past the last
     * range returns the last index.
     */
    private fun calculateItemIndex(xCoordinate: Int): Int {
        var tempWidth: Int = itemWidth/2
        for (i in 0 until mHourDataList.size) {
            tempWidth += itemWidth
            if (xCoordinate < tempWidth) {
                return i
            }
        }
        return mHourDataList.size - 1
    }

    /**
     * 外部调用，刷新数据
     */
    fun resetData(hourDataList: List<HourData>) {
        mHourDataList.clear()
        mHourDataList.addAll(hourDataList)
        // Needs layout params to exist already; setting them again makes the parent lay the view
        // out at the new width.
        val params: ViewGroup.LayoutParams = layoutParams
        params.width = itemWidth * mHourDataList.size
        layoutParams = params
        // Unlike invalidate, postInvalidate may be called off the UI thread.
        postInvalidate()
    }

    fun onScroll(scrollX: Int) {
        mScrollX = scrollX
        postInvalidate()
    }
}
