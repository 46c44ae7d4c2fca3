/*
 * Extends AdViewHolder with one nullable ImageView slot for an icon.
 */
package com.calsavik.adhouse.baidu

import android.widget.ImageView

class IconHolder : AdViewHolder() {
    var icon: ImageView? = null
}
