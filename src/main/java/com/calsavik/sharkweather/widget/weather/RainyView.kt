/*
 * Draws a rainfall chart: three 40dp bands labelled 大, 中 and 小, a time axis in thirds labelled
 * from now to two hours ahead, and a smoothed curve of the rain values with a translucent fill
 * beneath it. setRainyData swaps in new values and invalidates, and onDraw then calls
 * drawElements, which rebuilds the whole picture on every pass. init sets the defaults of the two
 * shared paints, and drawElements changes their colour, width and style as it moves from the grid
 * to the labels, the curve and the fill.
 */
package com.calsavik.sharkweather.widget.weather

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.calsavik.sharkweather.data.BezierLineData
import com.calsavik.sharkweather.util.DisplayUtils

class RainyView (context: Context, attrs: AttributeSet?) : View(context, attrs){
    /**
     * Twelve zeros by default, so the curve lies flat on the bottom grid line until data arrives.
     */
    private var rainyDataList = floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f)
    private var mLinePaint = Paint()
    private var mTextPaint = Paint()
    private var mRainyPathMeasure: PathMeasure? = null
    private fun drawElements(canvas: Canvas) {
        // The x labels, the curve and the fill below change the shared paints, so each pass
        // starts again from the grid's colour and width.
        mLinePaint.color = (Color.parseColor("#55ffffff"))
        mLinePaint.strokeWidth = (DisplayUtils.dp2px(context, 0.25f))
        mTextPaint.color = (Color.parseColor("#55ffffff"))
        val fontMetricsInt = mTextPaint.fontMetricsInt
        val textDec = "大"
        val textDecWidth = mTextPaint.measureText(textDec)

        // y 值
        for (i in 0..3) {
            // Gives lines at 0, 40, 80 and 120dp; the 120dp line is the chart's baseline.
            val y = i * DisplayUtils.dp2px(context, 40f)
            canvas.drawLine(0.0f, y, width.toFloat(), y, mLinePaint)
            when (i) {
                // With centre-aligned text, x = textDecWidth / 2 puts the glyph's left edge at 0,
                // and subtracting bottom and top centres it vertically between 0 and y.
                1 -> canvas.drawText(
                    textDec,
                    textDecWidth / 2,
                    (y - fontMetricsInt.bottom - fontMetricsInt.top) / 2,
                    mTextPaint
                )
                // Centres the label between the previous line (y - 40dp) and this one.
                2 -> canvas.drawText(
                    "中",
                    textDecWidth / 2,
                    (y + (y - DisplayUtils.dp2px(context, 40f)) - fontMetricsInt.bottom - fontMetricsInt.top) / 2,
                    mTextPaint
                )
                3 -> canvas.drawText(
                    "小",
                    textDecWidth / 2,
                    (y + (y - DisplayUtils.dp2px(context, 40f)) - fontMetricsInt.bottom - fontMetricsInt.top) / 2,
                    mTextPaint
                )
            }
        }

        // Short 5dp ticks below the baseline mark one and two thirds of the width.
        val x1 = width / 3.0f
        val x2 = (x1 * 2).toFloat()
        val yStart = 3 * DisplayUtils.dp2px(context, 40f)
        val yStop = yStart + DisplayUtils.dp2px(context, 5f)
        canvas.drawLine(x1, yStart.toFloat(), x1.toFloat(), yStop, mLinePaint)
        canvas.drawLine(x2, yStart.toFloat(), x2, yStart + DisplayUtils.dp2px(context, 5f), mLinePaint)

        // x 坐标值
        mTextPaint.color = (Color.parseColor("#ffffff"))
        // The label band below the baseline is twice the measured width of one glyph tall, and
        // each label is centred in its third.
        val rect1Bottom = yStart + 2 * textDecWidth
        val rect1 = RectF(0.0f, yStart, x1, rect1Bottom)
        val rect2 = RectF(x1, yStart, x2, rect1Bottom)
        val rect3 = RectF(x2, yStart, width.toFloat(), rect1Bottom)
        val text1Bottom = (rect1.bottom + rect1.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2
        val text2Bottom = (rect2.bottom + rect2.top- fontMetricsInt.bottom - fontMetricsInt.top) / 2
        val text3Bottom = (rect3.bottom + rect3.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2
        canvas.drawText("现在", rect1.centerX(), text1Bottom, mTextPaint)
        canvas.drawText("1小时后", rect2.centerX(), text2Bottom, mTextPaint)
        canvas.drawText("2小时后", rect3.centerX(), text3Bottom, mTextPaint)

        //折线
        val rainyDatas = ArrayList<BezierLineData>()
        // Integer division, so any remainder of width / 12 is left unused.
        val cellWidth = width / 12

        for (i in rainyDataList.indices) {
            val value = rainyDataList[i]
            // With cellWidth 90 this is 45 + 90i + 45, so point i sits at 90(i + 1).
            val x = (cellWidth / 2 + cellWidth * i + cellWidth / 2).toFloat()
            val y = getRainyY(value)

            // The last value has no successor, so twelve values give eleven curve pieces.
            if (i > rainyDataList.size-2){
            }else{

                val nextX = (cellWidth / 2 + cellWidth* (i + 1) + cellWidth / 2).toFloat()
                val nextData = rainyDataList[(i + 1)]
                val nextY = getRainyY(nextData)
                // Both control points keep the y of their own end, at 20% and 80% of the span, so
                // the curve is flat at each data point. For x 90 and nextX 180, the control x
                // values are 108 and 162.
                val controlY1 = y
                val controlY2 = nextY
                val s = nextX - x
                val controlX1 = 0.2f * s + x
                val controlX2 = 0.8f * s + x
                val bean = BezierLineData(PointF(x,y), PointF(nextX, nextY), PointF(controlX1, controlY1), PointF(controlX2, controlY2))
                rainyDatas.add(bean)
            }

        }
        mLinePaint.color = (Color.parseColor("#ffffff"))
        val rainyPath = Path()

        // Needs at least two values; with fewer, rainyDatas is empty and no curve or fill is drawn.
        val first = rainyDatas.firstOrNull() ?: return
        rainyPath.moveTo(first.startP.x, first.startP.y)

        for (i in rainyDatas.indices) {
            rainyPath.cubicTo(rainyDatas[i].cp1.x, rainyDatas[i].cp1.y,rainyDatas[i].cp2.x, rainyDatas[i].cp2.y,rainyDatas[i].endP.x, rainyDatas[i].endP.y)
        }
        mRainyPathMeasure = PathMeasure(rainyPath, false)
        val pathLength: Float = mRainyPathMeasure!!.length
        mLinePaint.style = (Paint.Style.STROKE)
        mLinePaint.strokeWidth = DisplayUtils.dp2px(context, 1f)
        var segmentDist = 0f
        // Draws the curve in pieces of cellWidth length along its arc, taken from the PathMeasure.
        while (segmentDist < pathLength) {
            val segmentPath = Path()
            segmentPath.rLineTo(0.0f, 0.0f)
            mRainyPathMeasure?.getSegment(segmentDist, segmentDist + cellWidth, segmentPath, true)
            segmentDist += cellWidth.toFloat()
            canvas.drawPath(segmentPath, mLinePaint)
        }


        // The fill runs along the curve, down to the baseline at the right edge, back along the
        // baseline to x = cellWidth, and then closes to the curve's start.
        mLinePaint.color = (Color.parseColor("#22ffffff"))
        val filledPath = Path()
        filledPath.addPath(rainyPath)
        filledPath.lineTo(width.toFloat(), yStart)
        filledPath.lineTo(cellWidth.toFloat(), yStart)
        filledPath.close()
        mLinePaint.style = (Paint.Style.FILL)
        canvas.drawPath(filledPath, mLinePaint)

    }


    /**
     * Works in pixels under the 120dp baseline. At density 3 the baseline is 360, so 0.2 maps to
     * 360 - 32 = 328 and 0.5 to 360 - 200 = 160. Values above 0.9 land above the top line.
     */
    private fun getRainyY(value: Float): Float {
        return (3 * DisplayUtils.dp2px(context, 40f).toInt()  - if (value < 0.25f) {
                value * 160
            } else {
                value * 400
            }
                    ).toFloat()
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawElements(canvas!!)
    }

    /**
     * Centre alignment here is what all the drawText x positions in drawElements rely on.
     */
    init {
        mLinePaint.color = (Color.parseColor("#55ffffff"))
        mLinePaint.isAntiAlias = (true)
        mLinePaint.strokeWidth = (DisplayUtils.dp2px(context, 0.25f))
        mTextPaint.color = (Color.parseColor("#55ffffff"))
        mTextPaint.textSize = (DisplayUtils.sp2px(context, 13f))
        mTextPaint.isAntiAlias = (true)
        mTextPaint.textAlign = (Paint.Align.CENTER)
    }
    /**
     * Takes any length. With fewer than two values nothing is plotted, and values past the twelfth
     * fall beyond the right edge.
     */
    fun setRainyData(datas: ArrayList<Float>) {
        rainyDataList = datas.toFloatArray()
        invalidate()
    }
}
