/*
 * Declares the view and presenter roles for loading config parameters: a getConfigParams call on
 * the presenter ends in one of the view's two callbacks.
 */
package com.calsavik.sharkweather.presenter

class ConfigContract {

    /**
     * Driven by ConfigPresenter: sendError when no splash ad is to be shown, sendSuccess with
     * whether the splash weights changed and, if so, the three vendors' proportions.
     */
    interface View {
        fun sendError(error: Int)
        /**
         * The proportions default to 0, so a call without them reports no weight for any vendor.
         */
        fun sendSuccess(hasSyncService: Boolean, gdtProportion: Int = 0, ttProportion: Int = 0, googleProportion: Int = 0)
    }

    interface Presenter {
        fun getConfigParams()
    }
}
