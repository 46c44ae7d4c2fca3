/*
 * Extends AdViewHolder with one nullable ImageView slot for a picture.
 */
package com.calsavik.adhouse.baidu

import android.widget.ImageView

class PictureHolder : AdViewHolder() {
    var picture: ImageView? = null
}
