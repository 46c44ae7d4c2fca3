/*
 * Shows one city's weather: the city record comes from the fragment arguments, the view setup asks
 * WeatherPresenter for fresh data, and the presenter's success or failure callbacks store the
 * result and redraw the page. Most page actions are passed to the host WeatherActivity and happen
 * only while mIsShow is true. When resetData runs while the page is hidden, it sets a flag, and
 * onShow acts on that flag later. After a successful load, and again on each PendingEvent from
 * RxBus, the city is reported as a push tag or alias, but only when a push token and channel
 * exist.
 */
package com.calsavik.sharkweather.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.umeng.message.PushAgent
import com.umeng.message.common.inter.ITagManager
import com.umeng.message.tag.TagManager
import com.calsavik.pushlibrary.PushManager
import com.calsavik.sharkweather.activity.WeatherActivity
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.ad.PageHelper
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.event.PendingEvent
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.presenter.CityTagPresenter
import com.calsavik.sharkweather.presenter.WeatherContract
import com.calsavik.sharkweather.presenter.WeatherPresenter
import com.calsavik.sharkweather.util.DisplayUtils
import com.calsavik.sharkweather.RxBus
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

open class WeatherBaseFragment : Fragment(), WeatherContract.View{
    var mCityData: LocalCityWeatherData? = null
    /**
     * Set when resetData gets data while the page is hidden, cleared when it gets data while
     * shown; onShow reads it.
     */
    private var mIsRefreshData = false
    var mIsShow = false
    var mAct: WeatherActivity? = null
    /**
     * Set by onShow(refresh) and used once by setUserVisibleHint, which clears it.
     */
    private var mIsNewReset = false
    //上次刷新页面时间
    private var mTime:Long = 0
    private var mReportTag: Disposable? =null
    private var cityTagPresenter: CityTagPresenter = CityTagPresenter()
    private var weatherPresenter: WeatherPresenter = WeatherPresenter(this)
    /**
     * Current time in milliseconds folded to an Int by Long.hashCode.
     */
    var mMaterialCode:Int = System.currentTimeMillis().hashCode()

    fun getData(): LocalCityWeatherData? {
        return mCityData
    }

    private fun initData(){
        // A location takes priority over the city code; with no location and a city code of 0, no
        // request is made.
        mCityData?.let { cityData ->
            if(cityData.location != null){
                weatherPresenter.getWeatherByLocation(cityData.location!!,true)
            }else if (cityData.citycode != 0L) {
                weatherPresenter.getWeatherByCityCode(cityData.citycode.toString(),true)
            }
        }
    }

    /**
     * 更新city数据
     */
    open fun resetData(data: LocalCityWeatherData) {
        // Data for any other city is ignored, so a broadcast update cannot overwrite this page's
        // city.
        if (!checkIsCurCity(data)){
            return
        }
        mCityData = data
        if (!mIsShow) {
            mIsRefreshData = true
            return
        }
        mIsRefreshData = false
    }

    open fun changeUpdateState(data: LocalCityWeatherData) {
        if (!checkIsCurCity(data)){
            return
        }
        mCityData = data
    }

    open fun resetPageData() {}

    open fun powerUpdate(){
        mCityData?.let {
            mAct?.powerUpdate(it)
        }
    }

    open fun visibilityNoNetView() {}

    open fun refreshPage() {
        mCityData?.let { data ->
            if (DisplayUtils.isNetworkAvailable(SharkApp.instance)) {
                initNewData()
                mAct?.updateCityHeader(data)
                mAct?.startRefresh()
                mAct?.resetWeatherVideo(data, null)
                mAct?.checkDataUpdate(data,false,this)
                goneNoNetView()
            } else {
                mAct?.updateCityHeader(data)
                visibilityNoNetView()
            }
        }
    }

    open fun goneNoNetView() {}

    open fun initNewData(){}

    open fun resetInit() {
    }


    open fun onHide() {
        mIsShow = false
    }

    open fun setHomeVideoTip(isShow: Boolean) {}

    open fun toTop() {}

