/*
 * Fetches the remote config through Biz().getConfigParams and turns it into stored ad settings
 * plus one view callback. On success, getConfigParams first records the version tip in SpManager.
 * Then loadAd compares the three splash weights with the saved ones and reports to the view.
 * Finally, nativeAd copies the slot ids, info-flow ids, native weights and the news-ad switch into
 * AdConstant, AdPrefs and SpManager. A failed request or an unparsable body ends in sendError(0).
 */
package com.calsavik.sharkweather.presenter

import com.calsavik.adhouse.utils.AdPrefs
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.biz.Biz
import com.calsavik.sharkweather.constant.AdConstant
import com.calsavik.sharkweather.data.CommentData
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.net.CommonObserver
import com.calsavik.sharkweather.util.DisplayUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * mView may be null, in which case every view callback is skipped by the safe calls while the
 * stored settings are still written.
 */
class ConfigPresenter(private val mView: ConfigContract.View? = null) : ConfigContract.Presenter {

    /**
     * optInt gives 0 for a missing or non-numeric key, so an absent weight is stored as 0 rather
     * than keeping its old value.
     */
    private fun nativeAd(dataObj: JSONObject) {
        val gdtDakaWeight = dataObj.optInt("GdtDakaWeight")//广点通大卡权重
        val csjDakaWeight = dataObj.optInt("CsjDakaWeight")//穿山甲大卡权重
        val admobDakaWeight = dataObj.optInt("AdmobDakaWeight")//admob大卡权重
        val csjXiaokaWeight = dataObj.optInt("CsjXiaokaWeight")
        val admobXiaokaWeight = dataObj.optInt("AdmobXiaokaWeight")
        val gdtDakaAdId = dataObj.optString("GdtDakaAdid")//广点通原生大卡
        val gdtKaipingId = dataObj.optString("GdtKaipingAdid")//广点通开屏id
        val gdtNewsId = dataObj.optString("GdtNewsAdid")//广点通资讯广告
        val csjDakaAdId = dataObj.optString("ToutiaoDaKa")//穿山甲原生大卡id
        val csjKaipingAdId = dataObj.optString("ToutiaoKaipingAdid")//穿山甲开屏id
        val csjXiaokaAdId = dataObj.optString("ToutiaoXiaoka")//穿山甲原生小卡id
        val csjIconAdId = dataObj.optString("CsjIconAdid")//穿山甲原生图标id
        val admobKaipingId = dataObj.optString("AdmobKaipingAdid")//admob开屏id
        val admobDakaId = dataObj.optString("AdmobDakaAdid")//admob大卡id
        val admobXiaokaId = dataObj.optString("AdmobXiaokaAdid")//admob小卡id
        // Reads the same key as gdtNewsId above, so the news slot id and the small GDT info-flow
        // id always carry one value.
        val gtInfoFlowSmall = dataObj.optString("GdtNewsAdid")
        val gtInfoFlowBig = dataObj.optString("GdtNewsBigPic")
        val gtInfoFlowMul = dataObj.optString("GdtNewsMulPic")
        val ttInfoFlowSmall = dataObj.optString("ToutiaonewsAdid")
        val ttInfoFlowBig = dataObj.optString("ToutiaoBigPic")
        val ttInfoFlowMul = dataObj.optString("ToutiaoMulPic")
        val ttInfoFlowVideo = dataObj.optString("ToutiaoVideo")
        val bdInfoFlowSmall = dataObj.optString("BaiduSmallPic")
        val bdInfoFlowBig = dataObj.optString("BaiduBigPic")
        val bdInfoFlowMul = dataObj.optString("BaiduMulPic")


        // Unlike the other fields, a missing NewsAdOpen falls back to 1 instead of 0.
        val newsAdOpen = dataObj.optInt("NewsAdOpen",1) //资讯广告开关


        // optString turns a JSON null into the text null, so this check leaves the previously
        // saved AdPrefs id in place when the config sends null; any other value, present or not,
        // replaces it.
        if (!"null".equals(gtInfoFlowSmall,true)){
            AdPrefs.gtInfoFlowSmall = gtInfoFlowSmall
        }
        if (!"null".equals(gtInfoFlowBig,true)){
            AdPrefs.gtInfoFlowBig = gtInfoFlowBig
        }
        if (!"null".equals(gtInfoFlowMul,true)){
            AdPrefs.gtInfoFlowMul = gtInfoFlowMul
        }

        if (!"null".equals(ttInfoFlowSmall,true)){
            AdPrefs.ttInfoFlowSmall = ttInfoFlowSmall
        }
        if (!"null".equals(ttInfoFlowBig,true)){
            AdPrefs.ttInfoFlowBig = ttInfoFlowBig
        }
        if (!"null".equals(ttInfoFlowMul,true)){
            AdPrefs.ttInfoFlowMul = ttInfoFlowMul
        }
        if (!"null".equals(ttInfoFlowVideo,true)){
            AdPrefs.ttInfoFlowVideo = ttInfoFlowVideo
        }
        if (!"null".equals(bdInfoFlowSmall,true)){
            AdPrefs.bdInfoFlowSmall = bdInfoFlowSmall
        }
        if (!"null".equals(bdInfoFlowBig,true)){
            AdPrefs.bdInfoFlowBig = bdInfoFlowBig
        }
        if (!"null".equals(bdInfoFlowMul,true)){
            AdPrefs.bdInfoFlowMul = bdInfoFlowMul
        }
        // Slot ids are written with no null check, unlike the info-flow ids above, and each goes
        // both into AdConstant and into SpManager.
        AdConstant.GDT_NATIVE_KEY = gdtDakaAdId//保存广点通原生卡片广告位
        AdConstant.GDT_SPLASH_KEY = gdtKaipingId//保存广点通开屏广告位
        AdConstant.TT_NATIVE_KEY = csjDakaAdId//保存穿山甲大卡广告位
        AdConstant.TT_SPLASH_KEY = csjKaipingAdId//保存穿山甲开屏广告位
        AdConstant.TT_SMALL_NATIVE_KEY = csjXiaokaAdId//穿山甲原生小卡id
        AdConstant.TT_ICON_KEY = csjIconAdId//穿山甲原生图标广告位
        AdConstant.GOOGLE_SPLASH_KEY = admobKaipingId//admob开屏广告位
        AdConstant.GOOGLE_NATIVE_KEY = admobDakaId//admob大卡广告位
        AdConstant.GOOGLE_BANNER_KEY = admobXiaokaId//admob小卡广告位
        AdConstant.GDT_NEWS_KEY = gdtNewsId //资讯广告id

        SpManager.setGDTNativeAd(gdtDakaAdId)//保存广点通原生卡片广告位
        SpManager.setGDTSplashAd(gdtKaipingId)//保存广点通开屏广告位
        SpManager.setGDTNewsAd(gdtNewsId) //资讯广告id

        SpManager.setTTNativeAd(csjDakaAdId)//保存穿山甲大卡广告位
        SpManager.setTTSplashAd(csjKaipingAdId)//保存穿山甲开屏广告位
        SpManager.setTTSmallNativeAd(csjXiaokaAdId)//穿山甲原生小卡id
        SpManager.setTTIconAd(csjIconAdId)//穿山甲原生图标广告位
        SpManager.setGoogleSplashAd(admobKaipingId)//admob开屏广告位
        SpManager.setGoogleNativeAd(admobDakaId)//admob大卡广告位
        SpManager.setGoogleBannerAd(admobXiaokaId)//admob小卡广告位

        AdConstant.gdtBigNativeWeight = gdtDakaWeight//广点通大卡权重
        AdConstant.ttBigNativeWeight = csjDakaWeight//穿山甲大卡权重
        AdConstant.googleBigNativeWeight = admobDakaWeight//admob大卡权重
        AdConstant.ttSmallNativeWeight = csjXiaokaWeight//穿山甲原生小卡权重
        AdConstant.googleSmallNativeWeight = admobXiaokaWeight//admob原生小卡权重

        // The news-ad switch is likewise kept in both AdConstant and SpManager.
        AdConstant.isOpenAdNew = newsAdOpen
        SpManager.NewsAdOpen = newsAdOpen


        // Compares the new big-card weights with the ones still saved from the previous config;
        // for example saved gdt 50, csj 30, admob 20 against new 50, 30, 0 sets the flag, while
        // identical values clear it.
        if (gdtDakaWeight != SpManager.GDTBigNativeWeight || csjDakaWeight != SpManager.TTBigNativeWeight || admobDakaWeight != SpManager.GoogleBigNativeWeight) {
            //权重改变了
            SpManager.setBigNativeChange(true)
        } else {
            SpManager.setBigNativeChange(false)
        }

        // Same check for the two small-card weights; GDT has no small-card weight here.
        if (admobXiaokaWeight != SpManager.GoogleSmallNativeWeight || csjXiaokaWeight != SpManager.TTSmallNativeWeight) {
            //权重改变了
            SpManager.setSmallNativeChange(true)
        } else {
            SpManager.setSmallNativeChange(false)
        }

        // The new native weights are saved only after both comparisons, so those comparisons saw
        // the previous values; writing them earlier would make both change flags always false.
        SpManager.TTSmallNativeWeight = csjXiaokaWeight//穿山甲原生小卡权重
        SpManager.GoogleSmallNativeWeight = admobXiaokaWeight//admob原生小卡权重

        SpManager.TTBigNativeWeight = csjDakaWeight//穿山甲原生大卡权重
        SpManager.GDTBigNativeWeight = gdtDakaWeight//广点通原生大卡权重
        SpManager.GoogleBigNativeWeight = admobDakaWeight//admob大卡权重
    }

