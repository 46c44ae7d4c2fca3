/*
 * Extension helpers for Android views. They cover toast shortcuts, an empty-state placeholder
 * added beside a RecyclerView, rendering a view, activity or scroll view into a Bitmap, overlaying
 * two bitmaps, and swapping a NestedScrollView's scroller by reflection. The empty-state code
 * finds its views again through the tags "emptyView" and "emptyTextView", and those tags tie its
 * add, update and remove paths together.
 */
package com.calsavik.sharkweather.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.widget.SpeedChangeableScroller

fun Context.showToast(message: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

fun Context.showToast(id: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, resources.getString(id), duration).show()
}

fun showToast(context: Context, message: CharSequence) = context.showToast(message)

fun Context.showToastRes(id: Int) = showToast(id)

/**
 * The JvmName stops this function's JVM signature from clashing with the Context.showToastRes
 * extension, which also takes a Context and an Int.
 */
@JvmName("showToastResOf")
fun showToastRes(context: Context, id: Int) = context.showToast(id)

fun RecyclerView.showEmptyView(resId: Int, text: String, minHeight: Int = 0) {
    // With no adapter the comparison is false, so a null adapter removes the placeholder just as a
    // non-empty list does.
    if (adapter?.itemCount == 0) {
        (parent as? ViewGroup)?.let { group ->
            group.findViewWithTag<View>("emptyView")?.let {
                // An existing placeholder is reused and only its text is updated. The image and
                // minHeight passed to this call are ignored.
                it.findViewWithTag<TextView>("emptyTextView")?.let {
                    it.text = text
                }
                return
            }
            val emptyView = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                setPadding(0, dp(context, 80), 0, 0)
            }
            val iv = ImageView(context).apply {
                setImageResource(resId)
            }
            val tv = TextView(context).apply {
                tag = "emptyTextView"
                layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
                this.text = text
                setTextColor(Color.parseColor("#b3b3b3"))
                setPadding(0, dp(context, 15), 0, 0)
            }
            // Empty spacer that keeps at least minHeight pixels below the text.
            val fl = FrameLayout(context).apply {
                minimumHeight = minHeight
            }
            emptyView.addView(iv)
            emptyView.addView(tv)
            emptyView.addView(fl)

            emptyView.run {
                tag = "emptyView"
                layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            // The placeholder is added to the RecyclerView's parent as a sibling that fills the
            // parent, so how it overlaps the list depends on that parent's layout.
            group.addView(emptyView)
        }
    } else {
        ((parent as? ViewGroup)?.findViewWithTag<View>("emptyView")?.let {
            (parent as? ViewGroup)?.removeView(it)
        })
    }
}

fun ViewGroup.captureView(): Bitmap? {
    // Both specs are UNSPECIFIED with size 0, so the view measures to the size its content wants
    // rather than its on-screen size. A zero result returns null before createBitmap, which
    // rejects zero dimensions.
    measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    if (measuredWidth == 0 || measuredHeight == 0) return null
    this.logInfo("do screenShot", "width is $measuredWidth, height is $measuredHeight")
    // ARGB_4444 stores two bytes per pixel, half of ARGB_8888.
    val bitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_4444)
    val canvas = Canvas(bitmap)
    // Lays the children out at the measured size for the drawing, then asks the screen's own layout back.
    layout(left, top, left + measuredWidth, top + measuredHeight)
    draw(canvas)
    requestLayout()
    return bitmap
}

fun Activity.captureActivity(): Bitmap? {
    val view = window.decorView
    view.isDrawingCacheEnabled = true
    view.buildDrawingCache()
    val bmp = view.drawingCache
    val frame = Rect()
    this.window.decorView.getWindowVisibleDisplayFrame(frame)
    // The visible frame's top is the status bar height, and that strip is cut off. With a screen
    // height of 2340 and a top of 72, the crop starts at y 72 and is 2268 pixels tall. The region
    // must lie inside the drawing cache, or createBitmap throws.
    val statusBarHeight = frame.top

    val bitmap = Bitmap.createBitmap(
            bmp,
            0,
            statusBarHeight,
            screenWidth(this),
            screenHeight(this) - statusBarHeight
    )
    view.destroyDrawingCache()
    return bitmap
}

@JvmName("captureActivityOf")
fun captureActivity(activity: Activity): Bitmap? = activity.captureActivity()

fun NestedScrollView.captureScrollView(): Bitmap? {
    var h = 0
    val bitmap: Bitmap
    // 获取scrollview实际高度
    for (i in 0 until childCount) {
        // Summing child heights gives the full content height, including the part scrolled out of
        // view. If the sum is 0, createBitmap throws.
        h += getChildAt(i).height
    }
    // 创建对应大小的bitmap
    bitmap = Bitmap.createBitmap(width, h, Bitmap.Config.ARGB_8888)
    this.draw(Canvas(bitmap))
    return bitmap
}

fun Bitmap.mergeBitmaps(bitmap: Bitmap? = null): Bitmap? {
    // The result is screen-wide and as tall as this bitmap. The second bitmap is drawn over it
    // from the top-left corner, and anything past those bounds is clipped. config can be null,
    // hence the fallback.
    val result = Bitmap.createBitmap(
            screenWidth(SharkApp.instance),
            this.height,
            config ?: Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(result)
    canvas.drawBitmap(this, Matrix(), null)
    if (bitmap != null) {
        canvas.drawBitmap(bitmap, 0f, 0f, null)
    }
    return result
}

fun NestedScrollView.setScrollDuration(duration: Int = 1000) {
    val scroller = SpeedChangeableScroller(context).also {
        it.setDuration(duration)
    }
    // 通过反射替换 NestedScrollView 内部的 Scroller
    val field = NestedScrollView::class.java.getDeclaredField("mScroller")
    field?.let {
        it.isAccessible = true
    }
    field.set(this, scroller)
    field?.let {
        it.isAccessible = false
    }
}
