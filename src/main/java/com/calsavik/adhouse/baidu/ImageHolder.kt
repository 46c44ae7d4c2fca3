/*
 * Extends AdViewHolder with one nullable ImageView slot for an image.
 */
package com.calsavik.adhouse.baidu

import android.widget.ImageView

class ImageHolder : AdViewHolder() {
    var image: ImageView? = null
}
