/*
 * Holds nullable references, all null until a caller assigns them, to the image, text and button
 * views of one native ad layout; the class is open for subclassing.
 */
package com.calsavik.adhouse.baidu

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

open class AdViewHolder {

    var iconView: ImageView? = null
    var imageView: ImageView? = null
    var titleView: TextView? = null
    var bodyView: TextView? = null
    var storeView: TextView? = null
    var priceView: TextView? = null
    var actionButton: Button? = null
    var secondaryButton: Button? = null

    var adChoicesView: ImageView? = null
}
