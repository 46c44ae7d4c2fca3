/*
 * Extends AdViewHolder with one nullable FrameLayout slot for a container view.
 */
package com.calsavik.adhouse.baidu

import android.widget.FrameLayout

class ContainerHolder : AdViewHolder() {
    var container: FrameLayout? = null
}
