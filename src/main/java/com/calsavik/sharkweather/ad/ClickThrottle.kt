package com.calsavik.sharkweather.ad

class ClickThrottle {
    companion object {
        private var lastTimeA: Long = 0
        private var lastTimeB: Long = 0
        const val REQUEST_CODE = 1003
    //避免快速点击
        fun isFastClick(): Boolean {
            val time = System.currentTimeMillis() - lastTimeA
            // A gap of 1 to 500 ms counts as a repeat and keeps the old timestamp; a 0 ms gap
            // passes as a new click.
            if (1L <= time && 500 >= time) {
                return true
            }
            lastTimeA = System.currentTimeMillis()
            return false
        }

        fun isDoubleClickB(): Boolean {
            val time = System.currentTimeMillis() - lastTimeB
            if (1L <= time && 500 >= time) {
                return true
            }
            lastTimeB = System.currentTimeMillis()
            return false
        }
    }

    /** The weather page's forms: its taps share the screens' throttle, ad reloads use B. */
    object ClickFilter {
        fun isFastClick() = ClickThrottle.isFastClick()
        fun isAdBlocked() = isDoubleClickB()
    }
}
