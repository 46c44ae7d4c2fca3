/*
 * Draws a gauge with three layers: a faint 260° background arc, a sweep-gradient arc on top whose
 * length follows the current value, and text showing the min, max, current value, a caption and a
 * colored quality badge. On each pass, onDraw sizes the arc rectangle from the view bounds and
 * then calls the three draw helpers in order, so later layers paint over earlier ones. resetValue
 * is the only way to change the value: it animates _currentValue from 0 to the target and
 * invalidates on every frame, which re-runs onDraw. The badge color comes from getCurrentColor,
 * which spaces the color list evenly and does not use the gradient's positions.
 */
package com.calsavik.sharkweather.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.core.content.ContextCompat

import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.util.DisplayUtils

import kotlin.math.cos

/**
 * 环形进度条
 */
class RoundIndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    // 圆弧所在区域
    private val _arcArea = RectF()
    // 底部圆弧画笔
    private val _floorArcPaint = Paint()
    // 渐变圆弧画笔
    private val _shaderPaint = Paint()
    // 文本画笔
    private val _textPaint = Paint()
    // 文本背景画笔
    private val _bgPaint = Paint()

    // 最大值
    private var _max = 500
    // 最小值
    private var _min = 0
    // 颜色渐变的间隔-颜色数组
    private var _colorArray = arrayOf(
        ContextCompat.getColor(context, R.color.airQuality_color_1),
        ContextCompat.getColor(context, R.color.airQuality_color_2),
        ContextCompat.getColor(context, R.color.airQuality_color_3),
        ContextCompat.getColor(context, R.color.airQuality_color_4),
        ContextCompat.getColor(context, R.color.airQuality_color_5),
        ContextCompat.getColor(context, R.color.airQuality_color_6))
    // 颜色渐变间隔-间隔位置百分比
    private var _positionArray = arrayOf(0.1f, 0.2f, 0.3f, 0.5f, 0.7f, 0.9f)
    // 圆弧宽度
    private var _arcWidth = DisplayUtils.dp2px(context, 15).toFloat()
    // 圆弧内当前刻度
    private var _currentValue: Int = 0


    init {
        // 底部圆弧画笔
        _floorArcPaint.style = Paint.Style.STROKE
        _floorArcPaint.isAntiAlias = true
        // 渐变圆弧画笔
        _shaderPaint.style = Paint.Style.STROKE
        _shaderPaint.isAntiAlias = true
        // 文字画笔
        _textPaint.style = Paint.Style.STROKE
        _textPaint.isAntiAlias = true
        _textPaint.textAlign = Paint.Align.CENTER
        // 文本背景画笔
        _bgPaint.style = Paint.Style.FILL
        _bgPaint.isAntiAlias = true
    }



    /*
     * 绘制渐变色圆弧
     */
    private fun drawColorfulArc(canvas: Canvas?) {
        // With a value of 0 no colored arc is drawn, and only the background arc shows.
        if (_currentValue == 0) return
        _shaderPaint.strokeWidth = _arcWidth
        _shaderPaint.strokeCap = Paint.Cap.ROUND // 画笔两端的形状：圆角
        // SweepGradient needs the color and position arrays to be the same length (six each here);
        // angles before position 0.1 take the first color and angles after 0.9 take the last.
        val sweepGradient = SweepGradient(width / 2f, height / 2f, _colorArray.toIntArray(), _positionArray.toFloatArray())
        val matrix = Matrix()
        // Rotating the gradient 50° clockwise about the center moves its 0 position away from the
        // 3 o'clock direction.
        matrix.setRotate(50f, width / 2f, height / 2f) // 设置旋转矩阵
        sweepGradient.setLocalMatrix(matrix) // 设置局部矩阵
        _shaderPaint.shader = sweepGradient
        // The sweep is value × 0.52°, so 500 gives 260°, the full background arc, and 250 gives
        // 130°. Both arcs start at 140°.
        canvas?.drawArc(_arcArea, 140f, _currentValue * 0.52f, false, _shaderPaint)
    }

    /*
     * 绘制圆弧最底部的背景圆弧
     */
    private fun drawFloorArc(canvas: Canvas?) {
        _floorArcPaint.color = Color.parseColor("#33f4f4f4")
        _floorArcPaint.strokeWidth = _arcWidth
        _floorArcPaint.strokeCap = Paint.Cap.ROUND
        // The background arc always sweeps 260° from 140°, whatever the value.
        canvas?.drawArc(_arcArea, 140f, 260f, false, _floorArcPaint)
    }

    /*
     * 绘制文本及背景
     */
    private fun drawText(canvas: Canvas?) {
        // 绘制最小值与最大值文本
        _textPaint.textSize = DisplayUtils.sp2px(context, 13f)
        _textPaint.color = ContextCompat.getColor(context, R.color.white)

        // 最小值与最大值分别位于圆弧两端的下方
        val x1 = (width / 2 - _arcWidth) + (width / 2) * cos(2.006111111111111)
        // Both end labels share one baseline, one text size above the bottom edge.
        val y1 = height - _textPaint.textSize

        val x2 = (width / 2 - _arcWidth) + (width / 2) * cos(0.6977777777777778)
        val y2 = height - _textPaint.textSize
        canvas?.drawText("$_min", x1.toFloat(), y1, _textPaint)
        canvas?.drawText("$_max", x2.toFloat(), y2, _textPaint)

        // 绘制中间的当前值文本
        _textPaint.textSize = DisplayUtils.sp2px(context, 60f)
        _textPaint.textAlign = Paint.Align.CENTER
        val centerX = width / 2f
        // 垂直居中后再上移15dp
        var centerY = height / 2 - (_textPaint.fontMetrics.descent + _textPaint.fontMetrics.ascent) / 2 - DisplayUtils.dp2px(context, 15)
                .toFloat()
        // Ascent is negative, so subtracting (descent + ascent) / 2 puts the glyphs' vertical
        // middle on height / 2 before the 15dp shift up.
        canvas?.drawText("$_currentValue", centerX, centerY, _textPaint)

        // 下中心文字 空气污染指数
        _textPaint.color = Color.parseColor("#88ffffff")
        _textPaint.textSize = DisplayUtils.sp2px(context, 13f)
        // The caption baseline is derived from the 60sp value size and the caption's own 13sp
        // metrics, minus 25dp, which places it below the value.
        val bottomY1 = height / 2 + DisplayUtils.sp2px(context, 60f) - (_textPaint.fontMetrics.descent + _textPaint.fontMetrics.ascent) / 2 - DisplayUtils.dp2px(context, 25)
        canvas?.drawText(context.getString(R.string.airPollutionIndex), width / 2f, bottomY1.toFloat(), _textPaint)

        // 绘制居中的空气描述背景颜色
        _bgPaint.color = getCurrentColor(_currentValue / 500f, _colorArray.toIntArray())
        // The badge is 40dp wide, centered horizontally, and spans from 30dp to 10dp above the
        // bottom edge.
        val leftX = width / 2f - DisplayUtils.dp2px(context, 20)
        val leftY = height - DisplayUtils.dp2px(context, 30)
        val rightX = width / 2f + DisplayUtils.dp2px(context, 20)
        val rightY = height - DisplayUtils.dp2px(context, 10)
        canvas?.drawRoundRect(RectF(leftX, leftY.toFloat(), rightX, rightY.toFloat()), 10f, 10f, _bgPaint)
        // 绘制居中的空气描述文本
        _textPaint.color = Color.parseColor("#ffffff")
        _textPaint.textSize = DisplayUtils.sp2px(context, 13f)
        // Thresholds are checked from the highest down, so the first match wins. For example, 120
        // fails 300, 200 and 150, then matches 100 and gives air_quality_3.
        val airQuality: String = when {
            _currentValue >= 300 -> resources.getString(R.string.air_quality_6)
            _currentValue >= 200 -> resources.getString(R.string.air_quality_5)
            _currentValue >= 150 -> resources.getString(R.string.air_quality_4)
            _currentValue >= 100 -> resources.getString(R.string.air_quality_3)
            _currentValue >= 50 -> resources.getString(R.string.air_quality_2)
            else -> resources.getString(R.string.air_quality_1)
        }
        // The baseline is 28dp above the bottom plus one text size, so the label is drawn over the
        // badge painted just before it.
        canvas?.drawText(airQuality, width / 2f, height - DisplayUtils.dp2px(context, 28) + _textPaint.textSize, _textPaint)
    }

    /*
     * 根据传入的百分比返回其位置应该显示的颜色，没有则返回黑色
     * @param percent：传入的百分比
     * @param colors:颜色列表
     * @return 对应百分比位置对应的颜色
     */
    private fun getCurrentColor(percent: Float, colors: IntArray):Int {
        // Each color is split into red, green and blue floats. Alpha is dropped, so Color.rgb
        // returns an opaque color.
        val colorRgbs = Array<FloatArray>(colors.size) { FloatArray(3) }

        //将各种颜色转为r g b三种
        for(i in colorRgbs.indices) {
            colorRgbs[i] = FloatArray(3)
        }
        for(i in colors.indices){
            // The mask and shift keep bits 16–23 for red, then bits 8–15 for green and bits 0–7
            // for blue.
            colorRgbs[i][0] = ((colors[i] and 16711680) shr 16).toFloat()
            colorRgbs[i][1] = ((colors[i] and 65280) shr 8).toFloat()
            colorRgbs[i][2] = (colors[i] and 255).toFloat()
        }
        var value = FloatArray(3);
        // For each channel, colors act as evenly spaced stops at i / (n - 1), which for six colors
        // are 0, 0.2, 0.4, 0.6, 0.8 and 1. A percent strictly between two stops is blended
        // linearly: at 0.3 the channel is c1 - (c1 - c2) × 0.1 × 5, the midpoint. A percent
        // exactly on a stop, or a list with one color, takes that color directly.
        for(k in 0..2) {
            for(i in colorRgbs.indices) {
                if (colorRgbs.size != 1 && percent != i.toFloat() / (colorRgbs.size - 1)) {
                    if (percent > i.toFloat() / (colorRgbs.size - 1) && percent < (i + 1).toFloat() / (colorRgbs.size - 1)) {
                        value[k] = colorRgbs[i][k] - (colorRgbs[i][k] - colorRgbs[i + 1][k]) * (percent - i.toFloat() / (colorRgbs.size - 1)) * (colorRgbs.size - 1)
                    }
                } else {
                    value = colorRgbs[i]
                }
            }
        }
        // If percent lies outside 0–1, no branch assigns value, so it stays zero and black is
        // returned.
        return Color.rgb(value[0].toInt(), value[1].toInt(), value[2].toInt())
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The arc rectangle is inset by half the stroke width so the stroke's outer edge stays
        // within the view. It is recomputed on every draw, so size changes are picked up.
        _arcArea.set(_arcWidth / 2,_arcWidth/2, width - _arcWidth / 2, height - _arcWidth/2)
        // Order matters: the colored arc paints over the background arc, and the text is drawn
        // last.
        drawFloorArc(canvas)
        drawColorfulArc(canvas)
        drawText(canvas)
    }


    /**
     * 重置数据，显示数据有一个动画效果
     */
    fun resetValue(value: Int) {
        // Each call starts again from 0, so the gauge climbs from empty over 1500 ms with
        // ease-in-out, not from the previous value.
        val anim = ValueAnimator.ofInt(0, value)
        anim.duration = 1500
        anim.addUpdateListener {
            _currentValue = anim.animatedValue as Int
            // Each frame stores the animated value and invalidates, which schedules onDraw with
            // that value.
            invalidate() // 刷新-调用onDraw重新绘图
        }
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.start()
    }
}
