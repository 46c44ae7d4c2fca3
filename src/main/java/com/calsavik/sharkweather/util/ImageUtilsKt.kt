/*
 * Loads images into ImageViews through Glide and blurs bitmaps with RenderScript. The loaders read
 * SettingManager.graphFreeModeOn on every call. In that mode loadImageWithPlaceholder shows the
 * placeholder, while loadImageWithSize leaves the view unchanged. A requested size applies only
 * when both width and height differ from -1.
 */
package com.calsavik.sharkweather.util

import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.manager.SettingManager
import com.calsavik.sharkweather.widget.GlideRoundTransform

/**
 * 图片相关扩展函数
 */

/**
 * Bitmap高斯模糊处理
 * 使用RenderScript进行模糊处理
 * @param radius 模糊半径
 * @return 处理后的Bitmap
 */
fun Bitmap.blurBitmap(radius: Float): Bitmap {
    // 创建输出Bitmap
    val outBitmap = Bitmap.createBitmap(this)
    // A RenderScript context is created from the application instance on every call and destroyed
    // before returning.
    val renderScript = RenderScript.create(SharkApp.instance)
    // U8_4 means four 8-bit channels per pixel, matching ARGB_8888 bitmaps.
    val scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
    val allIn = Allocation.createFromBitmap(renderScript, this)
    val allOut = Allocation.createFromBitmap(renderScript, outBitmap)
    
    // ScriptIntrinsicBlur accepts radii above 0 and up to 25; setRadius throws outside that range.
    scriptIntrinsicBlur.setRadius(radius)
    scriptIntrinsicBlur.setInput(allIn)
    scriptIntrinsicBlur.forEach(allOut)
    // The blurred pixels go from the output allocation into outBitmap, which is returned; the
    // receiver bitmap is only read.
    allOut.copyTo(outBitmap)
    renderScript.destroy()
    
    return outBitmap
}

@JvmName("blurBitmapOf")
fun blurBitmap(bitmap: Bitmap, radius: Float): Bitmap = bitmap.blurBitmap(radius)

/**
 * ImageView加载图片
 * @param glide Glide实例
 * @param imageUrl 图片URL
 * @param useFullScreenScale 为 true 时应用预设的 RequestOptions
 */
fun ImageView.loadImage(
    glide: RequestManager,
    imageUrl: String?,
    useFullScreenScale: Boolean = false
) {
    if (useFullScreenScale) {
        // centerCrop scales the image until it fills the view and crops whatever overflows.
        val requestOptions = RequestOptions.centerCropTransform()
        glide.load(imageUrl).apply(requestOptions).into(this)
    } else {
        glide.load(imageUrl).into(this)
    }
}

/**
 * 安全加载图片（带占位图和错误处理）
 * 支持自动使用GlideRoundTransform圆角处理
 * @param imageUrl 图片URL
 * @param placeholderResId 占位图资源ID，加载失败时也使用
 * @param skipInFreeMode 无图模式下是否直接显示占位图（默认true）
 * @param width 请求宽度（可选，默认-1保持原始）
 * @param height 请求高度（可选，默认-1保持原始）
 * @param useRoundTransform 是否使用圆角转换（默认true）
 */
fun ImageView.loadImageWithPlaceholder(
    imageUrl: String?,
    placeholderResId: Int,
    skipInFreeMode: Boolean = true,
    width: Int = -1,
    height: Int = -1,
    useRoundTransform: Boolean = true
) {
    // 如果开启了无图模式且允许跳过，则使用占位图
    if (SettingManager.graphFreeModeOn && skipInFreeMode) {
        this.setImageDrawable(ContextCompat.getDrawable(context, placeholderResId))
        return
    }
    
    // Example: width 120 and height 80 request a 120x80 image. Width 120 with height -1 skips
    // override, and Glide sizes the image to the view.
    val requestOptions = RequestOptions()
        .let { options ->
            // 设置大小（如果指定）
            if (width != -1 && height != -1) {
                options.override(width, height)
            } else {
                options
            }
        }
        .placeholder(placeholderResId)
        .error(placeholderResId)
    
    // 添加圆角转换
    if (useRoundTransform) {
        // The value returned by transform is not reassigned. A freshly created RequestOptions is
        // changed in place, so the rounding still applies.
        requestOptions.transform(
            GlideRoundTransform(
                context,
                3  // 圆角 3
            )
        )
    }
    
    // Only exceptions thrown while starting the request land here, such as Glide.with rejecting a
    // destroyed Activity. Failed downloads show the error drawable instead.
    try {
        Glide.with(context)
            .load(imageUrl)
            .apply(requestOptions)
            .into(this)
    } catch (e: Exception) {
        // 加载失败时使用占位图
        this.setImageDrawable(ContextCompat.getDrawable(context, placeholderResId))
    }
}

/**
 * 加载图片并指定大小
 * @param imageUrl 图片URL
 * @param width 指定宽度
 * @param height 指定高度
 * @param useRoundTransform 是否使用圆角
 */
fun ImageView.loadImageWithSize(
    imageUrl: String?,
    width: Int = -1,
    height: Int = -1,
    useRoundTransform: Boolean = true
) {
    // 无图模式下直接返回
    if (SettingManager.graphFreeModeOn) {
        // Nothing is cleared, so the view keeps whatever drawable it already had.
        return
    }
    
    val requestOptions = RequestOptions()
        .let { options ->
            if (width != -1 && height != -1) {
                options.override(width, height)
            } else {
                options
            }
        }
    
    if (useRoundTransform) {
        requestOptions.transform(
            GlideRoundTransform(context, 3)
        )
    }
    
    Glide.with(context)
        .load(imageUrl)
        .apply(requestOptions)
        .into(this)
}