    /**
     * 刷新页面
     */
    open fun checkDataUpdate(isRightAway:Boolean = false) {
        // Each activity-bound action below does nothing while the page is hidden.
        if (!mIsShow) {
            return
        }
        mCityData?.let { data ->
            mAct?.checkDataUpdate(data,isRightAway,this)
        }
    }

    /**
     * 修改视频url
     */
    fun resetWeatherVideo(url: String? = null) {
        if (!mIsShow) {
            return
        }
        mCityData?.let { data ->
            mAct?.resetWeatherVideo(data, url)
        }
    }

    open fun checkWeatherVideoUpdate(){
        if (!mIsShow) {
            return
        }
        mCityData?.let {
            mAct?.checkWeatherVideoUpdate(it)
        }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The safe cast leaves mAct null under any other host, so every mAct call becomes a no-op.
        mAct = activity as? WeatherActivity
        // A city with a location is the located city, so the activity is asked for a position.
        if(mCityData?.location != null){
            mAct?.requestLocation()
        }
    }

    override fun getWeatherSuccess(data: LocalCityWeatherData, isCompound:Boolean) {
        // The formatted name replaces the raw one only when it is non-empty.
        var city = DisplayUtils.formatCityName(data.city)
        if(city != null && city.isNotEmpty()){
            data.city = city
        }
        goneNoNetView()
        mCityData = data
        // mCityData is already this same object, so the city check inside resetData always passes
        // here.
        resetData(data)
        if(mIsShow&&PageHelper.isFragmentVisible(this)){
            resetPageData()
        }
        var pushToken = SharkApp.pushToken
        var deviceChannel = SharkApp.pushType
        // Without a channel or a non-blank token, reporting is deferred by setting needReportTag.
        if(deviceChannel == null || pushToken==null || pushToken.isBlank()){
            SharkApp.needReportTag = true
            return
        }
        // The located city is reported, aliased and tagged; any other city is tagged only when its
        // code matches the first saved city.
        if(data.location != null){
            cityTagPresenter.reportTag(data.citycode.toString(),data.city.toString(),pushToken,deviceChannel.name)
            PushManager.getPushBuilder()?.setAlias(data.citycode.toString())
            pushTag(data.citycode.toString(),deviceChannel)
        }else if(data.citycode ==SpManager.getLocalCityWeatherData()[0].citycode){
            cityTagPresenter.reportTag(data.citycode.toString(),data.city.toString(),pushToken,deviceChannel.name)
            pushTag(data.citycode.toString(),deviceChannel)
        }
    }

    override fun getWeatherStart(data: LocalCityWeatherData) {

    }

    override fun getWeatherFail(data: LocalCityWeatherData, status: String, msg: String) {
        // Without a current reading there is nothing to show, so the no-network view appears;
        // otherwise the older data stays visible.
        if(data.now ==null){
            visibilityNoNetView()
        }else{
            goneNoNetView()
        }
        data.updateState = 3
        mCityData = data
        resetData(data)
        if(mIsShow&&PageHelper.isFragmentVisible(this)){
            resetPageData()
        }
    }

    private fun pushTag(tag: String,deviceChannel: PushManager.PushType){
        // On the UM channel the existing tags are fetched asynchronously and synced by
        // TagSyncCallback; other channels use the alias.
        if(deviceChannel == PushManager.PushType.UM){
            PushAgent.getInstance(SharkApp.instance).let {
                var tagManager = it.tagManager
                tagManager.getTags(TagSyncCallback(tag, tagManager))
            }
        }else {
            PushManager.getPushBuilder()?.setAlias(tag)
        }
    }

