package com.calsavik.sharkweather.presenter

import com.calsavik.sharkweather.db.bean.NewsRetBean

class NewsContract {
    interface Presenter{
        fun getNews(cateid: String, index: Int, size: Int, startKey: String, newKey: String, idx: Int, city: String, lng: Float, lat: Float,
                    passback: String)
    }

    interface View{
        fun showNews(bean:NewsRetBean)
        /**
         * Receives the locally stored page, shown before the network result arrives.
         */
        fun showCache(bean:NewsRetBean)
        fun showLoading()
        /**
         * page is the index of the request that failed.
         */
        fun showError(status:String,msg:String,page: Int)
    }
}
