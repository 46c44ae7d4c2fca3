package com.calsavik.sharkweather.presenter

class CheckUpdateContract {
    interface Presenter {
        fun checkUpdate()
    }

    interface View2 {
        fun showLoading()

        fun showUpdate(canUpdate:Boolean,url:String,title:String,content:String)

        fun showError(status: String, msg: String)

        /**
         * Shown when the reply's code isn't 10000 or its JSON can't be parsed.
         */
        fun showCheckFailed()
    }
}
