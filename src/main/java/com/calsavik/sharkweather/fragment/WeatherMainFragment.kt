/*
 * Renders the home weather page for one city and a row of news tabs under it. resetDatas takes a
 * LocalCityWeatherData and fills the current temperature, a row of AQI, rain and alert chips, the
 * hourly chart, the today and tomorrow boxes, the multi-day trend, the living-index grid, ads and
 * the click handlers that open detail screens through mAct. The news tabs come from
 * HomeTabsPresenter, whose callbacks build one TabNewsFragment per tab in setTabs. A touch
 * listener on the coordinator and an app bar offset listener share isTouchUp, isStopScroll and
 * isScrollAppbar. When the finger is up and the bar has stopped moving, appScroll animates the bar
 * so todayTomorrowBox moves toward the top. City names go out over RxBus as StringEvent and
 * NoteEvent, and an UpdateStateResetEvent subscription hides the status boxes; most methods use
 * requireView, so onViewCreated must run before them.
 */
package com.calsavik.sharkweather.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.calsavik.adlib.util.ThreadPool
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.activity.WeatherActivity
import com.calsavik.sharkweather.adapter.LivingLevelAdapter
import com.calsavik.sharkweather.adapter.base.TitledFragmentAdapter
import com.calsavik.sharkweather.ad.AdWeightLoader
import com.calsavik.sharkweather.ad.ClickThrottle
import com.calsavik.sharkweather.ad.DualActionListener
import com.calsavik.sharkweather.ad.SingleActionListener
import com.calsavik.sharkweather.ad.VideoFrameExtractor
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.RxBus
import com.calsavik.sharkweather.constant.AdConstant
import com.calsavik.sharkweather.data.AlertData
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.db.bean.HomeTabBean
import com.calsavik.sharkweather.event.LanguageChangedEvent
import com.calsavik.sharkweather.event.NoteEvent
import com.calsavik.sharkweather.event.StringEvent
import com.calsavik.sharkweather.event.UpdateStateResetEvent
import com.calsavik.sharkweather.manager.ChannelHelper
import com.calsavik.sharkweather.manager.VideoResManager
import com.calsavik.sharkweather.manager.WeatherBgManager
import com.calsavik.sharkweather.presenter.HomeTabsContract
import com.calsavik.sharkweather.presenter.HomeTabsPresenter
import com.calsavik.sharkweather.util.DisplayUtils
import com.calsavik.sharkweather.util.animateAlpha
import com.calsavik.sharkweather.util.blurBitmap
import com.calsavik.sharkweather.widget.NoScrollViewPager
import com.calsavik.sharkweather.widget.tabview.TabShortLineLayout
import com.calsavik.sharkweather.widget.weather.DailyHourWeatherIconView
import com.calsavik.sharkweather.widget.weather.DailyHourWeatherView
import com.calsavik.sharkweather.widget.weather.DayWeatherItemView
import com.calsavik.sharkweather.widget.weather.ObservableScrollView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat

/**
 * mCityData, mAct and mIsShow, used throughout, are not declared in this class. The
 * HomeTabsContract.View callbacks at the end receive the result of homeTabsPresenter.loadTabs.
 */
class WeatherMainFragment : WeatherBaseFragment(), HomeTabsContract.View {

    /**
     * Created in onViewCreated from the TTAdSdk ad manager and passed to every AdWeightLoader
     * call. It is null until onViewCreated has run.
     */
    private var mTTAdNative: TTAdNative? = null
    private var mView: View? = null
    /**
     * Written by the tab selection listener in setTabs; nothing in this class reads it.
     */
    private var mTabPosition = 0
    /**
     * Rebuilt by setTabs with one fragment per kept tab. Entries pair by index with titleList, and
     * TitledFragmentAdapter reads both lists.
     */
    var fragmentList: MutableList<TabNewsFragment> = mutableListOf()
    /** The recycled item views that this page's news tabs share; they go with the page. */
    val newsViewPool = RecyclerView.RecycledViewPool()
    /**
     * Tab titles taken from nameCN, in the same order as fragmentList.
     */
    private var titleList: MutableList<String> = mutableListOf()
    /**
     * Created in onViewCreated, and again in initNewData if it is still null.
     */
    var homeTabsPresenter: HomeTabsPresenter? = null

    /**
     * True from getHomeTabsStart until a success or failure callback; nothing in this class reads
     * it.
     */
    var isNewsCategoryRequesting: Boolean = false

    /**
     * Guards initNewData against loading tabs twice. Success sets it true; failure and
     * onViewCreated set it false.
     */
    var isTabDataRequestedSuccess: Boolean = false

    /**
     * The animation that appScroll starts. It is kept so the next run can cancel one that is still
     * running.
     */
    var appScrollAnim: ValueAnimator? = null
    /**
     * The last animated value already passed to the behavior. The update listener sends only the
     * difference from it.
     */
    var appStartScroll = 0
    /**
     * Reset to 0 in onViewCreated; nothing else in this class reads it.
     */
    var mRefreshTime: Long? = null
    /**
     * Compared against the current time in onShow.
     */
    var mLocalRefreshTime: Long = 0

    /**
     * One-shot flag for the news refresh in the offset listener. Nothing resets it, so it fires
     * once per fragment instance.
     */
    private var isFirstLoadNews = true
    /**
     * One-shot flag for the forecast frame and native ads in the offset listener. Nothing resets
     * it either.
     */
    private var isFirstLoadVideo = true


