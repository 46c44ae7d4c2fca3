/*
 * Carries the background a TemplateView applies. It is built through StyleBuilder, so any option
 * left unset stays null.
 */
package com.calsavik.adhouse.template

import android.graphics.drawable.ColorDrawable

/**
 * Look of a TemplateView: its main background colour (null keeps the layout's).
 */
class NativeTemplateStyle private constructor(val mainBackgroundColor: ColorDrawable?) {

    /**
     * Each with-call overwrites the earlier value, and build can be called again to make further
     * styles with the same settings.
     */
    class StyleBuilder {
        private var mainBackgroundColor: ColorDrawable? = null

        fun withMainBackgroundColor(color: ColorDrawable): StyleBuilder {
            mainBackgroundColor = color
            return this
        }

        fun build() = NativeTemplateStyle(mainBackgroundColor)
    }
}
