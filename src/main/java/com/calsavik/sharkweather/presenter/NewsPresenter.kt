/*
 * Fetches a page of news for a category, shows any cached page before the network request, and
 * caches each successful response. The view gets getNewsStart first. It then gets getNewsCache if
 * a cache exists. Last, it gets either getNewsSuccess or getNewsFail from the request's callbacks.
 */
package com.calsavik.sharkweather.presenter

import com.google.gson.JsonSyntaxException
import com.calsavik.adhouse.utils.LogUtil
import com.calsavik.sharkweather.biz.Biz
import com.calsavik.sharkweather.db.bean.NewsRetBean
import com.calsavik.sharkweather.fragment.TabNewsFragment
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.net.CommonObserver
import com.calsavik.sharkweather.net.GsonHolder
import com.calsavik.sharkweather.util.isAdNews

class NewsPresenter(private val mView:NewsContract.View?=null):NewsContract.Presenter {

    /**
     * 新闻分页拉取的处理
     */
    override fun getNews(cateid: String, index: Int, size: Int, startKey: String, newKey: String, idx: Int, city: String, lng: Float, lat: Float, passback: String) {
        mView?.getNewsStart()
        // The cache is looked up by cateid alone, so index and the other paging arguments play no
        // part in which cached page is shown.
        val newsDatas = SpManager.getCacheHomeNewsDatas(cateid)
        newsDatas?.let {
            mView?.getNewsCache(it)
        }

        Biz().getNewsList(cateid,index,size,startKey,newKey,idx,city,lng,lat,passback,object :CommonObserver(CommonObserver.DT_NEW_INTERFACE){
            override fun onSuccess(retString: String) {
                try {
                    LogUtil.log("新闻源数据",retString)
                    val newsRetBean:NewsRetBean = GsonHolder.gson?.fromJson<NewsRetBean>(retString, NewsRetBean::class.java) as NewsRetBean

                    // Only returnCode 10000 counts as success; any other code goes to getNewsFail
                    // as a string, along with the server's msg and the request index.
                    if (newsRetBean.returnCode == 10000) {
                        mView?.getNewsSuccess(newsRetBean)
                        // The raw response string is saved under cateid after the view has been
                        // told, not before.
                        SpManager.saveHomeNewsDatas(retString,cateid)
                        if (newsRetBean.newsList.any{it.isAdNews()}){
                            SpManager.saveHomeNewsAdDatas(retString,cateid)
                        }
                        if (newsRetBean.newsList.any { it.isAdNews()&&it.positionType == TabNewsFragment.TOP_NEWS}){
                            SpManager.saveHomeNewsAdDatas(retString,cateid)
                        }
                    } else {
                        mView?.getNewsFail(newsRetBean.returnCode.toString(), newsRetBean.msg,index)
                    }
                } catch (e: JsonSyntaxException) {
                    mView?.getNewsFail("-404", "json exception",index)
                }
            }

            override fun onError(status: String, msg: String) {
                mView?.getNewsFail(status, msg,index)

            }
        })

    }
}