    /**
     * 广点通、穿山甲、admob开屏权重
     */
    override fun getConfigParams() {
        // onError only notifies the view, so a failed request changes no SpManager, AdPrefs or
        // AdConstant value.
        Biz().getConfigParams(object : CommonObserver() {
            override fun onError(status: String, msg: String) {
                mView?.sendError(0)
            }

            override fun onSuccess(retString: String) {
                try {
                    val dataObj = JSONObject(retString)

                    //解析版本提示信息
                    val tip = dataObj.optString("FirstTipInfo")
                    // FirstTipInfo is pipe-separated and only exactly four parts build a
                    // CommentData, e.g. a|b|c|d fills four fields while a|b|c is ignored; split
                    // takes a regex, hence the escaped pipe.
                    if (!tip.isNullOrEmpty() && tip.contains("|")){
                        val infoList = tip.split(Regex("\\|"))
                        if (infoList.size == 4) {
                            val data = CommentData(infoList[0], infoList[1], infoList[2], infoList[3])
                            // A saved CommentData still flagged needShow is kept untouched;
                            // otherwise the new one replaces it, showing only when the saved
                            // versionNumber differs from the installed version code. With nothing
                            // saved, the new data is stored as constructed.
                            if (SpManager.getCommentData() != null){
                                if (!SpManager.getCommentData()!!.needShow){
                                    data.needShow = SpManager.getCommentData()!!.versionNumber != DisplayUtils.getVersionCode(SharkApp.instance)
                                    SpManager.setCommentData(data)
                                }
                            }else{
                                SpManager.setCommentData(data)
                            }
                        }
                    }
                    // Runs whether or not a usable tip was found.
                    loadAd(dataObj)
                } catch (e: JSONException) {
                    // Only the JSONObject constructor throws here, since every other read uses
                    // opt*. A malformed body falls back to sendError(0).
                    e.printStackTrace()
                    mView?.sendError(0)
                }

            }
        })
    }

