/*
 * Debounces taps and ad reloads with two process-wide timestamps kept in a companion object; each
 * check records the time only when it lets the call through.
 */
package com.calsavik.sharkweather.ad

class ClickThrottle {
    companion object {
        private var lastClickTime: Long = 0
        private var lastAdReloadTime: Long = 0
        const val REQUEST_CODE = 1003
    //避免快速点击
        fun isFastClick(): Boolean {
            val time = System.currentTimeMillis() - lastClickTime
            // A gap of 1 to 500 ms counts as fast and leaves the timestamp unchanged, so the
            // window runs from the last accepted call; accepted at 1000 ms, calls at 1300 and 1600
            // give true, then false.
            if (1L <= time && 500 >= time) {
                return true
            }
            lastClickTime = System.currentTimeMillis()
            return false
        }

        fun isFastAdReload(): Boolean {
            val time = System.currentTimeMillis() - lastAdReloadTime
            if (1L <= time && 500 >= time) {
                return true
            }
            lastAdReloadTime = System.currentTimeMillis()
            return false
        }
    }

    /** The weather page's forms: its taps share the screens' throttle, ad reloads have their own. */
    object ClickFilter {
        fun isFastClick() = ClickThrottle.isFastClick()
        fun isAdBlocked() = isFastAdReload()
    }
}
