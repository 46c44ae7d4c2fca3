/*
 * A custom View that draws one column of a day/night temperature chart: a dot for each of the two
 * temperatures, curves toward the neighbouring columns, and a label for each value. Temperatures
 * map linearly onto the view height between tempMin and tempMax, with a textSize*2 margin kept
 * free at the top and bottom for labels. Callers set the public fields before the view draws. A
 * neighbour value of -1000 means that side has no curve. onDraw runs drawPoint, drawLine and
 * drawText in that order, all reading the same fields.
 */
package com.calsavik.sharkweather.widget.weather

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.calsavik.sharkweather.util.DisplayUtils

/**
 * desc：温度Line
 */
class TemperatureView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * These defaults are overwritten in init, so drawing always uses the values computed there.
     */
    private var radius: Float = 10f
    private var textSize: Float = 40f
    private var lineSize: Float = 2f
      /**
       * This column's two readings; the dot stays inside the padded band only if the value lies
       * within tempMin..tempMax.
       */
      var tempDay: Int = 0
      var tempNight: Int = 0

      /**
       * Scale bounds used by every y mapping, which divides by tempMax - tempMin, so the two are
       * expected to differ.
       */
      var tempMax: Int = 0
      var tempMin: Int = 0
    /**
     * -1000 is the marker drawLine checks for: no neighbour on that side, so no curve is drawn
     * there.
     */
    var tempLeftDay: Int = -1000
      var tempRightDay: Int = -1000
      var tempLeftNight: Int = -1000
      var tempRightNight: Int = -1000
    /**
     * dayPaint and nightPaint serve both filled dots and stroked curves, so each drawing step sets
     * style before use.
     */
    private val dayPaint = Paint()
    private val nightPaint = Paint()
    private val textPaint = Paint()

    init {
        // context!! throws if the view is built with a null context.
        radius = DisplayUtils.dp2px(context!!, 3f)
        textSize = DisplayUtils.sp2px(context, 15f)
        lineSize = DisplayUtils.dp2px(context, 0.6f)

        dayPaint.apply {
            color = Color.parseColor("#ffe46a")
            isAntiAlias = true
            strokeWidth = lineSize
        }
        nightPaint.apply {
            color = Color.parseColor("#8cadff")
            isAntiAlias = true
            strokeWidth = lineSize
        }
        textPaint.apply {
            color = Color.parseColor("#ffffff")
            // Qualified because inside apply a bare textSize would resolve to the Paint's own
            // property.
            textSize = this@TemperatureView.textSize
            isAntiAlias = true
        }

    }

    /**
     * 画线
     *
     * @param canvas
     */
    private fun drawLine(canvas: Canvas?) {
        // Each curve runs from this column's centre to where an equal-width neighbour's centre
        // would be, half a width beyond the edge. The control point sits on the shared edge at the
        // averaged temperature.
        canvas?.apply {
            if (tempLeftDay != -1000) {
                val startX = getPointX()
                val startY = getPointYByTemperature(tempDay)
                dayPaint.style = Paint.Style.STROKE
                val path = Path()
                path.moveTo(startX, startY)
                val controlX = 0F
                // Int division truncates toward zero, so for temperatures 3 and 6 the average is
                // (3 + 6) / 2 = 4.
                val controlY = getPointYByTemperature((tempLeftDay + tempDay) / 2)
                // Negative x lies left of the view, so only the half of the curve up to x = 0
                // falls inside its width.
                val endX = -getPointX()
                val endY = getPointYByTemperature(tempLeftDay)
                path.quadTo(controlX, controlY, endX, endY)
                canvas.drawPath(path, dayPaint)
            }
            if (tempRightDay != -1000) {
                val startX = getPointX()
                val startY = getPointYByTemperature(tempDay)
                dayPaint.style = Paint.Style.STROKE
                val path = Path()
                path.moveTo(startX, startY)
                // This mirrors the left curve: the control point sits on the right edge (2 ×
                // width/2) and the curve ends at 1.5 widths.
                val controlX = getPointX() * 2
                val controlY = getPointYByTemperature((tempRightDay + tempDay) / 2)
                val endX = getPointX() * 3
                val endY = getPointYByTemperature(tempRightDay)
                path.quadTo(controlX.toFloat(), controlY, endX.toFloat(), endY)
                canvas.drawPath(path, dayPaint)
            }
            if (tempLeftNight != -1000) {
                val startX = getPointX()
                val startY = getPointYByTemperature(tempNight)
                nightPaint.style = Paint.Style.STROKE
                val path = Path()
                path.moveTo(startX, startY)
                val controlX = 0F
                val controlY = getPointYByTemperature(((this@TemperatureView.tempLeftNight + tempNight) / 2))
                val endX = -getPointX()
                val endY = getPointYByTemperature(tempLeftNight)
                path.quadTo(controlX, controlY, endX, endY)
                canvas.drawPath(path, nightPaint)
            }
            if (tempRightNight != -1000) {
                val startX = getPointX()
                val startY = getPointYByTemperature(tempNight)
                nightPaint.style = Paint.Style.STROKE
                val path = Path()
                path.moveTo(startX, startY)
                val controlX = getPointX() * 2
                val controlY = getPointYByTemperature(((this@TemperatureView.tempRightNight + tempNight) / 2))
                val endX = getPointX() * 3
                val endY = getPointYByTemperature(tempRightNight)
                path.quadTo(controlX.toFloat(), controlY, endX.toFloat(), endY)
                canvas.drawPath(path, nightPaint)
            }
        }
    }

    /**
     * 画点
     *
     * @param canvas
     */
    private fun drawPoint(canvas: Canvas?) {
        canvas?.apply {
            // FILL makes solid dots; drawLine sets STROKE again for its curves.
            dayPaint.style = Paint.Style.FILL
            nightPaint.style = Paint.Style.FILL
            canvas.drawCircle(getPointX(), getPointYByTemperature(tempDay), radius, dayPaint)
            canvas.drawCircle(getPointX(), getPointYByTemperature(tempNight), radius, nightPaint)
        }
    }

    /**
     * 画文字
     *
     * @param canvas
     */
    private fun drawText(canvas: Canvas?) {
        canvas?.apply {
            // Repeats the mapping in getPointYByTemperature for the two dot positions.
            val availableHeight: Float = (height - textSize * 4)
            val pointDayY: Float =
                availableHeight - (tempDay - tempMin) * availableHeight * 1.0f / (tempMax - tempMin) + textSize * 2

            val pointNightY: Float =
                availableHeight - (tempNight - tempMin) * availableHeight * 1.0f / (tempMax - tempMin) + textSize * 2

            val dayText: String = "$tempDay°"
            val nightText: String = "$tempNight°"
            val dayTextWidth = textPaint.measureText(dayText)
            val nightTextWidth = textPaint.measureText(nightText)
            val fontHeight = textPaint.descent() - textPaint.ascent()

            // The day label's baseline sits above its dot, and the night label hangs a full font
            // height below its dot so the text clears it.
            val textInDayY = pointDayY - radius - fontHeight / 2
            val textInNightY = pointNightY + radius + fontHeight

            canvas.drawText(dayText, width / 2 - dayTextWidth / 2, textInDayY, textPaint)
            canvas.drawText(nightText, width / 2 - nightTextWidth / 2, textInNightY, textPaint)
        }
    }


    private fun getPointX(): Float {
        // Int division, so an odd width such as 101 gives 50.
        return (width / 2).toFloat()
    }

    private fun getPointYByTemperature(temperature: Int): Float {
        val availableHeight: Float = (height - textSize * 4)
        // For height 400 and textSize 40, availableHeight is 240. With min 10 and max 30, a value
        // of 20 gives 240 - 10*240/20 + 80 = 200, 30 gives 80, and 10 gives 320.
        return availableHeight - (temperature - tempMin) * availableHeight * 1.0f / (tempMax - tempMin) + textSize * 2
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Curves are drawn after the dots, so they paint over them; the text comes last and sits
        // on top.
        drawPoint(canvas)
        drawLine(canvas)
        drawText(canvas)
    }
}
