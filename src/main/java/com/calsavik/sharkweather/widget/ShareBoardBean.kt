/*
 * Read-only holder of one share target's icon resource id and label, read through its two getters.
 */
package com.calsavik.sharkweather.widget

/**
 * One target of the share board: its icon and its label.
 */
class ShareBoardBean(private val drawableResId: Int, private val text: String) {
    fun getDrawableResId(): Int = drawableResId

    fun getText(): String = text
}