    /**
     * Auto-scrolls the app bar by the distance from getAppScrollDis. It is posted on
     * ThreadPool.mainHandler 150 ms after a touch ends, or after the bar stops moving, whichever
     * comes last. It does nothing if the bar lacks CoordinatorLayout params or a behavior.
     */
    private var appScroll = Runnable {
        val layout = view?.findViewById<AppBarLayout>(R.id.firstHomeAppBar)
        val layoutParams:CoordinatorLayout.LayoutParams = (layout?.layoutParams as? CoordinatorLayout.LayoutParams) ?: return@Runnable
        val behavior = layoutParams.behavior
        if (behavior != null) {
            // Measured when the runnable runs, so it uses where todayTomorrowBox is at that
            // moment.
            val distance = getAppScrollDis()
            // A running animation is cancelled first so two animators never feed scroll deltas to
            // the same behavior.
            if (appScrollAnim != null && appScrollAnim!!.isRunning()) {
                appScrollAnim?.cancel()
            }
            // Zeroed because the new animation starts again from 0.
            appStartScroll = 0
            // Animates a total scroll amount from 0 to distance. Only the step between frames is
            // applied, below.
            appScrollAnim = ValueAnimator.ofInt(0, distance)
            appScrollAnim?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Zeroed again at start in case an update from an earlier animation has run
                    // since the reset above.
                    appStartScroll = 0
                }

                override fun onAnimationEnd(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            // Each frame feeds the behavior a nested pre-scroll of value - appStartScroll, with
            // the viewPager as the scrolling target. For example, frame values 0, 120, 300 give dy
            // steps 120 and 180, and the steps add up to distance. The int array only receives the
            // consumed amounts.
            appScrollAnim?.addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                behavior.onNestedPreScroll(
                    requireView().findViewById(R.id.mCoordinatorLayout),
                    requireView().findViewById(R.id.firstHomeAppBar),
                    requireView().findViewById(R.id.viewPager),
                    0,
                    value - appStartScroll,
                    intArrayOf(0, 0),
                    0
                )
                appStartScroll = value
            }
            // The scroll starts slowly and speeds up toward the end.
            appScrollAnim?.interpolator = AccelerateInterpolator()
            val appBar = requireView().findViewById<AppBarLayout>(R.id.firstHomeAppBar)
            // Duration grows in 200 ms steps per full app bar height to travel, using integer
            // division. For example, distance = 1209 and a 600 px bar give 200 * (2 + 1) = 600 ms.
            appScrollAnim?.duration = (200 * (distance / appBar.height + 1)).toLong()
            appScrollAnim?.start()
        }
    }

    /**
     * Returns the absolute window y of todayTomorrowBox plus 3 dp. For example, a box at y = 900
     * at density 3 gives 900 + 9 = 909. A box at y = -50 gives 50 + 9 = 59.
     */
    private fun getAppScrollDis(): Int {
        val location = IntArray(2)
        val box: LinearLayout = requireView().findViewById<LinearLayout>(R.id.todayTomorrowBox)
        box.getLocationInWindow(location)
        var offset = DisplayUtils.dp2px(SharkApp.getAppContext(), 3)
        offset = offset + (if (location[1] > 0) location[1] else -location[1])
        return offset
    }

    /**
     * Set true only by ACTION_UP in the coordinator touch listener. Every other touch event, both
     * buttons, pull-to-refresh, toTop and onHide set it false.
     */
    var isTouchUp = false
    /**
     * Set false by each app bar offset change. stopScrollRunnable sets it true 400 ms after the
     * last change.
     */
    var isStopScroll = true

    /**
     * Called once from onViewCreated after initView. It wires the back-to-top button, the refresh
     * button and pull-to-refresh.
     */
    private fun initClick() {
        // Back to top posts LanguageChangedEvent and expands the bar with animation. Then, in a
        // posted block that runs after the expand request, it sets a drag callback that always
        // allows dragging the bar.
        view?.findViewById<ImageView>(R.id.weatherBottomBackTop)
            ?.setOnClickListener(View.OnClickListener {
                isTouchUp = false
                resetTopCurrentFragment()
                view?.findViewById<AppBarLayout>(R.id.firstHomeAppBar)?.setExpanded(true)
                requireView().findViewById<AppBarLayout>(R.id.firstHomeAppBar).post {
                    val layout = requireView().findViewById<AppBarLayout>(R.id.firstHomeAppBar)
                    val layoutParams = layout.layoutParams as CoordinatorLayout.LayoutParams
                    val behavior = layoutParams.behavior as AppBarLayout.Behavior
                    behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                        override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                            return true
                        }
                    })
                }
            })
        // Posts a StringEvent with the city name; the receivers of that event do the actual
        // refresh.
        view?.findViewById<ImageView>(R.id.weatherBottomRefresh)
            ?.setOnClickListener(View.OnClickListener { refreshCurrentFragment() })
        view?.findViewById<SmartRefreshLayout>(R.id.pullToUpdateVideoLayout)
            ?.setOnRefreshListener(object : OnRefreshListener {
                // Runs powerUpdate, loads native ads again and ends the refresh indicator at once,
                // without waiting for either to finish.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    isTouchUp = false
                    powerUpdate()
                    showAdView(
                        requireView().findViewById<FrameLayout>(R.id.ad_native_layout),
                        requireView().findViewById<FrameLayout>(R.id.ad_banner_layout),
                        mTTAdNative
                    )
                    view?.findViewById<SmartRefreshLayout>(R.id.pullToUpdateVideoLayout)?.finishRefresh()
                }
            })
    }

    /**
     * Called once from onViewCreated. News pages cannot be swiped until the offset listener finds
     * the bar fully collapsed.
     */
    private fun initView() {
        view?.findViewById<NoScrollViewPager>(R.id.viewPager)?.setScroll(false)
        view?.findViewById<SmartRefreshLayout>(R.id.pullToUpdateVideoLayout)?.let {
            it.setEnableRefresh(true)
            it.setEnableLoadMore(false) //是否启用上拉加载功能
        }

        // The top weather block fills the screen except 150 dp at the bottom. For example, a 2000
        // px screen at density 3 gives 2000 - 450 = 1550 px.
        val screenHeight = DisplayUtils.getScreenHeight(requireContext())
        val bottomGap = DisplayUtils.dp2px(requireContext(), 150)
        val topHeight = screenHeight - bottomGap
        val layoutParams = view?.findViewById<RelativeLayout>(R.id.topContentBox)?.layoutParams
        layoutParams?.let {
            it.height = topHeight
            view?.findViewById<RelativeLayout>(R.id.topContentBox)?.layoutParams = it
        }
    }

    /**
     * Only posts LanguageChangedEvent on the bus; what happens next depends on its subscribers.
     */
    private fun resetTopCurrentFragment() {
        RxBus.post(LanguageChangedEvent())
    }

    /**
     * Posts a NoteEvent with the city name 500 ms later. The no-argument Handler uses the calling
     * thread's looper, and here it is called from setTabs and a page listener on the main thread.
     */
    private fun startShowNews() {
        Handler().postDelayed({
            val noteEvent = NoteEvent()
            noteEvent.text = cityForEvent()
            RxBus.post(noteEvent)
        }, 500)
    }

    /**
     * A null or empty city comes back unchanged. A name containing "=" goes through
     * DisplayUtils.formatText. Otherwise the name is cut before its first "市", so "AB市" becomes
     * "AB" and a name without it stays whole.
     */
    private fun cityForEvent(): String? {
        var cityName = mCityData?.city
        if (!cityName.isNullOrEmpty()) {
            if (cityName.contains("=")) {
                cityName = DisplayUtils.formatText(cityName)
            } else if (cityName.contains("市")) {
                cityName = cityName.substring(0, cityName.indexOf("市"))
            }
        }
        return cityName;
    }

    /**
     * Used by the refresh button, by reselecting a tab and by the first offset change that brings
     * the tab row high enough.
     */
    fun refreshCurrentFragment() {
        val stringEvent = StringEvent()
        stringEvent.text = cityForEvent()
        RxBus.post(stringEvent)
    }

    /**
     * Hides the no-network panel and shows the pull-to-refresh content in its place.
     */
    override fun goneNoNetView() {
        super.goneNoNetView()
        requireView().findViewById<FrameLayout>(R.id.fl_no_net).visibility =
            View.GONE
        requireView().findViewById<SmartRefreshLayout>(R.id.pullToUpdateVideoLayout).visibility =
            View.VISIBLE
    }

    /**
     * Runs the base work first, then requests tabs at most once per view unless a failure clears
     * the flag.
     */
    override fun initNewData() {
        super.initNewData()
        // The flag is set before the request so repeated calls while it is loading do not request
        // tabs again. onViewCreated and a failed request clear it so tabs are loaded again.
        if (!isTabDataRequestedSuccess) {
            isTabDataRequestedSuccess = true
            if (homeTabsPresenter == null) {
                homeTabsPresenter = HomeTabsPresenter(this)
            }
            homeTabsPresenter?.loadTabs()
        }
    }

    /**
     * Inflates the page layout and keeps a reference in mView.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.item_weahter_view, container, false)
        return mView
    }


    /**
     * The UpdateStateResetEvent subscription. It is disposed in onDestroy rather than when the
     * view goes, so it can outlive one view, and the next onViewCreated replaces it.
     */
    private var mUpdateStateReset: Disposable? = null
    override fun onDestroy() {
        super.onDestroy()
        mUpdateStateReset?.dispose()
    }

    /**
     * True while the bar is moving toward collapse and todayTomorrowBox is still in the lower half
     * of the screen. Only then can appScroll be scheduled. resetDatas sets it false.
     */
    var isScrollAppbar: Boolean = false
    /**
     * Clearing isTabDataRequestedSuccess lets initNewData load tabs again for the new view. The
     * presenter is created fresh here, and initNewData creates one only when it is null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isTabDataRequestedSuccess = false
        mRefreshTime = 0L
        requireView().findViewById<Toolbar>(R.id.weatherToolbar).setContentInsetsAbsolute(0, 0)
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)
        homeTabsPresenter = HomeTabsPresenter(this)

        initView()
        initClick()
        // Returns false so touches still reach the children. ACTION_UP schedules appScroll only if
        // the offsets have already stopped; otherwise stopScrollRunnable schedules it once they
        // stop. ACTION_DOWN removes any pending appScroll so a new touch stops it from starting.
        requireView().findViewById<CoordinatorLayout>(R.id.mCoordinatorLayout).setOnTouchListener { _, motionEvent ->
            isTouchUp = false
            if (motionEvent?.action == MotionEvent.ACTION_UP) {
                isTouchUp = true
                if (isScrollAppbar && isStopScroll) {
                    ThreadPool.mainHandler.removeCallbacks(appScroll)
                    ThreadPool.mainHandler.postDelayed(appScroll, 150)
                }
            } else if (motionEvent?.action == MotionEvent.ACTION_DOWN) {
                ThreadPool.mainHandler.removeCallbacks(appScroll)
            }
            false
        }
        // Tapping the no-network panel runs powerUpdate from the base class.
        requireView().findViewById<FrameLayout>(R.id.fl_no_net).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                powerUpdate()
            }
        })

        // Uses getView()? so events arriving after the view is gone do nothing. The subscription
        // lasts until onDestroy or the next view, which replaces it.
        mUpdateStateReset?.dispose()
        mUpdateStateReset = RxBus.ofType(UpdateStateResetEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<UpdateStateResetEvent> {
                getView()?.findViewById<LinearLayout>(R.id.loadingBox)
                    ?.animateAlpha(0.0f, 0L)
                getView()?.findViewById<LinearLayout>(R.id.loadFailBox)
                    ?.animateAlpha(0.0f, 0L)
                getView()?.findViewById<LinearLayout>(R.id.loadSuccessBox)
                    ?.animateAlpha(0.0f, 0L)
            })
    }

    /**
     * Does nothing beyond the base call unless the page is shown and has city data. Then it
     * updates the activity's city header and location icon.
     */
    override fun resetPageData() {
        super.resetPageData()
        if (!mIsShow) return
        val localCityWeatherData = mCityData
        if (localCityWeatherData != null) {
            mAct?.updateCityHeader(localCityWeatherData)
            mAct?.initLocationIcon()
        }
    }

    /**
     * Same steps as the back-to-top button, but the bar expands without animation and every lookup
     * is null-safe.
     */
    override fun toTop() {
        super.toTop()
        isTouchUp = false
        resetTopCurrentFragment()
        view?.findViewById<AppBarLayout>(R.id.firstHomeAppBar)
            ?.setExpanded(true, false)
        view?.findViewById<AppBarLayout>(R.id.firstHomeAppBar)?.post {
            val layout = view?.findViewById<AppBarLayout>(R.id.firstHomeAppBar)
            val layoutParams = layout?.layoutParams as? CoordinatorLayout.LayoutParams
            val behavior = layoutParams?.behavior
            (behavior as? AppBarLayout.Behavior)?.setDragCallback(object :
                AppBarLayout.Behavior.DragCallback() {
                override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                    return true
                }
            })
        }
    }

    /**
     * Shows the no-network panel and hides the pull-to-refresh content, the reverse of
     * goneNoNetView.
     */
    override fun visibilityNoNetView() {
        super.visibilityNoNetView()
        requireView().findViewById<FrameLayout>(R.id.fl_no_net).visibility =
            View.VISIBLE
        requireView().findViewById<SmartRefreshLayout>(R.id.pullToUpdateVideoLayout).visibility =
            View.GONE
    }

    /**
     * Rebuilds the news tabs from scratch. For one channel value the tab named "军事" is dropped.
     * offscreenPageLimit is the tab count minus 1, so all pages stay alive; for example, 6 tabs
     * give 5. ViewPager treats a limit below 1 as 1.
     */
    private fun setTabs(dataList: List<HomeTabBean>) {
        fragmentList.clear()
        titleList.clear()

        val filteredDataList = if (ChannelHelper.getChannel(SharkApp.getAppContext()) == "baidu") {
            dataList.filter { it.nameCN != "军事" }
        } else {
            dataList
        }

        requireView().findViewById<NoScrollViewPager>(R.id.viewPager).offscreenPageLimit = filteredDataList.size - 1
        for (i in filteredDataList.indices) {
            // A tab with null nameEN ends the whole method. Tabs before it stay in the lists, but
            // no adapter or listener is set.
            if (filteredDataList[i].nameEN == null) return
            // mCityData must have a city here, or the !! throws.
            val tab = TabNewsFragment.newInstance(
                filteredDataList[i].nameEN,
                mCityData?.city!!
            )
            // Only the first tab gets setOnceLoad(true).
            tab.setOnceLoad(i == 0)
            fragmentList.add(tab)
            titleList.add(filteredDataList[i].nameCN)
        }
        // Uses childFragmentManager, so the tab fragments are nested in this fragment.
        val adapter = TitledFragmentAdapter(childFragmentManager, fragmentList, titleList)
        requireView().findViewById<NoScrollViewPager>(R.id.viewPager).adapter = adapter
        requireView().findViewById<NoScrollViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    // A news event goes out once a swipe settles.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        startShowNews()
                    }
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    //nothing
                }

                override fun onPageSelected(position: Int) {
                    //nothing
                }
            })
        // setupWithViewPager builds the tab row from the adapter's titles.
        requireView().findViewById<TabShortLineLayout>(R.id.tabLayout)
            .setupWithViewPager(requireView().findViewById<NoScrollViewPager>(R.id.viewPager))
        requireView().findViewById<TabShortLineLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_SCROLLABLE
        requireView().findViewById<TabShortLineLayout>(R.id.tabLayout)
            .addOnTabSelectedListener(object : TabShortLineLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabShortLineLayout.Tab?) {
                    mTabPosition = tab?.position!!
                }

                override fun onTabUnselected(tab: TabShortLineLayout.Tab?) {
                }

                // Tapping the tab that is already selected refreshes the news with the current
                // city.
                override fun onTabReselected(tab: TabShortLineLayout.Tab?) {
                    refreshCurrentFragment()
                }

            })
        // Sends the first NoteEvent once the tabs exist.
        startShowNews()
    }

    /**
     * Runs the base reset, then redraws every section with resetDatas.
     */
    override fun resetData(data: LocalCityWeatherData) {
        super.resetData(data)
        resetDatas(data)
    }

    /**
     * Kept so the next resetDatas can remove the listener it added before.
     */
    private var mOffsetListener: AppBarLayout.OnOffsetChangedListener? = null

    /**
     * Redraws the whole page from one data object and replaces the app bar offset listener. Each
     * section is shown when its data is non-null and hidden otherwise. Chip rows and the trend row
     * are emptied before they are filled, so repeated calls do not stack views.
     */
    @SuppressLint("SetTextI18n")
    fun resetDatas(localCityWeatherData: LocalCityWeatherData) {
        // The background is a frame from WeatherBgManager blurred with radius 15. A null bitmap
        // clears the image.
        val videoInfo = WeatherBgManager.getVideoInfo(localCityWeatherData)
        if (videoInfo != null) {
            view?.findViewById<ImageView>(R.id.weatherBgImage)?.let {
                val background = WeatherBgManager.getBgBitmap(videoInfo.videoRes.toString())
                it.setImageBitmap(if (background != null)  blurBitmap(background, 15f) else null)
            }
        }
        // Captured by the listener below. 0 means no offset has been seen yet, so the first
        // callback records the current offset and its delta is 0.
        var lastOffset: Int = 0
        // Auto-scroll stays off until the new listener sees the bar moving.
        isScrollAppbar = false
        // The listener of the previous update is replaced, not kept beside the new one.
        view?.findViewById<AppBarLayout>(R.id.firstHomeAppBar)?.removeOnOffsetChangedListener(mOffsetListener)
        mOffsetListener = object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // Background fades in with collapse distance. For example, |verticalOffset| = 800
                // on a 2000 px screen gives 800 / 2000 * 1.1 = 0.44. The cover gets 0.3 more,
                // here 0.74.
                val bgAlpha: Float = Math.abs(verticalOffset) * 1f / DisplayUtils.getScreenHeight(requireContext()) * 1.1f
                if (lastOffset == 0) {
                    lastOffset = Math.abs(verticalOffset)
                }
                var location = IntArray(2)
                requireView().findViewById<LinearLayout>(R.id.todayTomorrowBox)
                    .getLocationInWindow(location)
                // Positive while the bar collapses further and negative while it expands.
                val offset = Math.abs(verticalOffset) - lastOffset
                if (isScrollAppbar) {
                    // Once true, the flag is re-checked only after a move of at least the touch
                    // slop, so small jitter does not clear it. For example, with a 24 px slop a 10
                    // px move keeps it true. While false, it is re-checked on every callback.
                    if (Math.abs(offset) >= ViewConfiguration.get(context).scaledTouchSlop) {
                        val max = DisplayUtils.getScreenHeight(
                            SharkApp.getAppContext()) * 1 / 2
                        // True only while the bar moves toward collapse (|verticalOffset| not
                        // shrinking) and todayTomorrowBox still starts at or below half the screen
                        // height.
                        isScrollAppbar = offset >= 0 && location[1] >= max
                    }
                } else {
                    val max = DisplayUtils.getScreenHeight(SharkApp.getAppContext()) * 1 / 2
                    isScrollAppbar = offset >= 0 && location[1] >= max
                }

                // Kept for the next callback's delta.
                lastOffset = Math.abs(verticalOffset)

                // Each offset change pushes stopScrollRunnable 400 ms further out. isStopScroll
                // becomes true only after 400 ms with no movement.
                isStopScroll = false
                ThreadPool.mainHandler.removeCallbacks(stopScrollRunnable)
                ThreadPool.mainHandler.postDelayed(stopScrollRunnable, 400)

                // Applied before the mIsShow check, so alpha follows scrolling even while the page
                // is hidden.
                view?.findViewById<ImageView>(R.id.weatherBgImage)?.alpha = bgAlpha
                view?.findViewById<FrameLayout>(R.id.cover)?.alpha = bgAlpha + 0.3f
                if (!mIsShow) {
                    return
                }
                // Everything from here runs only while the page is shown.
                val totalScrollRange = appBarLayout?.totalScrollRange!!

                // Within 10 px of fully collapsed counts as collapsed. For example, a range of
                // 1500 and an offset of -1492 give 1502 >= 1500. The activity's top background
                // switches, dragging the bar is allowed and the news pages become swipeable. Any
                // other offset turns swiping off.
                if (totalScrollRange <= Math.abs(verticalOffset) + 10) {
                    mAct?.onChangeTopBg(true)
                    val layout = requireView().findViewById<AppBarLayout>(R.id.firstHomeAppBar)
                    val layoutParams = layout.layoutParams as CoordinatorLayout.LayoutParams
                    val behavior = layoutParams.behavior as AppBarLayout.Behavior
                    behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                        override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                            return true
                        }
                    })
                    requireView().findViewById<NoScrollViewPager>(R.id.viewPager).setScroll(true)
                } else {
                    mAct?.onChangeTopBg(false)
                    val viewPager = requireView().findViewById<NoScrollViewPager>(R.id.viewPager)
                    viewPager.setScroll(false)
                }
                // Runs only once the bar has moved up from full expansion.
                if (verticalOffset < 0) {
                    val location = IntArray(2)
                    val tabLayout = requireView().findViewById<TabShortLineLayout>(R.id.tabLayout)
                    tabLayout.getLocationInWindow(location)
                    // The first time the tab row is above window y 1000 px, the news refresh
                    // fires. Otherwise, the first time it is above three quarters of the scroll
                    // range, for example 1200 for a range of 1600, the forecast frame loads and
                    // native ads are shown. Because this is else-if, one callback never does both.
                    if (location[1] < 1000 && isFirstLoadNews) {
                        isFirstLoadNews = false
                        refreshCurrentFragment()
                    } else if (location[1] < totalScrollRange * 3 / 4 && isFirstLoadVideo) {
                        isFirstLoadVideo = false
                        // Frame extraction runs on a new thread. The result is shown on the UI
                        // thread, and nothing is shown if the activity is gone or no bitmap comes
                        // back.
                        Thread {
                            val extractor = VideoFrameExtractor()
                            val bitmap = extractor.extractFrame("http://media.example/WeatherBroadVideo/001.mp4")
                            if (bitmap != null) {
                                activity?.runOnUiThread {
                                    view?.findViewById<LinearLayout>(R.id.weatherForecast)?.visibility = View.VISIBLE
                                    view?.findViewById<ImageView>(R.id.weatherForecastImg)?.setImageBitmap(bitmap)
                                }
                            }
                        }.start()

                        showAdView(
                            requireView().findViewById<FrameLayout>(R.id.ad_native_layout),
                            requireView().findViewById<FrameLayout>(R.id.ad_banner_layout),
                            mTTAdNative
                        )
                    }
                }
            }
        }
        // Adds the new listener after the old one was removed.
        view?.findViewById<AppBarLayout>(R.id.firstHomeAppBar)?.addOnOffsetChangedListener(mOffsetListener)


        // 加载温度和气候
        if (localCityWeatherData.now != null) {
            view?.findViewById<TextView>(R.id.temperatureText)?.text =
                DisplayUtils.formatText(localCityWeatherData.now!!.temp)
            view?.findViewById<TextView>(R.id.climateText)?.text =
                DisplayUtils.formatText(localCityWeatherData.now!!.climate)
            view?.findViewById<RelativeLayout>(R.id.temperatureBox)?.visibility =
                View.VISIBLE
        } else {
            view?.findViewById<RelativeLayout>(R.id.temperatureBox)?.visibility = View.GONE
        }

        // 加载空气质量指数
        // rainyBox is cleared on every update. The rain chip and the alert chips below are
        // appended after the AQI chip.
        view?.findViewById<LinearLayout>(R.id.rainyBox)?.removeAllViews()
        // The AQI chip comes first in rainyBox.
        if (localCityWeatherData.airnow != null) {
            val textView = TextView(requireContext())
            textView.background = resources.getDrawable(R.drawable.btn_translucent)
            textView.gravity = Gravity.CENTER
            textView.setPadding(
                DisplayUtils.dp2px(requireContext(), 12),
                0,
                DisplayUtils.dp2px(requireContext(), 12),
                0
            )
            // The chip is added before its layoutParams are read, because a view has none until a
            // parent gives it default ones. Height is then fixed at 30 dp and width wraps the
            // text.
            view?.findViewById<LinearLayout>(R.id.rainyBox)?.addView(textView)
            val layoutParams = textView.layoutParams
            layoutParams.height = DisplayUtils.dp2px(requireContext(), 30)
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            textView.layoutParams = layoutParams
            textView.setCompoundDrawablePadding(DisplayUtils.dp2pxFloat(requireContext(), 6.5f))
            textView.setTextColor(Color.parseColor("#FFFFFF"))
            val value = DisplayUtils.formatText(localCityWeatherData.airnow?.aqi)
            // A null formatted value leaves number null, and the chip then has no text or icon.
            val number = if (value == null) null else value.toInt()
            val quality = DisplayUtils.formatText(localCityWeatherData.airnow?.quality)
            // Maps AQI to an icon: 0–50 icon_pm_super, 51–100 good, 101–150 mild, 151–200
            // moderate, 201–300 severe, anything else serious. For example, 75 fails the first
            // range test, passes 51–100 and gives icon_pm_good. A negative value or one above 300
            // gives icon_pm_serious.
            val res: Int? =
                if (number == null) null else if (0 > number || number > 50) if (51 > number || number > 100) if (101 > number || number > 150) if (151 > number || number > 200) if (201 > number || number > 300) R.drawable.icon_pm_serious else R.drawable.icon_pm_severe else R.drawable.icon_pm_moderate else R.drawable.icon_pm_mild else R.drawable.icon_pm_good else R.drawable.icon_pm_super
            // The chip text is the AQI number, a space and the quality text, with a 20 dp square
            // icon on the left.
            if (res != null) {
                textView.setText(number.toString() + " " + quality)
                val drawable = getResources().getDrawable(res)
                // 设置Drawable的大小
                val size = DisplayUtils.dp2px(
                    requireContext(),
                    20
                )
                drawable.setBounds(0, 0, size, DisplayUtils.dp2px(requireContext(), 20))
                // 设置TextView的CompoundDrawables
                textView.setCompoundDrawables(drawable, null, null, null)
            }
            // Throttled taps open the air quality screen for this data.
            textView.setOnClickListener {
                if (!ClickThrottle.ClickFilter.isFastClick()) {
                    mAct?.onToAirQualityActivity(localCityWeatherData)
                }
            }
        }

        // 加载降雨信息
        if (localCityWeatherData.precipminit != null) {
            // The rain chip comes after the AQI chip.
            localCityWeatherData.precipminit?.let {
                val textView = TextView(requireActivity())
                textView.background = resources.getDrawable(R.drawable.btn_translucent)
                textView.gravity = Gravity.CENTER
                textView.setPadding(
                    DisplayUtils.dp2px(requireContext(), 12),
                    0,
                    DisplayUtils.dp2px(requireContext(), 12),
                    0
                )
                requireView().findViewById<LinearLayout>(R.id.rainyBox).addView(textView)
                val layoutParams = textView.layoutParams
                layoutParams.height = DisplayUtils.dp2px(requireContext(), 30)
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                textView.layoutParams = layoutParams
                textView.compoundDrawablePadding = DisplayUtils.dp2pxFloat(requireContext(), 6.5f)
                textView.setTextColor(Color.parseColor("#FFFFFF"))
                // Any minute value above 0.03 counts as rain. That chip reads 有降水 and gets the
                // animated rain drawable, which is started; otherwise it reads 无降水 with a static
                // icon.
                if (it.minit.any { it > 0.03 }) {
                    textView.text = "有降水"
                    (requireContext().resources.getDrawable(R.drawable.anim_rain) as AnimationDrawable).let {
                        // 设置Drawable的大小
                        val size = DisplayUtils.dp2px(
                            requireContext(),
                            20
                        )
                        it.setBounds(0, 0, size, DisplayUtils.dp2px(requireContext(), 20))
                        // 设置TextView的CompoundDrawables
                        textView.setCompoundDrawables(it, null, null, null)
                        //开启动画
                        it.start()
                    }
                } else {
                    textView.text = "无降水"
                    val drawable = getResources().getDrawable(R.drawable.icon_not_rain)
                    // 设置Drawable的大小
                    val size = DisplayUtils.dp2px(
                        requireContext(),
                        20
                    )
                    drawable.setBounds(0, 0, size, DisplayUtils.dp2px(requireContext(), 20))
                    // 设置TextView的CompoundDrawables
                    textView.setCompoundDrawables(drawable, null, null, null)
                }
                // Throttled taps open the rain screen.
                textView.setOnClickListener {
                    if (!ClickThrottle.ClickFilter.isFastClick()) {
                        mAct?.onToRainyActivity(localCityWeatherData)
                    }
                }
            }
        }

        // 加载预警信息
        localCityWeatherData.alerts?.forEach { alert ->
            val textView = TextView(requireActivity())
            textView.background = resources.getDrawable(R.drawable.btn_translucent)
            textView.gravity = Gravity.CENTER
            textView.setTextColor(Color.parseColor("#FFFFFF"))
            textView.setPadding(
                DisplayUtils.dp2px(requireContext(), 12),
                0,
                DisplayUtils.dp2px(requireContext(), 12),
                0
            )
            requireView().findViewById<LinearLayout>(R.id.rainyBox).addView(textView)
            textView.compoundDrawablePadding = DisplayUtils.dp2pxFloat(requireContext(), 6.5f)
            val layoutParams = textView.layoutParams
            layoutParams.height = DisplayUtils.dp2px(requireContext(), 30)
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            textView.layoutParams = layoutParams
            textView.text = getAlertStr(alert.level)
            val alertDrawable = getAlertDrawable(alert.level)
            alertDrawable?.let {
                // 设置Drawable的大小
                val size = DisplayUtils.dp2px(
                    requireContext(),
                    20
                )
                it.setBounds(0, 0, size, DisplayUtils.dp2px(requireContext(), 20))
            }

            textView.setCompoundDrawables(alertDrawable, null, null, null)

            // Each chip gets its own listener holding its alert, so a tap opens the warning screen
            // for that alert.
            textView.setOnClickListener(AlertClickListener(alert, this, localCityWeatherData))
        }

        // 加载风向风力遍和湿度
        if (localCityWeatherData.today != null) {
            // Wind text sets both the label and, through DisplayUtils.getWindIconRes, the wind
            // icon.
            val windText = localCityWeatherData.today!!.wind
            val humidityText = localCityWeatherData.today!!.humidity
            view?.findViewById<TextView>(R.id.windText)?.text = windText
            view?.findViewById<TextView>(R.id.humidityText)?.text = humidityText

            view?.findViewById<ImageView>(R.id.weather_icon_wind)?.setImageResource(
                DisplayUtils.getWindIconRes(requireContext(),windText))

            view?.findViewById<LinearLayout>(R.id.airBox)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<LinearLayout>(R.id.airBox)?.visibility = View.GONE
        }

        // 加载每小时温度
        if (localCityWeatherData.hour != null) {
            // Only hourly items with type == 1 are drawn. Max and min come from the same filtered
            // list; for example, temps 18, 22 and 20 give "22°" and "18°".
            val hourList = localCityWeatherData.hour!!.items.filter { it.type == 1 }

            view?.findViewById<DailyHourWeatherView>(R.id.dailyHourWeatherView)
                ?.resetData(hourList)
            view?.findViewById<DailyHourWeatherIconView>(R.id.dailyHourWeatherIconView)
                ?.resetData(hourList)
            // Links the icon row to the chart view. The scroll listener below forwards each
            // horizontal x so the icons follow the chart.
            view?.findViewById<DailyHourWeatherIconView>(R.id.dailyHourWeatherIconView)
                ?.attachDailyHourWeatherView(
                    view?.findViewById<DailyHourWeatherView>(R.id.dailyHourWeatherView)!!
                )

            val maxTemperature = hourList.maxBy { it.temp }!!.temp.toString() + "°"
            val minTemperature = hourList.minBy { it.temp }!!.temp.toString() + "°"
            view?.findViewById<TextView>(R.id.temperatureMaxText)?.text =
                maxTemperature
            view?.findViewById<TextView>(R.id.temperatureMinText)?.text =
                minTemperature
            view?.findViewById<LinearLayout>(R.id.dailyHourWeatherBox)?.visibility =
                View.VISIBLE
        } else {
            view?.findViewById<LinearLayout>(R.id.dailyHourWeatherBox)?.visibility =
                View.GONE
        }
        view?.findViewById<ObservableScrollView>(R.id.dailyHourWeatherScrollView)
            ?.setOnScrollListener(object : ObservableScrollView.OnScrollListener {
                override fun onScroll(x: Int) {
                    view?.findViewById<DailyHourWeatherIconView>(R.id.dailyHourWeatherIconView)
                        ?.onScroll(x)
                }
            })

        // 加载未来的天气
        if (localCityWeatherData.future != null) {
            // Each entry is checked as today and then as tomorrow, on the formatted date and on
            // the raw date. Entries that are neither are skipped here, and a later match
            // overwrites an earlier one.
            for (i in 0 until localCityWeatherData.future!!.size) {
                val future = localCityWeatherData.future!![i]
                val accurateDate = DisplayUtils.formatText(future.date)!!

                if (DisplayUtils.isToday(this, accurateDate) || DisplayUtils.isToday(
                        this,
                        future.date
                    )
                ) {

                    view?.findViewById<TextView>(R.id.todayWeather)?.text =
                        DisplayUtils.formatText(future.climate)

                    view?.findViewById<TextView>(R.id.todayTemperature)?.text =
                        future.tempheight.toString() + "/" + future.templow + "°"
                    val resId = DisplayUtils.getResId(
                        requireContext(),
                        "weather_" + DisplayUtils.formatText(future.daycode)
                    )
                    view?.findViewById<ImageView>(R.id.todayWeatherImage)
                        ?.setImageResource(resId)

                    // Sunrise and sunset always come from the first entry, whichever entry matched
                    // today. DisplayUtils.isDaytime then chooses the today or tonight label.
                    val sunrise: String?
                    val sunset: String?
                    if (localCityWeatherData.future != null) {
                        sunrise = DisplayUtils.formatText(localCityWeatherData.future!![0].sunrise)!!
                        sunset = DisplayUtils.formatText(localCityWeatherData.future!![0].sunset)!!
                        requireView().findViewById<TextView>(R.id.sunriseText).text = sunrise
                        requireView().findViewById<TextView>(R.id.sunsetText).text = sunset
                    } else {
                        sunset = null
                        sunrise = null
                    }

                    if (DisplayUtils.isDaytime(this, sunrise, sunset)) {
                        view?.findViewById<TextView>(R.id.today)?.text =
                            requireContext().resources.getString(R.string.today)
                    } else {
                        view?.findViewById<TextView>(R.id.today)?.text =
                            requireContext().resources.getString(R.string.tonight)
                    }
                } else if (DisplayUtils.isTomorrow(
                        this,
                        DisplayUtils.formatText(future.date)!!
                    ) || DisplayUtils.isTomorrow(this, future.date)
                ) {
                    view?.findViewById<TextView>(R.id.tomorrowWeather)?.text =
                        DisplayUtils.formatText(future.climate)
                    view?.findViewById<TextView>(R.id.tomorrowTemperature)?.text =
                        future.tempheight.toString() + "/" + future.templow + "°"

                    val resId = DisplayUtils.getResId(
                        requireContext(),
                        "weather_" + DisplayUtils.formatText(future.daycode)
                    )
                    view?.findViewById<ImageView>(R.id.tomorrowWeatherImage)
                        ?.setImageResource(resId)
                }
            }
            // 今明天天气
            requireView().findViewById<LinearLayout>(R.id.todayTomorrowBox).visibility =
                View.VISIBLE

            // 加载每日的气温走势
            view?.findViewById<LinearLayout>(R.id.dayTemperatureBox)?.removeAllViews()
            // The trend chart scales to the highest and lowest of all highs and lows together. For
            // example, highs 25 and 28 with lows 15 and 17 give max 28 and min 15.
            val dayTemperature: MutableList<Int> = ArrayList()
            val dayNightTemperature: MutableList<Int> = ArrayList()
            for (i in 0 until localCityWeatherData.future!!.size) {
                dayTemperature.add(localCityWeatherData.future!![i].tempheight)
                dayNightTemperature.add(localCityWeatherData.future!![i].templow)
            }
            val maxTemperature = Math.max(
                dayTemperature.max()!!,
                dayNightTemperature.max()!!
            )
            val minTemperature = Math.min(
                dayTemperature.min()!!,
                dayNightTemperature.min()!!
            )
            // Each item also gets its neighbors' highs and lows so it can draw the connecting
            // lines. -1000 marks a missing neighbor, so the first item's previous values and the
            // last item's next values are -1000.
            for (i in localCityWeatherData.future!!.indices) {
                val future = localCityWeatherData.future!![i]
                val dayWeatherItemView = DayWeatherItemView(requireContext())
                val accurateDate = DisplayUtils.formatText(future.date)
                // The date is parsed as year-month-day and shown as month/day.
                val parsedDate = SimpleDateFormat("yyyy-MM-dd").parse(accurateDate)
                val monthDay =
                    SimpleDateFormat("MM/dd").format(parsedDate.time)
                dayWeatherItemView.setData(
                    DisplayUtils.formatText(future.datename),
                    accurateDate,
                    monthDay,
                    DisplayUtils.formatText(future.climate),
                    DisplayUtils.formatText(future.nightclimate),
                    DisplayUtils.formatText(future.daycode),
                    DisplayUtils.formatText(future.nightcode),
                    DisplayUtils.formatText(future.direction),
                    DisplayUtils.formatText(future.grade),
                    DisplayUtils.formatText(future.aqi),
                    maxTemperature,
                    minTemperature,
                    dayTemperature[i],
                    dayNightTemperature[i],
                    if (i == 0) -1000 else dayTemperature[i - 1],
                    if (i == 0) -1000 else dayNightTemperature[i - 1],
                    if (i == dayTemperature.size - 1) -1000 else dayTemperature[i + 1],
                    if (i == dayNightTemperature.size - 1) -1000 else dayNightTemperature[i + 1]
                )
                requireView().findViewById<LinearLayout>(R.id.dayTemperatureBox)
                    .addView(dayWeatherItemView)
            }
            // On API 21 and above the trend strip does not take part in nested scrolling, so it
            // does not drive the app bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val scrollView = requireView().findViewById<ObservableScrollView>(R.id.dayTemperatureScrollView)
                scrollView.setNestedScrollingEnabled(false)
            }
            requireView().findViewById<ObservableScrollView>(R.id.dayTemperatureScrollView)
                .setOnCustomClickListener(object : ObservableScrollView.OnCustomClickListener {
                    override fun onClick(x: Float) {
                        if (!ClickThrottle.ClickFilter.isFastClick()) {
                            // Turns the tap x into a day index, with each column taken as 70 dp
                            // wide. For example, x = 450 px at density 3 gives 450 / 210 = 2.14,
                            // so index 2.
                            val index = x / DisplayUtils.dp2pxFloat(requireContext(), 70f)
                            mAct?.onToWeatherDetailActivity(localCityWeatherData, index.toInt())
                        }
                    }
                })
            view?.findViewById<LinearLayout>(R.id.day15WeatherBox)?.visibility =
                View.VISIBLE
        } else {
            // 隐藏未来天气预报和未来气温折线图
            view?.findViewById<LinearLayout>(R.id.todayTomorrowBox)?.visibility =
                View.GONE
            view?.findViewById<LinearLayout>(R.id.day15WeatherBox)?.visibility =
                View.GONE
        }
        // Opens the detail screen at the first entry whose formatted date is today. An index of -1
        // does nothing.
        requireView().findViewById<RelativeLayout>(R.id.todayBox).setOnClickListener(View.OnClickListener {
            if (!ClickThrottle.ClickFilter.isFastClick()) {
                val index: Int? = localCityWeatherData.future?.indexOfFirst {
                    DisplayUtils.isToday(
                        this,
                        DisplayUtils.formatText(it.date)!!
                    )
                }
                if (index != -1) {
                    mAct?.onToWeatherDetailActivity(localCityWeatherData, index!!)
                }
            }
        })
        // Same as the today box, but matches tomorrow's entry.
        requireView().findViewById<RelativeLayout>(R.id.tomorrowBox).setOnClickListener(View.OnClickListener {
            if (!ClickThrottle.ClickFilter.isFastClick()) {
                val index: Int? = localCityWeatherData.future?.indexOfFirst {
                    DisplayUtils.isTomorrow(
                        this,
                        DisplayUtils.formatText(it.date)!!
                    )
                }
                if (index != -1) {
                    mAct?.onToWeatherDetailActivity(localCityWeatherData, index!!)
                }
            }
        })

        // The living-index grid has two columns and does not nested-scroll. The icon ad, the
        // divider lines, the tab row and the news pager are shown only when index data exists and
        // are hidden otherwise.
        if (localCityWeatherData.index != null) {
            //每日指数
            val layoutManager = GridLayoutManager(requireContext(), 2)
            layoutManager.isSmoothScrollbarEnabled = true
            layoutManager.isAutoMeasureEnabled = true
            view?.findViewById<RecyclerView>(R.id.livingLevelList)?.setLayoutManager(layoutManager)
            view?.findViewById<RecyclerView>(R.id.livingLevelList)?.setHasFixedSize(true)
            view?.findViewById<RecyclerView>(R.id.livingLevelList)?.isNestedScrollingEnabled = false
            // The adapter gets its own list copied from the index data.
            val safeList = localCityWeatherData.index!!.toList()
            val adapter: LivingLevelAdapter = LivingLevelAdapter(requireContext(), safeList)
            view?.findViewById<RecyclerView>(R.id.livingLevelList)?.adapter = adapter
            view?.findViewById<LinearLayout>(R.id.livingLevelBox)?.visibility = View.VISIBLE

            //广告
            showAdIconView(
                requireView().findViewById<LinearLayout>(R.id.tt_icon_ad),
                requireView().findViewById<ImageView>(R.id.tt_icon_img),
                requireView().findViewById<TextView>(R.id.tt_icon_name))
            requireView().findViewById<View>(R.id.ad_lines_one).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.ad_lines_two).visibility = View.VISIBLE
            requireView().findViewById<TabShortLineLayout>(R.id.tabLayout).visibility = View.VISIBLE
            requireView().findViewById<NoScrollViewPager>(R.id.viewPager).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.divider).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.ad_lines_one).visibility = View.GONE
            requireView().findViewById<View>(R.id.ad_lines_two).visibility = View.GONE
            requireView().findViewById<TabShortLineLayout>(R.id.tabLayout).visibility = View.GONE
            requireView().findViewById<NoScrollViewPager>(R.id.viewPager).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.divider).visibility = View.GONE
        }

        // Throttled taps on the forecast frame go to the activity's video handler, the same as the
        // home_video button.
        requireView().findViewById<FrameLayout>(R.id.weatherForecastClick)
            .setOnClickListener(View.OnClickListener {
                if (!ClickThrottle.ClickFilter.isFastClick()) {
                    mAct?.onClickVideo()
                }
            })

        //一键播报
        requireView().findViewById<ImageView>(R.id.home_sound)
            .setOnClickListener { v: View ->
                if (!ClickThrottle.ClickFilter.isFastClick()) {
                    // Speech starts only when the button background is an AnimationDrawable, which
                    // goes to the activity with the text.
                    val drawable = v.background
                    val animation: AnimationDrawable? = if (drawable is AnimationDrawable) {
                        drawable
                    } else null
                    // Adds a plate-restriction phrase when the index has an item titled "车辆限行". An
                    // empty list or no match adds nothing.
                    val xiangxian = localCityWeatherData.index?.let {
                        if (it.isNullOrEmpty()) {
                            return@let ""
                        }
                        val item = it.find { DisplayUtils.formatText(it.title) == "车辆限行" }
                        if (item == null) {
                            return@let ""
                        }
                        ", 限行尾号：" + item.text
                    } ?: ""
                    // Builds the spoken text from the city, today's high and low, AQI with
                    // quality, wind and the optional restriction. A missing high, low or wind is
                    // spoken as "null".
                    val text =
                        ("指尖天气预报为您播报：" + localCityWeatherData.city + '，' + "今天最高气温" + (localCityWeatherData.today?.tempheight
                            ?.toString() ?: "null") +
                                "摄氏度，" + "最低气温" + (localCityWeatherData.today?.templow?.toString()
                            ?: "null") +
                                "摄氏度，" + "空气质量" + DisplayUtils.formatText(localCityWeatherData.airnow?.aqi) + ',' + ' ' +
                                DisplayUtils.formatText(localCityWeatherData.airnow?.quality) +
                                ",风向" + (localCityWeatherData.today?.wind
                            ?: "null") + xiangxian + '。')
                    if (animation != null) {
                        mAct?.onClickSound(
                            animation,
                            text
                        )
                    }
                }
            }
        requireView().findViewById<ImageView>(R.id.home_video)
            .setOnClickListener(View.OnClickListener {
                if (!ClickThrottle.ClickFilter.isFastClick()) {
                    mAct?.onClickVideo()
                }
            })
    }

    /**
     * updateState 1 shows the loading box at 0.6 alpha. 2 shows the success box with the update
     * time and fades it out after 2 s. 3 shows the failure box at full alpha after 500 ms. Any
     * other value changes nothing.
     */
    override fun changeUpdateState(data: LocalCityWeatherData) {
        super.changeUpdateState(data)
        when (data.updateState) {
            1 -> {
                view?.findViewById<LinearLayout>(R.id.loadFailBox)
                    ?.animateAlpha(0f, 0L)
                view?.findViewById<LinearLayout>(R.id.loadSuccessBox)
                    ?.animateAlpha(0f, 0L)
                view?.findViewById<LinearLayout>(R.id.loadingBox)
                    ?.animateAlpha(0.6f, 300L)
            }

            2 -> {
                view?.findViewById<LinearLayout>(R.id.loadingBox)
                    ?.animateAlpha(0f, 0L)
                view?.findViewById<LinearLayout>(R.id.loadFailBox)
                    ?.animateAlpha(0f, 0L)
                view?.findViewById<TextView>(R.id.updateTimeText)?.text =
                    resources.getString(R.string.updateSuccess) + " " + (if (data.now?.pubdate != null) data.now?.pubdate else "刚刚发布")
                view?.findViewById<LinearLayout>(R.id.loadSuccessBox)
                    ?.animateAlpha(0.6f, 300L)
                // The fade-out looks the view up again after the delay, so it does nothing if the
                // view is gone by then.
                Handler().postDelayed({
                    view?.findViewById<LinearLayout>(R.id.loadSuccessBox)
                        ?.animateAlpha(0f, 300L)
                }, 2000)
            }

            3 -> {
                Handler().postDelayed({
                    view?.findViewById<LinearLayout>(R.id.loadingBox)
                        ?.animateAlpha(0f, 0L)
                    view?.findViewById<LinearLayout>(R.id.loadSuccessBox)
                        ?.animateAlpha(0f, 0L)
                    view?.findViewById<LinearLayout>(R.id.loadFailBox)
                        ?.animateAlpha(1f, 300L)
                }, 500)
            }
        }
    }

    override fun setHomeVideoTip(isShow: Boolean) {
        super.setHomeVideoTip(isShow)
        // Shows or hides the tip view over the video button.
        if (isShow) {
            view?.findViewById<View>(R.id.home_video_tip)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<View>(R.id.home_video_tip)?.visibility = View.GONE
        }
    }

    /**
     * Used for the text of each alert chip in resetDatas.
     */
    private fun getAlertStr(level: String): String? {
        // The first two characters of level are the index into weatherNames. For example,
        // "0902" gives 9. A level shorter than 2 or not numeric falls back to 0, and an index past
        // the list gives "-".
        var levelNum: Int = (if (level.length < 2) "0" else level.substring(0, 2)).toIntOrNull() ?: 0
        return if (levelNum >= WeatherActivity.weatherNames.size) "-" else WeatherActivity.weatherNames[levelNum]
    }

    /**
     * Characters 0–1 give the type and 2–3 the color, read as numbers, giving the resource name
     * "outside_<type>_<color>". For example, "0902" gives "outside_9_2". A short or non-numeric
     * level, or a lookup failure, lands in the catch and returns null.
     */
    private fun getAlertDrawable(level: String): Drawable? {
        try {
            val type = level.substring(0, 2).toInt()
            val color = level.substring(2, 4).toInt()
            val resName = "outside_" + type + "_" + color
            val resourceId = DisplayUtils.getResId(requireContext(), resName)
            return resources.getDrawable(resourceId)
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Called by the presenter when the tab request starts.
     */
    override fun getHomeTabsStart() {
        isNewsCategoryRequesting = true
    }

    /**
     * Shows the pager, builds the tabs, then marks the load done so initNewData does not ask
     * again.
     */
    override fun getHomeTabsSuccess(datas: List<HomeTabBean>) {
        requireView().findViewById<NoScrollViewPager>(R.id.viewPager).visibility = View.VISIBLE
        setTabs(datas)

        isTabDataRequestedSuccess = true
        isNewsCategoryRequesting = false
    }

    override fun getHomeTabsCache(datas: List<HomeTabBean>) {
    }

    /**
     * Clearing the flag lets the next initNewData request tabs again.
     */
    override fun getHomeTabsFail(status: String, msg: String) {
        isTabDataRequestedSuccess = false
        isNewsCategoryRequesting = false
    }

    override fun onShow(refresh: Boolean) {
        super.onShow(refresh)
        if (System.currentTimeMillis() - mLocalRefreshTime > 900000) {
        }
    }

    /**
     * Hides all three status boxes at once and drops any pending touch-up state so auto-scroll
     * does not resume from it.
     */
    override fun onHide() {
        super.onHide()
        isTouchUp = false
        view?.findViewById<LinearLayout>(R.id.loadingBox)?.animateAlpha(0f, 0L)
        view?.findViewById<LinearLayout>(R.id.loadSuccessBox)?.animateAlpha(0f, 0L)
        view?.findViewById<LinearLayout>(R.id.loadFailBox)?.animateAlpha(0f, 0L)

    }

    /**
     * Uses the first frame of the given video file, blurred with radius 15, as the background. A
     * null frame clears the image.
     */
    override fun updateWeatherBgImage(data: LocalCityWeatherData, videoFilePath: String) {
        super.updateWeatherBgImage(data, videoFilePath)
        val imageView = view?.findViewById<ImageView>(R.id.weatherBgImage)
        imageView?.let {
            val background = VideoResManager.getVideoFirstFrameBitmap(videoFilePath)
            it.setImageBitmap(if (background != null)  blurBitmap(background, 15f) else null)
        }
    }

    /**
     * Does nothing unless AdConstant.AD_SWITCH is 1. Both listener actions call showNativeAds
     * again with the same layouts and the same listener, so each callback starts another load into
     * the same containers.
     */
    private fun showAdView(
        nativeLayout: FrameLayout,
        bannerLayout: FrameLayout,
        mTTAdNative: TTAdNative?
    ) {
        if (AdConstant.AD_SWITCH != 1) return
        AdWeightLoader.showNativeAds(
            nativeLayout,
            bannerLayout,
            requireContext(),
            mTTAdNative,
            object : DualActionListener{
                override fun onFirstAction() {
                    AdWeightLoader.showNativeAds(
                        nativeLayout,
                        bannerLayout,
                        requireContext(),
                        mTTAdNative,
                        this
                    )
                }

                override fun onSecondAction() {
                    AdWeightLoader.showNativeAds(
                        nativeLayout,
                        bannerLayout,
                        requireContext(),
                        mTTAdNative,
                        this
                    )
                }
            }
        )

    }

    /**
     * Skipped when ClickThrottle reports ads blocked. onAction loads the icon ad again with the
     * same views and listener.
     */
    private fun showAdIconView(
        adIconLayout: LinearLayout,
        adIcon: ImageView,
        adName: TextView
    ) {
        if (ClickThrottle.ClickFilter.isAdBlocked()) return
        AdWeightLoader.loadIconAd(
            adIconLayout,
            adIcon,
            adName,
            requireContext(),
            mTTAdNative,
            object : SingleActionListener {
                override fun onAction() {
                    AdWeightLoader.loadIconAd(
                        adIconLayout,
                        adIcon,
                        adName,
                        requireContext(),
                        mTTAdNative,
                        this
                    )
                }
            }
        )
    }

    /**
     * Holds one alert with its page data and opens the warning screen through the fragment's
     * activity on a throttled tap.
     */
    private class AlertClickListener internal constructor(
        var alertData: AlertData,
        var weatherMainFragment: WeatherMainFragment,
        var localCityWeatherData: LocalCityWeatherData
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            if (!ClickThrottle.ClickFilter.isFastClick()) {
                weatherMainFragment.mAct?.onToEarlyWarnActivity(alertData, localCityWeatherData)
            }
        }
    }

    // Once the app bar has stopped moving, scroll it automatically if the finger is up.
    private var stopScrollRunnable = Runnable {
        // Together with the touch listener, this makes appScroll wait until both the finger is up
        // and the bar has been still for 400 ms. It is scheduled from whichever of the two happens
        // last, and only while isScrollAppbar holds.
        isStopScroll = true
        if (isTouchUp && isScrollAppbar) {
            ThreadPool.mainHandler.removeCallbacks(appScroll)
            ThreadPool.mainHandler.postDelayed(appScroll, 150)
        }
    }
}
