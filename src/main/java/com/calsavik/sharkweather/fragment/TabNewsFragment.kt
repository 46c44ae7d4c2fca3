/*
 * Shows one news category as a paged list and fetches its pages through NewsPresenter, whose
 * results arrive back in getNewsCache, getNewsSuccess and getNewsFail and are rendered by
 * NewsAdapter. Pull refresh, auto refresh and bus events go through refreshNews, and load more
 * goes straight to loadNews. Both build the request from paging state that is kept twice: in
 * fields, and per category in SpManager so that it survives a new fragment. That state is the pull
 * and load-more indexes, keys, passback, count, last fetch time and intervals, and clearData
 * resets both copies. getNewsStart sets mIsLoading and the result callbacks clear it, which keeps
 * refresh and load-more requests from overlapping.
 */
package com.calsavik.sharkweather.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.RxBus
import com.calsavik.sharkweather.activity.NewsWebActivity
import com.calsavik.sharkweather.adapter.NewsRecyclerAdapter
import com.calsavik.sharkweather.adapter.NewsAdapter
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.event.NoteEvent
import com.calsavik.sharkweather.event.StringEvent
import com.calsavik.sharkweather.event.ThemeChangedEvent
import com.calsavik.sharkweather.db.bean.NewsAdListBean
import com.calsavik.sharkweather.db.bean.NewsRetBean
import com.calsavik.sharkweather.ad.ClickThrottle
import com.calsavik.sharkweather.ad.PageHelper
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.presenter.NewsContract
import com.calsavik.sharkweather.presenter.NewsPresenter
import com.calsavik.sharkweather.util.DisplayUtils
import com.calsavik.sharkweather.util.logVerbose
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_tab_list.*

class TabNewsFragment : BaseTabFragment(), NewsContract.View {

    // visibleState is only ever written, by showFullScreen from the presenter contract.
    // isFullScreen reports pullOnLoad instead.
    private var visibleState = false
    private var onceLoad = false
    private var firstPage = false
    // onViewCreated sets pullOnLoad to true, and checkAutoRefresh acts only while both it and
    // visible2User are true.
    private var pullOnLoad = false
    // visible2User follows setUserVisibleHint or setVisible2User. Refresh, load more and the bus
    // events are all ignored while it is false.
    private var visible2User = false
    private var isRefreshing = false

    private var mNewsRefreshEvent: Disposable? = null
    private var mNewsToTopEvent: Disposable? = null
    private var mNewsStartEvent: Disposable? = null
    private var mNewswScrollEvent: Disposable? = null

    private var mView: View? = null
    // mIsLoading is true from getNewsStart until a success or failure callback. refreshNews and
    // the load-more listener return early while it is set.
    private var mIsLoading = false

    var categoryName: String? = null
    var cityName: String? = null

    private var mNewsRetBean: NewsRetBean? = null
    private var mNewsAdapter: NewsAdapter? = null
    private var presenter: NewsPresenter? = null
    // realCount mirrors the per-category count in SpManager. loadNews sends it negated for a
    // refresh and unchanged for a load more.
    private var realCount: Int = 0

    // Both intervals are in milliseconds: one hour for the full refresh and twenty minutes for the
    // auto refresh. newInstance replaces them with the values stored for the category, and
    // getNewsSuccess replaces them with the server's minute values.
    private var allRefreshTime: Int = 60 * 60 * 1000// 超过全刷时间，刷新全部新闻
    private var autoRefreshTime: Int = 20 * 60 * 1000

    private var passback = ""

    private var requestAdIndex: Int = 1

    // mDisplayLimit is the list position up to which cached ads have been requested. onScrolled
    // raises it in steps of 10, and getNewsSuccess resets it to 10.
    private var mDisplayLimit: Int = 10

    private var mPageSize = 20

    // mPageNum counts cache deliveries. getNewsCache replaces the list only while it is 1, and
    // clearData sets it back to 1.
    private var mPageNum = 1

    private var mRequestCount: Int = 1//请求新闻的次数

