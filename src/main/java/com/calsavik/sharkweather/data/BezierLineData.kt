package com.calsavik.sharkweather.data

import android.graphics.PointF

/** A cubic Bézier segment from startP to endP with control points cp1 and cp2. */
data class BezierLineData(val startP: PointF, val endP: PointF, val cp1: PointF, val cp2: PointF)
