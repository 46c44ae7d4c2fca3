/*
 * Gives every RecyclerView item the same offset on all four sides, half the requested space, so
 * the halves of two neighbours add up to the full gap.
 */
package com.calsavik.sharkweather.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts half of spacePx around every item, so neighbouring items of a list or grid stand spacePx
 * apart.
 */
class DefaultItemDecoration(private val spacePx: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Integer halving drops an odd pixel: spacePx 9 gives 4 per side and 8 between items. The
        // list's outer edges get only the half.
        outRect.set(spacePx / 2, spacePx / 2, spacePx / 2, spacePx / 2)
    }
}