    // Both keys are stored together as "endKey,newkey". Without a comma, refreshNews sets mNewKey
    // to "", while the load-more listener keeps the previous field values.
    private var mStartKey = ""
    private var mNewKey = ""

    private val mNewsLayoutManager = LinearLayoutManager(context)
    private var mNewsListBeanList: MutableList<NewsAdListBean> = ArrayList()
    // Page 1 is the first page, load more counts up from 2, and pull refresh counts down from -1.
    // mCurrentIndex holds the index of the latest request.
    private var mPullIndex = -1
    private var mLoadMoreIndex = 2
    private var mCurrentIndex = 1

    fun setOnceLoad(value: Boolean) {
        this.onceLoad = value
    }

    fun isFirstPage(): Boolean {
        return firstPage
    }

    fun setFirstPage(value: Boolean) {
        this.firstPage = value
    }

    fun setPullOnLoad(value: Boolean) {
        this.pullOnLoad = value
    }

    fun isFullScreen(): Boolean {
        return pullOnLoad
    }

    fun setVisible2User(value: Boolean) {
        this.visible2User = value
    }

    fun isVisible2User(): Boolean {
        return visible2User
    }

    fun notifyData() {
        if (mNewsAdapter != null && mNewsListBeanList.size > 0) {
            mNewsAdapter?.notifyDataSetChanged()
        }
    }

    // Resets the category's paging state in SpManager and in the fields, so the next request
    // starts at page 1 with no keys, passback or count. The stored fetch time is left unchanged.
    private fun clearData() {
        // 清除下次刷新的数据
        SpManager.setCurrentCateIdx(categoryName!!, 0)
        SpManager.setCurrentCateLoadmoreIndex(categoryName!!, 2)
        SpManager.setCurrentCatePullIndex(categoryName!!, -1)
        SpManager.setCurrentCatesStartAndrNewkey(categoryName!!, "")
        SpManager.setCurrentCatePassback(categoryName!!, "")

        mPullIndex = -1
        mLoadMoreIndex = 2
        mCurrentIndex = 1
        mPageSize = 20
        mPageNum = 1
        mRequestCount = 1
        mStartKey = ""
        mNewKey = ""
        realCount = 0
    }

