/*
 * Interfaces linking the update-check presenter to the screen showing its result.
 */
package com.calsavik.sharkweather.presenter

class CheckUpdateContract {
    interface Presenter {
        fun checkUpdate()
    }

    interface View {
        fun checkUpdateStart()

        fun findNewVersion(forceUpdate: Boolean, apkUrl: String, title: String, content: String)

        fun checkUpdateFail(status: String, msg: String)

        fun currentIsNew()

        /**
         * Has an empty default body, so a view need not implement it.
         */
        fun showCheckFailed() {}
    }
}