    companion object {
        const val CITY_WEATHER_KEY = "city_weather"
        /**
         * Returns a WeatherMainFragment that carries the city as a parcelable under
         * CITY_WEATHER_KEY, which onCreate reads back.
         */
        fun newInstance(data: LocalCityWeatherData): WeatherBaseFragment {
            val args = Bundle()
            args.putParcelable(CITY_WEATHER_KEY, data)
            val fragment = WeatherMainFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the argument is missing or has the wrong type, mCityData stays null and most methods
        // do nothing.
        mCityData = arguments?.get(CITY_WEATHER_KEY) as? LocalCityWeatherData
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the PendingEvent subscription, so no later event reports tags for a destroyed
        // fragment.
        mReportTag?.dispose()
        // Nor does a weather answer reach the page without its view.
        weatherPresenter.cancelReq()
    }

    open fun updateWeatherBgImage(data: LocalCityWeatherData,videoFilePath: String){
        if (!checkIsCurCity(data)){
            return
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The stored city is redrawn first, and only then is fresh data requested, so cached data
        // appears before the network answer.
        initDefaultData()
        resetPageData()
        initData()
        // A new view replaces the subscription of the last one.
        mReportTag?.dispose()
        // Repeats the reporting from getWeatherSuccess with the current mCityData, on the main
        // thread.
        mReportTag = RxBus.ofType(PendingEvent::class.java)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<PendingEvent> {
                override fun accept(event: PendingEvent) {
                    var pushToken = SharkApp.pushToken
                    var deviceChannel = SharkApp.pushType
                    var data = mCityData
                    if(deviceChannel == null || pushToken==null || pushToken.isBlank()|| data==null){
                        return
                    }
                    if(data.location != null){
                        cityTagPresenter.reportTag(data.citycode.toString(),data.city.toString(),pushToken,deviceChannel.name)
                        PushManager.getPushBuilder()?.setAlias(data.citycode.toString())
                        pushTag(data.citycode.toString(),deviceChannel)
                    }else if(data.citycode ==SpManager.getLocalCityWeatherData()[0].citycode){
                        cityTagPresenter.reportTag(data.citycode.toString(),data.city.toString(),pushToken,deviceChannel.name)
                        pushTag(data.citycode.toString(),deviceChannel)
                    }
                }
            })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Runs only after onShow(true), while the page is visible and shown, and then once,
        // because the flag is cleared.
        if(userVisibleHint && mIsNewReset && mIsShow){
            initDefaultData()
            resetPageData()
            resetWeatherVideo()
            // 15*60*1000 = 900000 ms, so a data check runs at most every 15 minutes; mTime starts
            // at 0, so the first pass always checks.
            if(System.currentTimeMillis()-mTime>15*60*1000){
                mTime = System.currentTimeMillis()
                checkDataUpdate()
            }
            initNewData()
            mIsNewReset = false
        }
    }

    private fun checkIsCurCity(data: LocalCityWeatherData): Boolean {
        // Example: two records with citycode 0 and different names do not match, while a shared
        // non-zero code matches even when the names differ.
        return data.city == mCityData?.city || (data.citycode == mCityData?.citycode && data.citycode != 0L)
    }

    private fun initDefaultData() {
        mCityData?.let { cityData ->
            resetData(cityData)
        }
    }

    open fun onShow(refresh:Boolean = false) {
        this.mIsNewReset = refresh
        mIsShow = true
        // A deferred update is applied now through resetData, and the return leaves onShow.
        if (mIsRefreshData) {
            mCityData?.let { cityData ->
                resetData(cityData)
                return
            }
        }
    }

    /**
     * On success the device ends with only this tag: with the list [a,b] and tag b, a is deleted;
     * with tag c, c is added and a and b are deleted. A failed fetch changes nothing.
     */
    private class TagSyncCallback(
        private val tag: String,
        private val tagManager: TagManager
    ) : TagManager.TagListCallBack {
        override fun onMessage(isSuccess: Boolean, result: MutableList<String>) {
            if (isSuccess) {
                if (result.contains(tag)) {
                    result.remove(tag)
                } else {
                    tagManager.addTags(NoOpTagCallback, tag)
                }
                if (result.isNotEmpty()) {
                    tagManager.deleteTags(
                        NoOpTagResultCallback,
                        *result.toTypedArray()
                    )
                }
            }
        }
    }

    /**
     * The results of adding and deleting tags are ignored.
     */
    private object NoOpTagCallback : TagManager.TCallBack {
        override fun onMessage(isSuccess: Boolean, result: ITagManager.Result?) {}
    }

    private object NoOpTagResultCallback : TagManager.TCallBack {
        override fun onMessage(isSuccess: Boolean, result: ITagManager.Result) {}
    }
}