    /*自动刷新：超过全刷时间全部刷新，否则按间隔读取缓存或刷新*/
    private fun checkAutoRefresh() {
        // The checks run in a posted task, after the current message has finished.
        if (!PageHelper.isPageAlive(this)) return
        Handler().post {
            if (isVisible2User() && isFullScreen() && categoryName != null) {
                val timeStampNow = System.currentTimeMillis()
                val homeNewsTimePoint = SpManager.getCurrentTime(categoryName!!)
                // A full refresh needs both the full interval to have passed and a network. With
                // the defaults, 70 minutes online clears all state and reloads page 1.
                if (timeStampNow - homeNewsTimePoint >= allRefreshTime && DisplayUtils.isNetworkAvailable(SharkApp.getAppContext())) {
                    // autoRefreshAnimationOnly only shows the header and does not call the refresh
                    // listener, so refreshNews is called directly.
                    refrashLayout.autoRefreshAnimationOnly()
                    refreshNews()
                } else {
                    val timeInterval: Long = (System.currentTimeMillis() - SpManager.getCurrentTime(categoryName!!))
                    // With the defaults, 10 minutes since the last fetch shows the cached first
                    // page, or fetches it if there is no cache. 30 minutes does a pull refresh
                    // through refreshNews(false). 70 minutes while offline also reaches the cache
                    // branch, through the second clause.
                    if (autoRefreshTime > timeInterval || allRefreshTime - 1 < timeInterval) {
                        if (SpManager.getCacheHomeNewsDatas(categoryName!!) == null) {
                            refrashLayout.autoRefreshAnimationOnly()
                            refreshNews()
                        } else {
                            getNewsCache(SpManager.getCacheHomeNewsDatas(categoryName!!)!!)
                            scrollToTop()
                        }
                    } else {
                        refrashLayout.autoRefreshAnimationOnly()
                        refreshNews(false)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept across view recreations. Removing it from its old parent lets
        // it be returned again without the one-parent error.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_tab_list, null)
        }
        val parent = mView!!.parent as? ViewGroup
        parent?.removeView(mView)
        return mView
    }

    // Only logs the cached ad items of the category, with their positionType. Nothing is changed.
    fun logAdNewsData() {
        var adNewsDatas = SpManager.getCacheHomeNewsAdDatas(categoryName ?: "")
        var datas = adNewsDatas?.newsList
        logVerbose(this, "AdManagerLog", "adNewsDatas:" + datas)
        datas?.let {
            it.forEach {
                logVerbose(this, "AdManagerLog", "positionType:" + it.positionType)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mNewsRefreshEvent?.dispose()
        mNewsStartEvent?.dispose()
        mNewsToTopEvent?.dispose()
    }

    override fun onResume() {
        super.onResume()
        logVerbose(this, "tabnewsFragment", "onResume")
    }

    // This is called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle) -- > 立马运行
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // emptyView stays visible until the first cache or network result hides it.
        emptyView?.visibility = View.VISIBLE
        presenter = NewsPresenter(this)
        Glide.with(SharkApp.getAppContext()).load(R.drawable.news_loading).into(tabIvAnima)
        commonList.setLayoutManager(mNewsLayoutManager)
        refrashLayout.setEnableRefresh(true)
        refrashLayout.setEnableLoadMore(true)
        // The adapter receives mNewsListBeanList here. getNewsSuccess later assigns this field a
        // new list and hands that list to the adapter.
        mNewsAdapter = NewsAdapter(context!!, mNewsListBeanList)

        (commonList.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        // The pool lives in the weather page, so its news tabs share recycled item views, and
        // none outlives the page's activity.
        (parentFragment as? WeatherMainFragment)?.let { commonList.setRecycledViewPool(it.newsViewPool) }
        commonList.setItemViewCacheSize(5)
        mNewsLayoutManager.setRecycleChildrenOnDetach(true)
        commonList.adapter = mNewsAdapter
        refrashLayout.setOnLoadMoreListener(object : com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (isVisible2User()) {
                    refreshLayout.getLayout().postDelayed({
                        if (!mIsLoading) {
                            isRefreshing = true
                            try {
                                // The indexes and keys are reread from SpManager. If any read or
                                // split throws, the remaining fields keep their current values.
                                mLoadMoreIndex = SpManager.getCurrentCateLoadmoreIndex(categoryName!!)
                                realCount = SpManager.getCurrentCateIdx(categoryName!!)
                                mStartKey = SpManager.getCurrentCatesStartAndrNewkey(categoryName!!).split(",")[0]
                                mNewKey = SpManager.getCurrentCatesStartAndrNewkey(categoryName!!).split(",")[1]
                            } catch (e: Exception) {
                            }
                            val timeStampNow = System.currentTimeMillis()
                            val homeNewsTimePoint = SpManager.getCurrentTime(categoryName!!)
                            // A load more after the full-refresh interval becomes a refreshNews()
                            // call, which resets the state and reloads page 1 if the network is
                            // up.
                            if (timeStampNow - homeNewsTimePoint >= allRefreshTime) {
                                refreshNews()
                            } else {
                                loadNews(mLoadMoreIndex, mStartKey, mNewKey, realCount, getCity())
                            }
                        }
                    }, 0)
                }
            }
        })
        refrashLayout.setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                if (isVisible2User()) {
                    // refreshNews(false) loads at the stored pull index, unless the full interval
                    // has passed, in which case it loads page 1.
                    mNewsAdapter?.prepareRefresh()
                    refreshNews(false)
                }
            }
        })
        mNewsAdapter?.setOnItemClickListener(object : NewsRecyclerAdapter.OnItemClickListener<NewsAdListBean> {
            override fun onItemLongClick(position: Int, data: NewsAdListBean) {
            }

            override fun onItemClick(position: Int, data: NewsAdListBean) {
                if (!PageHelper.isPageAlive(activity)) {
                    return
                }
                val bundle = Bundle()
                // The item's title color is changed before the page opens. notifyItemChanged 500
                // ms later redraws the row with that color.
                data.setTitleColor(Color.parseColor("#40343842"))
                bundle.putString("url", DisplayUtils.convertUrl(data.originalUrl, true))
                bundle.putString("videoNews", data.videoNews)
                bundle.putString("categoryName", categoryName)
                val act = activity
                if (act != null) {
                    val intent = Intent(act, NewsWebActivity::class.java)
                    intent.putExtras(bundle)
                    act.startActivityForResult(intent, 3000)
                    act.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
                }
                Handler().postDelayed({
                    mNewsAdapter?.notifyItemChanged(position)
                }, 500)
            }
        })
        pullOnLoad = true
        // The view is reused when it is created again, so the listener of the last setup goes.
        commonList.clearOnScrollListeners()
        commonList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Ad notification in the adapter is off while a fling settles. Any other scroll
                // state turns it back on and posts notificCacheUpdate.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    mNewsAdapter?.setNotificAd(false)
                } else {
                    mNewsAdapter?.setNotificAd(true)
                    Handler().post {
                        mNewsAdapter?.notificCacheUpdate()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Example: with a limit of 10 the threshold is max(5, 5) = 5, so once position 3
                // is fully visible, ads are requested up to 10 and the limit becomes 20. The next
                // threshold is then max(10, 15) = 15, reached at position 13.
                if ((mNewsLayoutManager.findLastCompletelyVisibleItemPosition() + 2 >= Math.max(mDisplayLimit / 2, mDisplayLimit - 5))) {
                    mNewsAdapter?.loadCacheAd(mDisplayLimit, mNewsLayoutManager)
                    mDisplayLimit += 10
                }
            }
        })

        // Subscriptions of the last setup are replaced, not kept beside the new ones.
        mNewsRefreshEvent?.dispose()
        mNewsStartEvent?.dispose()
        mNewsToTopEvent?.dispose()
        mNewsRefreshEvent = RxBus.ofType(StringEvent::class.java)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.functions.Consumer<StringEvent> {
                    // Only the visible tab whose cityName matches the event text reacts.
                    // ClickThrottle drops repeats that come too fast.
                    if (isVisible2User() && it.text == cityName && !ClickThrottle.isFastClick()) {
                        scrollListToTop()
                        showRefreshLoadingView()
                    }
                })
        mNewsStartEvent = RxBus.ofType(NoteEvent::class.java)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.functions.Consumer<NoteEvent> {
                    if (isVisible2User() && it.text == cityName && !ClickThrottle.isFastClick()) {
                        checkAutoRefresh()
                    }
                })
        // Theme changes scroll this list to the top whether or not the tab is visible.
        mNewsToTopEvent = RxBus.ofType(ThemeChangedEvent::class.java)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.functions.Consumer<ThemeChangedEvent> { scrollListToTop() })
    }

    fun autoRefresh() {
        checkAutoRefresh()
    }

    fun showLoadingAnimation() {
        tabIvAnima.visibility = View.VISIBLE
        tabTvAnim.visibility = View.GONE
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.visible2User = isVisibleToUser
        logVerbose(this, "tabnewsFragment", "isVisibleToUser:" + isVisibleToUser)
    }

    fun getCity(): String {
        return SpManager.locationCity
    }

    //    Latitude	Longitude
    fun getLatLngString() = SpManager.locationLat

    // isOnceLoad true asks for page 1, and false asks for the stored pull index.
    private fun refreshNews(isOnceLoad: Boolean = true) {
        if (!PageHelper.isPageAlive(activity)) return
        var fromFirstPage = isOnceLoad
        val timeStampNow = System.currentTimeMillis()
        categoryName?.let {
            val newsTimePoint = SpManager.getCurrentTime(it)
            // Once the full interval has passed and the device is online, clearData runs and page
            // 1 is requested, even for a pull refresh.
            if (timeStampNow - newsTimePoint >= allRefreshTime && DisplayUtils.isNetworkAvailable(activity!!)) {
                clearData()
                fromFirstPage = true
            }
        }
        // The reset above happens before this check, so stale state is cleared even when no
        // request is sent.
        if (mIsLoading) {
            return
        }

        // Offline with no cache, the refresh ends with a hint. Offline with a cache, the code
        // falls through and still sends the request.
        if (!DisplayUtils.isNetworkAvailable(activity!!)) {
            if (SpManager.getCacheHomeNewsDatas(categoryName!!) == null) {
                if (!DisplayUtils.isNetworkAvailable(activity!!)) {
                    refrashLayout?.finishRefresh()
                    showHint(resources.getString(R.string.findNoneNewData), false)
                }
                return
            }
        }

        isRefreshing = false
        mPullIndex = SpManager.getCurrentCatePullIndex(categoryName!!)
        mStartKey = try {
            SpManager.getCurrentCatesStartAndrNewkey(categoryName!!).split(",")[0]
        } catch (e: Exception) {
            ""
        }
        mNewKey = try {
            SpManager.getCurrentCatesStartAndrNewkey(categoryName!!).split(",")[1]
        } catch (e: Exception) {
            ""
        }
        realCount = SpManager.getCurrentCateIdx(categoryName!!)
        // Example: isOnceLoad false with a stored pull index of -3 requests index -3. isOnceLoad
        // true, or any call after a reset, requests index 1.
        loadNews(if (fromFirstPage) 1 else mPullIndex, mStartKey, mNewKey, realCount, getCity())
    }

    // Records the index as mCurrentIndex, so the result callbacks and toAdList know which kind of
    // page arrived.
    private fun loadNews(index: Int, startKey: String, newKey: String, realCount: Int, city: String) {
        mCurrentIndex = index
        val latLng = getLatLngString().split(",")
        var latitude = "0"
        var longitude = "0"
        // A location string without a comma sends "0" for both coordinates. "lat,lng" sends its
        // two parts, which must parse as floats below.
        if (latLng.size != 1) {
            latitude = latLng[0]
            longitude = latLng[1]
        }
        var realCount = realCount
        // isRefreshing is false after refreshNews and true after the load-more listener. A stored
        // count of 12 is sent as -12 on refresh and as 12 on load more, and 0 is sent as 0.
        if (isRefreshing) {
            realCount = realCount
        } else {
            if (realCount == 0) {
                realCount = realCount
            } else {
                realCount = -realCount
            }
        }
        // The passback comes from SpManager, where getNewsSuccess stores it, not from the passback
        // field.
        presenter?.getNews(categoryName!!, index, mPageSize, startKey, newKey, realCount,
                city, longitude.toFloat(), latitude.toFloat(), SpManager.getCurrentCatePassback(categoryName ?: ""))
    }

    private fun showHint(message: String, canJump: Boolean = false) {
    }

    private fun scrollToTop() {
    }

    // animationOnly is false here, so the refresh listener runs and goes through
    // refreshNews(false) when the tab is visible. Offline, the header closes at once.
    fun showRefreshLoadingView() {
        refrashLayout.autoRefresh(0, 200, 1f, false)
        if (!DisplayUtils.isNetworkAvailable(SharkApp.getAppContext())) {
            refrashLayout.finishRefresh()
        }
    }

    /**
     * 新闻增加广告属性
     */
    private fun toAdList(newsList: List<NewsRetBean.NewsListBean>): MutableList<NewsAdListBean> {
        // Each item is tagged with the index of the current request: 1 for the first page, 2 or
        // more for load more, and negative for pulls.
        var adList = ArrayList<NewsAdListBean>()
        for (news in newsList) {
            adList.add(NewsAdListBean(news, mCurrentIndex))
        }
        return adList
    }

    override fun showFullScreen(fullScreen: Boolean) {
        this.visibleState = fullScreen
    }

    override fun getNewsStart() {
        mIsLoading = true
    }

    // Accepts stored first-page data. emptyView is hidden even when the list is left unchanged.
    override fun getNewsCache(newsRetBean: NewsRetBean) {
        emptyView?.visibility = View.GONE
        // 读取缓存的只是第一页
        if (mPageNum == 1) {
            val newsListBeans = newsRetBean.newsList
            try {
                // If the cached first title equals the first title of the last network response,
                // the list is kept. When there is no response yet, the lookup throws, the
                // exception is ignored and the cache is shown.
                if (newsListBeans[0].title == mNewsRetBean?.newsList!![0].title)
                    return
            } catch (e: Exception) {
            }
            val cachedItems = toAdList(newsListBeans)
            try {
                if (onceLoad) {
                    logAdNewsData()
                    logVerbose(this, "ADPresenter", "categoryName" + categoryName)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            mNewsAdapter?.clear()
            mNewsAdapter?.addMoreDatas(cachedItems)
        }
        // mPageNum increases on every call, so only the first delivery after creation or clearData
        // replaces the list.
        mPageNum++
    }

    override fun getNewsSuccess(newsRetBean: NewsRetBean) {
        // Views and resources are used below, so a detached fragment must ignore the result. The
        // request is over all the same.
        if (!isAdded) {
            // The flag is cleared here as well, or a reattached fragment would refuse every
            // request.
            mIsLoading = false
            return
        }
        emptyView?.visibility = View.GONE
        mRequestCount++
        mNewsRetBean = newsRetBean
        // This response's items become the new field value, which is then prepended or appended to
        // the adapter below.
        mNewsListBeanList = toAdList(newsRetBean.newsList)
        try {
            mDisplayLimit = 10
            mNewsAdapter?.loadCacheAd(
                    0,
                    mNewsLayoutManager)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 1.保存 passback
        passback = newsRetBean.passback ?: ""
        // 2.保存 realCount
        realCount = newsRetBean.realCount
        // 3.保存 刷新间隔集合
        val interval = newsRetBean.interval
        val fullInterval = newsRetBean.fullInterval
        if (interval != 0) {
            // The server sends minutes: an interval of 30 gives 30 * 1000 * 60 = 1,800,000 ms. A 0
            // keeps the current value.
            val autoInterval: Int = interval * 1000 * 60
            SpManager.setCurrentCateIntervel(categoryName!!, autoInterval)
            autoRefreshTime = autoInterval
        }
        if (fullInterval != 0) {
            val fullInterval: Int = fullInterval * 1000 * 60
            SpManager.setCurrentCateFullIntervel(categoryName!!, fullInterval)
            allRefreshTime = fullInterval
        }
        SpManager.setCurrentCatePassback(categoryName ?: "", passback)
        SpManager.setCurrentCateIdx(categoryName ?: "", realCount)
        val timeStampNow = System.currentTimeMillis()
        val homeNewsTimePoint = SpManager.getCurrentTime(categoryName!!)
        // This compares against the time stored by the previous success, which is updated only at
        // the end. After the full interval, old items are cleared so that the new page replaces
        // them.
        if (timeStampNow - homeNewsTimePoint >= allRefreshTime) {
            if (mNewsAdapter!!.getDatas().isNotEmpty())
                mNewsAdapter?.clear()
        }
        // Indexes below 2 (page 1 and pulls) prepend and scroll to the top, and 2 or more append.
        // Example: a pull at -1 succeeds, mPullIndex becomes -2 and is stored, so the next pull
        // asks for -2.
        if (mCurrentIndex < 2) {
            tabIvAnima?.visibility = View.GONE
            tabTvAnim?.visibility = View.VISIBLE
            // "{number}" is replaced by the item count. The header closes after 1 s, and at 1.5 s
            // the loading image replaces the text again.
            tabTvAnim?.text = resources?.getString(R.string.findSomeNewData)?.replace("{number}", mNewsListBeanList.size.toString())
            Handler().postDelayed({
                emptyView?.visibility = View.GONE
                refrashLayout?.finishRefresh()
            }, 1000)
            Handler().postDelayed({
                tabIvAnima?.visibility = View.VISIBLE
                tabTvAnim?.visibility = View.GONE
            }, 1500)
            mNewsAdapter?.addFirstItems(mNewsListBeanList)
            commonList?.scrollToPosition(0)
            if (mCurrentIndex != 1) {
                mPullIndex -= 1
                SpManager.setCurrentCatePullIndex(categoryName ?: "", mPullIndex)
            }
            mCurrentIndex++
        } else if (mCurrentIndex >= 2) {
            footer?.setFinishDuration(5)
            refrashLayout?.finishLoadMore()
            mNewsAdapter?.addMoreDatas(mNewsListBeanList)
            // Example: a successful load of index 2 stores 3 as the next load-more index.
            mLoadMoreIndex += 1
            SpManager.setCurrentCateLoadmoreIndex(categoryName ?: "", mLoadMoreIndex)
        }
        // A null key is stored as "". The time stored next is the point from which both refresh
        // intervals are measured.
        SpManager.setCurrentCatesStartAndrNewkey(categoryName ?: "", (newsRetBean.endKey ?: "") + ',' + (newsRetBean.newkey ?: ""))
        SpManager.setCurrentTime(categoryName!!, System.currentTimeMillis())
        // Besides getNewsFail and the detached return above, this is the only place the loading
        // flag set in getNewsStart is cleared.
        mIsLoading = false
        firstPage = true
    }

    // Load-more failures (index > 1) only close the footer. Page-1 and pull failures also show the
    // no-new-data hint, except status "-100" at index 1.
    override fun getNewsFail(status: String, msg: String, index: Int) {
        // As in getNewsSuccess, a detached fragment has no resources for the hint.
        if (!isAdded) {
            mIsLoading = false
            return
        }
        footer?.setFinishDuration(500)
        refrashLayout?.finishLoadMore(false)
        refrashLayout?.finishRefresh()
        if (index > 1) {
            mIsLoading = false
            return
        }
        // mIsLoading is cleared on every path that gets this far, so a failure never blocks later
        // requests.
        if (status == "-100") {
            if (index != 1)
                showHint(resources.getString(R.string.findNoneNewData), false)
            mIsLoading = false
        } else {
            showHint(resources.getString(R.string.findNoneNewData), false)
            mIsLoading = false
        }
    }

    override fun windowPause() {
    }

    // The list jumps to item 0, then after layout sets item 0's top to the list height minus the
    // item height. Example: a 1000 px list and a 300 px item give an offset of 700.
    fun scrollListToTop() {
        commonList?.stopScroll()
        mNewsLayoutManager.scrollToPositionWithOffset(0, 0)
        commonList?.post(
                Runnable {
                    val viewTop = mNewsLayoutManager.findViewByPosition(0)
                    if (null == viewTop)
                        return@Runnable
                    mNewsLayoutManager.scrollToPositionWithOffset(0, commonList.measuredHeight - viewTop.measuredHeight)
                }
        )
    }

    companion object {
        /** The PositionType of an item pinned at the top of the list. */
        const val TOP_NEWS = 1

        /**
         * The two names must be set before the view exists. cityName must equal the StringEvent
         * and NoteEvent texts for bus events to reach this tab.
         */
        fun newInstance(categoryName: String, cityName: String): TabNewsFragment {
            val fragment = TabNewsFragment()
            fragment.categoryName = categoryName
            // Text containing "=" is parsed by DisplayUtils.parseCityName. Otherwise everything
            // from the first "市" onward is dropped, so "AB市" becomes "AB".
            fragment.cityName = if (cityName.contains("=")) {
                DisplayUtils.parseCityName(cityName)
            } else {
                //如果城市名字中带"市"字，去掉"市"字
                if (cityName.contains("市")) {
                    cityName.substring(0, cityName.indexOf("市"))
                } else {
                    cityName
                }
            }
            // The intervals stored for the category replace the class defaults.
            fragment.allRefreshTime = SpManager.getCurrentCateFullIntervel(categoryName)
            fragment.autoRefreshTime = SpManager.getCurrentCateIntervel(categoryName)

            return fragment
        }

        var successNum = 2
            private set

        var cacheNum = 5
            private set
    }
}
