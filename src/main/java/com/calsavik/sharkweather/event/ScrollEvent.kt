/*
 * Data event holding a scroll flag, which toString reports as isScroll.
 */
package com.calsavik.sharkweather.event

data class ScrollEvent(val scroll: Boolean) {
    override fun toString(): String {
        return "OnNewScrollEvent(isScroll=$scroll)"
    }
}
