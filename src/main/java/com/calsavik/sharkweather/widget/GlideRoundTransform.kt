/*
 * Glide BitmapTransformation that crops to the target size and then rounds the corners, with the
 * radius turned into pixels once at construction. equals, hashCode and updateDiskCacheKey depend
 * only on ID and that pixel radius. As a result, Glide treats two instances with the same radius
 * as the same transformation when it looks up its memory and disk caches.
 */
package com.calsavik.sharkweather.widget

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.calsavik.sharkweather.util.DisplayUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Glide transformation: centre-crop to the target size, then round the corners by radiusDp.
 */
class GlideRoundTransform(context: Context, radiusDp: Int) : BitmapTransformation() {

    /**
     * The radius is stored in pixels, so the same dp value gives different cache keys on screens
     * of different density.
     */
    private val radius = DisplayUtils.dp2px(context, radiusDp)

    /**
     * Cropping comes before rounding, so the corners are cut on the final output size.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight), radius)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Key.CHARSET))
        // Adding the radius bytes gives each radius its own disk cache entry. Without them,
        // results rounded differently would share one key.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array())
    }

    override fun equals(other: Any?): Boolean = other is GlideRoundTransform && other.radius == radius

    /**
     * Matches equals: equal radii always give equal hashes.
     */
    override fun hashCode(): Int = ID.hashCode() * 31 + radius

    companion object {
        private const val ID = "com.calsavik.sharkweather.widget.GlideRoundTransform"
    }
}
