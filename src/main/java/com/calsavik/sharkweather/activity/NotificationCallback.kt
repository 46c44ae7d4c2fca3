/*
 * Notification listener with an empty onNext, constructible only inside its module.
 */
package com.calsavik.sharkweather.activity

import com.calsavik.sharkweather.push.util.NotificationUtil

class NotificationCallback internal constructor() : NotificationUtil.OnNextLitener {
    override fun onNext() {
    }
}
