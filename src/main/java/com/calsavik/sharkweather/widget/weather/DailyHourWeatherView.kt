/*
 * Draws a horizontally laid-out hourly chart: a smooth temperature curve over one column per hour,
 * dashed guide lines, and under each column an air-quality badge, a wind icon with scale text and
 * a time label. resetData replaces the hour list, widens the layout to itemWidth per entry and
 * schedules a redraw. onDraw then runs drawElements, which maps temperatures to Y positions with
 * getPointYByTemperature, chains cubic Bezier segments between neighbouring hours and stores the
 * resulting PathMeasure. getTemperatureLineY reads that stored PathMeasure, so it only returns
 * curve positions after at least one draw has happened.
 */
package com.calsavik.sharkweather.widget.weather

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.data.BezierLineData
import com.calsavik.sharkweather.data.HourData
import com.calsavik.sharkweather.util.DisplayUtils

/**
 * 今日升降温view
 */
class DailyHourWeatherView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * 点距离圆点半径
     */
    private var radius = 10f

    /**
     * 文字大小
     */
    private var textSize = 40f

    /**
     * 拆线宽
     */
    private var lineSize = 4f

    /**
     * 虚线宽度
     */
    private var dashLineSize = 0.5f

    /**
     * 空气质量字体大小
     */
    private var aqiTextSize = 10f

    /**
     * 时间字体大小
     */
    private var timeTextSize = 13f

    /**
     * 风字体大小
     */
    private var windTextSize = 13f

    /**
     * View宽度、高度
     */
    private var viewWidth = 0
    private var viewHeight = 200

    /**
     * 每小时宽度
     */
    private var itemWidth = 60

    /**
     * 内容绘制高度
     */
    private var temperatureHeight = 100

    /**
     * 数据
     */
    private val mHourDataList = mutableListOf<HourData>()
    private val mTemperaturePaint = Paint()
    private val mTemperatureTextPaint = Paint()
    private val mDashLinePaint = Paint()

    /**
     * 画笔
     */
    private val mAqiPaint = Paint()
    private val mAqiTextPaint = Paint()
    private val mTimeTextPaint = Paint()
    private val mWindTextPaint = Paint()
    /**
     * Rebuilt on every draw from the current curve; null until the first drawElements call.
     */
    private var mTemperaturePathMeasure: PathMeasure? = null

    /**
     * Sizes are given in dp/sp and converted through DisplayUtils, so the field defaults above are
     * replaced before any drawing.
     */
    init {
        radius = DisplayUtils.dp2px(context, 3f)
        textSize = DisplayUtils.sp2px(context, 15f)
        lineSize = DisplayUtils.dp2px(context, 1f)
        dashLineSize = DisplayUtils.dp2px(context, 0.5f)
        aqiTextSize = DisplayUtils.dp2px(context, 10f)
        timeTextSize = DisplayUtils.dp2px(context, 13f)
        windTextSize = DisplayUtils.dp2px(context, 10f)

        viewWidth = DisplayUtils.getScreenWidth(context)
        viewHeight = DisplayUtils.dp2px(context, 240f).toInt()
        itemWidth = DisplayUtils.dp2px(context, 60f).toInt()
        temperatureHeight = DisplayUtils.dp2px(context, 100f).toInt()


        mTemperaturePaint.isAntiAlias = true
        mTemperaturePaint.strokeWidth = lineSize

        mTemperatureTextPaint.textSize = textSize
        mTemperatureTextPaint.isAntiAlias = true

        mDashLinePaint.style = Paint.Style.STROKE
        mDashLinePaint.isAntiAlias = true
        mDashLinePaint.pathEffect = DashPathEffect(floatArrayOf(4f, 4f), 0f)
        mDashLinePaint.strokeWidth = dashLineSize
        // Alpha 70 of 255 keeps the dashed guide lines faint behind the curve and labels.
        mDashLinePaint.alpha = 70

        mAqiPaint.style = Paint.Style.FILL
        mAqiPaint.isAntiAlias = true
        mAqiTextPaint.textSize = aqiTextSize
        mAqiTextPaint.isAntiAlias = true
        mAqiTextPaint.textAlign = Paint.Align.CENTER


        mTimeTextPaint.textSize = timeTextSize
        mTimeTextPaint.isAntiAlias = true
        mTimeTextPaint.textAlign = Paint.Align.CENTER

        mWindTextPaint.textSize = windTextSize
        mWindTextPaint.isAntiAlias = true
        mWindTextPaint.textAlign = Paint.Align.CENTER
    }


    /**
     * 绘制所有图表元素
     */
    private fun drawElements(canvas: Canvas) {
        // Collects one Bezier segment per pair of adjacent hours, so n hours give n - 1 segments
        // for the curve drawn at the end.
        val bzdList = mutableListOf<BezierLineData>()

        /** 绘制横向虚线  */
        var lineStartX = itemWidth / 2f - DisplayUtils.dp2px(context, 10)
        // The default View scroll range is the view width, so the dashed lines run from 10dp
        // before the first column centre to 10dp past the last one.
        val lineEndX = computeHorizontalScrollRange().toFloat() - (itemWidth / 2) + DisplayUtils.dp2px(context, 10)
        // With an empty list there is no maximum and nothing at all is drawn.
        val maxHourData = mHourDataList.maxByOrNull { it.temp } ?: return
        val lineY = getPointYByTemperature(maxHourData.temp)
        var tempIconStartX = lineStartX
        var tempIconEnd = tempIconStartX
        val lineStartIcon =  DisplayUtils.dp2px(context, 90f)
        val lineEndIcon =  DisplayUtils.dp2px(context, 150f)
        // The three horizontal dashed lines are drawn in itemWidth chunks in one loop. They sit at
        // the max-temperature height, at 90dp and at 150dp. Only lineStartX ends the loop; the
        // other two counters advance by the same step and are clamped to the same end.
        while (lineStartX < lineEndX) {
            var path = Path()
            path.moveTo(lineStartX, lineY)
            lineStartX += itemWidth
            // Clamps the last chunk so no line passes lineEndX.
            if(lineStartX>=lineEndX){
                lineStartX=lineEndX
            }
            path.lineTo(lineStartX, lineY)
            canvas.drawPath(path, mDashLinePaint)

            path = Path()
            path.moveTo(tempIconStartX, lineStartIcon)
            tempIconStartX+=itemWidth
            if(tempIconStartX>=lineEndX){
                tempIconStartX=lineEndX
            }
            path.lineTo(tempIconStartX, lineStartIcon)
            canvas.drawPath(path, mDashLinePaint)

            path = Path()
            path.moveTo(tempIconEnd, lineEndIcon)
            tempIconEnd+=itemWidth
            if(tempIconEnd>=lineEndX){
                tempIconEnd=lineEndX
            }
            path.lineTo(tempIconEnd, lineEndIcon)
            canvas.drawPath(path, mDashLinePaint)
        }
        /** 遍历绘制 空气质量、风、时间等信息  */
        for (i in 0 until mHourDataList.size) {
            val data = mHourDataList[i]
            mTemperaturePaint.style = Paint.Style.FILL
            /** 计算气温、点坐标  */
            val startX = (i * itemWidth + itemWidth / 2).toFloat()
            val startY = getPointYByTemperature(data.temp)
            val path = Path()
            // Every hour except the last starts a segment to the next hour.
            if (i <= mHourDataList.size - 2) {
                val j=i + 1
                val endX = (j * itemWidth + itemWidth / 2).toFloat()
                val endY = getPointYByTemperature(mHourDataList[j].temp)

                /** 添加贝塞尔点 */
                val cpX = (endX-startX)
                // Control points sit 20% and 80% of the way across, at the start and end heights.
                // For startX=30 and endX=90 they are (42, startY) and (78, endY), so the curve is
                // flat at each data point and does not overshoot between them.
                bzdList.add(BezierLineData(PointF(startX, startY), PointF(endX, endY), PointF(startX + 0.2f * cpX, startY), PointF(startX + 0.8f * cpX, endY)))
            }

            /** 绘制竖向虚线  */
            if (i == 0 || i == mHourDataList.size - 1) {
                path.moveTo(startX, getPointYByTemperature(maxHourData.temp))
                path.lineTo(startX, DisplayUtils.dp2px(context, 150f))
                canvas.drawPath(path, mDashLinePaint)
            } else if (data.climate != mHourDataList[i - 1].climate) {
                path.moveTo(startX, startY)
                path.lineTo(startX, DisplayUtils.dp2px(context, 150f))
                canvas.drawPath(path, mDashLinePaint)
            }
            //绘制空气质量
            val rect = RectF()
            val rectCenterY = DisplayUtils.dp2px(context, 176f)
            rect.set(startX - DisplayUtils.dp2px(context, 14f), rectCenterY - DisplayUtils.dp2px(context, 8f), startX + DisplayUtils.dp2px(context, 14f), rectCenterY + DisplayUtils.dp2px(context, 8f))
            val fontMetricsInt = mAqiTextPaint.fontMetricsInt
            // Centres text vertically in rect: (top + bottom)/2 is the rect centre, and
            // subtracting (fontMetrics.top + fontMetrics.bottom)/2 moves the baseline so the glyph
            // box is centred on it.
            val aqiBaseLineY = (rect.bottom + rect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2
            try {
                // The converted AQI string must parse as an integer. It is bucketed at 300, 200,
                // 150, 100 and 50 into levels 6 down to 2, and anything lower falls to level 1.
                // For example, 120 gives colour and label 3.
                val aqiInt: Int = DisplayUtils.aqiToString(data.aqi)!!.toInt()
                if (aqiInt>=300) {
                    mAqiPaint.color = ContextCompat.getColor(context, R.color.airQuality_color_6)
                    canvas.drawRoundRect(rect, DisplayUtils.dp2px(context, 3f), DisplayUtils.dp2px(context, 3f), mAqiPaint)
                    canvas.drawText(resources.getString(R.string.air_quality_6),
                        rect.centerX(),
                        aqiBaseLineY.toFloat(), mAqiTextPaint)
                } else if(aqiInt>=200){
                    mAqiPaint.color = ContextCompat.getColor(context, R.color.airQuality_color_5)
                    canvas.drawRoundRect(rect, DisplayUtils.dp2px(context, 3f), DisplayUtils.dp2px(context, 3f), mAqiPaint)
                    canvas.drawText(resources.getString(R.string.air_quality_5),
                        rect.centerX(),
                        aqiBaseLineY.toFloat(), mAqiTextPaint)
                }else if(aqiInt>=150){
                    mAqiPaint.color = ContextCompat.getColor(context, R.color.airQuality_color_4)
                    canvas.drawRoundRect(rect, DisplayUtils.dp2px(context, 3f), DisplayUtils.dp2px(context, 3f), mAqiPaint)
                    canvas.drawText(resources.getString(R.string.air_quality_4),
                        rect.centerX(),
                        aqiBaseLineY.toFloat(), mAqiTextPaint)
                }else if(aqiInt>=100){
                    mAqiPaint.color = ContextCompat.getColor(context, R.color.airQuality_color_3)
                    canvas.drawRoundRect(rect, DisplayUtils.dp2px(context, 3f), DisplayUtils.dp2px(context, 3f), mAqiPaint)
                    canvas.drawText(resources.getString(R.string.air_quality_3),
                        rect.centerX(),
                        aqiBaseLineY.toFloat(), mAqiTextPaint)
                }else if(aqiInt>=50){
                    mAqiPaint.color = ContextCompat.getColor(context, R.color.airQuality_color_2)
                    canvas.drawRoundRect(rect, DisplayUtils.dp2px(context, 3f), DisplayUtils.dp2px(context, 3f), mAqiPaint)
                    canvas.drawText(resources.getString(R.string.air_quality_2),
                        rect.centerX(),
                        aqiBaseLineY.toFloat(), mAqiTextPaint)
                }else{
                    mAqiPaint.color = ContextCompat.getColor(context, R.color.airQuality_color_1)
                    canvas.drawRoundRect(rect, DisplayUtils.dp2px(context, 3f), DisplayUtils.dp2px(context, 3f), mAqiPaint)
                    canvas.drawText(resources.getString(R.string.air_quality_1),
                        rect.centerX(),
                        aqiBaseLineY.toFloat(), mAqiTextPaint)
                }
            } catch (e: NumberFormatException) {
            } catch (e: KotlinNullPointerException) {
            }
            //绘制风向
            val windIconRes = DisplayUtils.directionDrawableRes(context, DisplayUtils.directionToIndex(data.direction))
            val drawable = ContextCompat.getDrawable(context, windIconRes)
            val windRect = RectF()
            // The wind row sits below the AQI row. The icon fills 15dp to 5dp left of the column
            // centre, and the scale text is drawn 5dp right of centre.
            val windCenterY = DisplayUtils.dp2px(context, 196f)+ DisplayUtils.dp2px(context, 6f)
            drawable!!.setBounds(
                (startX - DisplayUtils.dp2px(context, 15f)).toInt(),
                (windCenterY - DisplayUtils.dp2px(context, 5f)).toInt(),
                (startX - DisplayUtils.dp2px(context, 5f)).toInt(),
                (windCenterY + DisplayUtils.dp2px(context, 5f)).toInt()
            )
            windRect.set(startX - DisplayUtils.dp2px(context, 14f), windCenterY - DisplayUtils.dp2px(context, 8f), startX + DisplayUtils.dp2px(context, 14f), windCenterY + DisplayUtils.dp2px(context, 8f))
            val windFontMetricsInt = mWindTextPaint.fontMetricsInt
            val windBaseLineY = (windRect.bottom + windRect.top - windFontMetricsInt.bottom - windFontMetricsInt.top) / 2
            // A missing scale draws an empty string, leaving only the icon.
            val windScaleText = if (data.scale == null) {
                ""
            } else {
                DisplayUtils.scaleToString(data.scale).toString() + ""
            }
            drawable.draw(canvas)
            canvas.drawText(windScaleText, windRect.centerX() + DisplayUtils.dp2px(context, 5f), windBaseLineY.toFloat(), mWindTextPaint)
            //绘制时间
            val nameRect = RectF()
            val nameCenterY = DisplayUtils.dp2px(context, 216f)+ DisplayUtils.dp2px(context, 10f)
            nameRect.set(startX - DisplayUtils.dp2px(context, 14f), nameCenterY - DisplayUtils.dp2px(context, 8f), startX + DisplayUtils.dp2px(context, 14f), nameCenterY + DisplayUtils.dp2px(context, 8f))
            val nameFontMetricsInt = mAqiTextPaint.fontMetricsInt
            // Same baseline-centring formula as the AQI badge, here applied to the time row.
            val nameBaseLineY = (nameRect.bottom + nameRect.top - nameFontMetricsInt.bottom - nameFontMetricsInt.top) / 2
            var name:String=(if (DisplayUtils.nameToString(data.name)==null) {""} else{DisplayUtils.nameToString(data.name)})!!
            // When isNowText accepts the label, it is replaced with the localized "now" string.
            if(DisplayUtils.isNowText(this, name)){
                name= context.getString(R.string.now)
            }
            canvas.drawText(name, nameRect.centerX(), nameBaseLineY.toFloat(), mTimeTextPaint)
        }

        /** 绘制曲线  */
        val path = Path()
        // With fewer than two hours bzdList is empty, the path stays empty and no curve is drawn.
        bzdList.firstOrNull()?.let { path.moveTo(it.startP.x, it.startP.y) }
        for (i in 0 until bzdList.size) {
            path.cubicTo(bzdList[i].cp1.x, bzdList[i].cp1.y, bzdList[i].cp2.x, bzdList[i].cp2.y, bzdList[i].endP.x, bzdList[i].endP.y)
        }
        // This measure serves both the segmented drawing below and later getTemperatureLineY
        // calls.
        mTemperaturePathMeasure = PathMeasure(path, false)
        var segmentDist = 0f
        mTemperaturePaint.style = Paint.Style.STROKE
        while (segmentDist < mTemperaturePathMeasure!!.length) {
            val segmentPath = Path()
            // Gives the empty path a zero-length starting segment before getSegment appends to it.
            segmentPath.rLineTo(0f, 0f)
            // Copies the next itemWidth of curve length, continuing from the previous piece, so
            // the whole curve is stroked piece by piece.
            mTemperaturePathMeasure?.getSegment(segmentDist, segmentDist + itemWidth, segmentPath, true)
            segmentDist += itemWidth.toFloat()
            canvas.drawPath(segmentPath, mTemperaturePaint)
        }
    }

    /**
     * Maps a temperature linearly into the band between textSize*2 and temperatureHeight -
     * textSize*2, with higher temperatures nearer the top. Take temperatureHeight 300px, textSize
     * 40px, min 20 and max 30: range is 140, 30 maps to 80, 20 maps to 220 and 25 maps to 150.
     */
    private fun getPointYByTemperature(temperature: Int): Float {
        val maxTemperature = mHourDataList.maxBy { it.temp }!!.temp
        val minTemperature = mHourDataList.minBy { it.temp }!!.temp
        val range = temperatureHeight.toFloat() - (textSize * 4).toFloat()
        /** 点坐标需预留出顶部文字以及贝塞尔圆点绘制空间  */
        return (range - range * 1f * (temperature - minTemperature) / (maxTemperature - minTemperature) + textSize * 2).toFloat()
    }

    /**
     * 根据长度比例，获取在曲线上的Y 值
     */
    fun getTemperatureLineY(ratio: Float): Float {
        // ratio is a fraction of the curve length, so 0.5 gives the Y at half the curve's arc
        // length. Before any draw the array stays at zeros and 0 is returned.
        val temperatureP = floatArrayOf(0f, 0f)
        if (mTemperaturePathMeasure != null) {
            mTemperaturePathMeasure!!.getPosTan(mTemperaturePathMeasure!!.length * ratio, temperatureP, null)
        }
        return temperatureP[1]
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawElements(canvas!!)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width is one itemWidth per hour and height is the fixed 240dp, whatever measure specs
        // the parent passes.
        setMeasuredDimension(itemWidth * mHourDataList.size, viewHeight)
    }

    /**
     * Copies the given list into the internal list. It needs layoutParams to be set already,
     * because it writes the new width into them before reassigning them to trigger a relayout.
     */
    fun resetData(hourDataList: List<HourData>) {
        mHourDataList.clear()
        mHourDataList.addAll(hourDataList)
        val layoutParams = layoutParams
        layoutParams.width = itemWidth * mHourDataList.size
        this.layoutParams = layoutParams
        // postInvalidate queues the redraw that rebuilds the curve and its PathMeasure.
        postInvalidate()
    }

}
