/*
 * Defines how a news presenter fetches a paged category list, and how its view hears of the start,
 * a cached result, a fresh result or a failure.
 */
package com.calsavik.sharkweather.presenter

import com.calsavik.sharkweather.db.bean.NewsRetBean

class NewsContract {
    interface Presenter{
        fun getNews(cateid: String, index: Int, size: Int, startKey: String, newKey: String, idx: Int, city: String, lng: Float, lat: Float,
                    passback: String)
    }

    interface View{
        fun getNewsSuccess(newsRetBean:NewsRetBean)
        fun getNewsCache(newsRetBean:NewsRetBean)
        fun getNewsStart()
        /**
         * index is the index of the request that failed.
         */
        fun getNewsFail(status:String,msg:String,index: Int)
    }
}