    /**
     * Missing splash weight keys read as 0 through optInt.
     */
    private fun loadAd(dataObj: JSONObject) {
        val gdtKaiping = dataObj.optInt("gdtKaiping")//广点通开屏
        val csjKaiping = dataObj.optInt("toutiaoKaiping")//穿山甲开屏
        val admobKaiping = dataObj.optInt("admobKaiping")//admob开屏
        //若广告权重都为0，就默认不显示广告


        if (gdtKaiping == 0 && csjKaiping == 0 && admobKaiping == 0) {
            mView?.sendError(0)
            //这里也存数据
            nativeAd(dataObj)
            return
        }


        // Unchanged weights give sendSuccess(false). Changed weights are saved first, so the
        // next identical config takes the unchanged branch, then the splash is built from them.
        if (gdtKaiping == SpManager.getGDTWeight() && csjKaiping == SpManager.getTTWeight() && admobKaiping == SpManager.getGoogleWeight()) {//权重没改变
            mView?.sendSuccess(false)
        } else {
            //更新
            SpManager.setGDTWeight(gdtKaiping)
            SpManager.setTTWeight(csjKaiping)
            SpManager.setGoogleWeight(admobKaiping)
            mView?.sendSuccess(true, gdtKaiping, csjKaiping, admobKaiping)
        }

        // Both branches call the view before this, so anything the view reads synchronously from
        // AdConstant or SpManager inside sendSuccess still sees the previous native ids and
        // weights.
        nativeAd(dataObj)
    }


}
