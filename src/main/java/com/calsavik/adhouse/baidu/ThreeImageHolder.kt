/*
 * Extends AdViewHolder with three nullable ImageView slots, filled first to third.
 */
package com.calsavik.adhouse.baidu

import android.widget.ImageView

class ThreeImageHolder : AdViewHolder() {
    var firstImage: ImageView? = null
    var secondImage: ImageView? = null
    var thirdImage: ImageView? = null
}
