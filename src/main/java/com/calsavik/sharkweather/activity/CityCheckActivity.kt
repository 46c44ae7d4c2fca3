/*
 * Runs a city picker screen with a grid of hot cities and a searchable city list, and opens the
 * weather screen once a city is chosen. The grid starts with a built-in list that a later
 * presenter result can replace, and the search list is rebuilt from a database query on each edit
 * of the input. Picking a city that is already followed posts a CityCheckEvent, while picking a
 * new one stores it and posts a LocationChangedEvent. onCreate must build the views before loading
 * data, because the data step fills adapters that only exist after the views are set up.
 */
package com.calsavik.sharkweather.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.RxBus
import com.calsavik.sharkweather.activity.base.BaseActivity
import com.calsavik.sharkweather.adapter.CityGridAdapter
import com.calsavik.sharkweather.adapter.CitySearchAdapter
import com.calsavik.sharkweather.adapter.base.HeaderFooterRecyclerAdapter.ItemClickListener
import com.calsavik.sharkweather.event.CityCheckEvent
import com.calsavik.sharkweather.event.LocationChangedEvent
import com.calsavik.sharkweather.data.CityData
import com.calsavik.sharkweather.data.CitySearchData
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.database.DatabaseManager
import com.calsavik.sharkweather.db.bean.City
import com.calsavik.sharkweather.db.dao.CityDao
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.net.GsonHolder
import com.calsavik.sharkweather.presenter.HotCityContract
import com.calsavik.sharkweather.presenter.HotCityPresenter
import com.calsavik.sharkweather.util.DisplayUtils
import com.calsavik.sharkweather.util.setScrollDuration
import com.calsavik.sharkweather.util.showEmptyView
import com.calsavik.sharkweather.widget.DefaultItemDecoration
import com.calsavik.sharkweather.widget.DisScrollableNestedScrollView

/**
 * Acts as the view side of HotCityContract, so the presenter reports its hot city results back
 * through the get-hot-city callbacks below.
 */
class CityCheckActivity : BaseActivity(), View.OnClickListener, HotCityContract.View {

    /**
     * Created with this activity as its view; loadHotCity starts it in initData and cancelReq
     * stops it in onDestroy.
     */
    private val presenter = HotCityPresenter(this)

    //热门城市
    private var mCityDataList: MutableList<CityData> = mutableListOf()
    /**
     * Stays null until initView creates it, so every call on it uses a safe call and does nothing
     * before then.
     */
    private var mCityGridAdapter: CityGridAdapter? = null

    //查询结果
    private var mCityList: MutableList<CitySearchData> = mutableListOf()
    /**
     * Built in initView and refilled on every text change of the search input.
     */
    private var mCitySearchAdapter: CitySearchAdapter? = null

    /**
     * Requires initView to have run, since getHotCitySuccess writes into the adapter that initView
     * creates.
     */
    private fun initData() {
        val type = object : TypeToken<List<CityData>>() {}.type
        // Gson's fromJson on a string parses leniently, so the unquoted keys in this 15-entry
        // literal are accepted; if GsonHolder.gson were null, the non-null cast would throw.
        val cities = GsonHolder.gson?.fromJson<List<CityData>>("[\n{\ncitycode: 101010100,\ncityname: \"\u5317\u4eac\"\n},\n{\ncitycode: 101020100,\ncityname: \"\u4e0a\u6d77\"\n},\n{\ncitycode: 101280101,\ncityname: \"\u5e7f\u5dde\"\n},\n{\ncitycode: 101070101,\ncityname: \"\u6c88\u9633\"\n},\n{\ncitycode: 101110101,\ncityname: \"\u897f\u5b89\"\n},\n{\ncitycode: 101270101,\ncityname: \"\u6210\u90fd\"\n},\n{\ncitycode: 101290101,\ncityname: \"\u6606\u660e\"\n},\n{\ncitycode: 101200101,\ncityname: \"\u6b66\u6c49\"\n},\n{\ncitycode: 101210101,\ncityname: \"\u676d\u5dde\"\n},\n{\ncitycode: 101120201,\ncityname: \"\u9752\u5c9b\"\n},\n{\ncitycode: 101030100,\ncityname: \"\u5929\u6d25\"\n},\n{\ncitycode: 101040100,\ncityname: \"\u91cd\u5e86\"\n},\n{\ncitycode: 101050101,\ncityname: \"\u54c8\u5c14\u6ee8\"\n},\n{\ncitycode: 101090101,\ncityname: \"\u77f3\u5bb6\u5e84\"\n},\n{\ncitycode: 101280601,\ncityname: \"\u6df1\u5733\"\n}\n]", type) as List<CityData>
        getHotCitySuccess(cities)
        // The built-in list is shown at once; a later successful load replaces it through
        // getHotCitySuccess.
        presenter.loadHotCity()

        //检查定位
        if (SpManager.getLocalCityWeatherData().isEmpty() && !SpManager.getCityCheckLocationCheck()) {
            // The flag is set before the request, so while it stays true, this automatic location
            // request is not repeated even if the followed list is still empty.
            SpManager.setCityCheckLocationCheck(true)
            requestLocation(true)
        }
    }

    /**
     * Left empty, so on failure or start the grid keeps whatever list it last showed.
     */
    override fun getHotCityFail(status: String, msg: String) {
    }

    override fun getHotCityStart() {
    }

    /**
     * Clearing before adding makes each call replace the grid contents instead of appending, so
     * the built-in list and a loaded list never appear together.
     */
    override fun getHotCitySuccess(data: List<CityData>) {
        mCityGridAdapter?.clear()
        mCityGridAdapter?.addDatas(data)
    }

    private fun initView() {
        findViewById<AppCompatImageButton>(R.id.close).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.toSearchBox).setOnClickListener(this)
        findViewById<TextView>(R.id.cancelSearch).setOnClickListener(this)
        // On the keyboard's search action this only hides the keyboard and returns whether it was
        // hidden; results already update while typing, and other actions return false so they get
        // default handling.
        findViewById<EditText>(R.id.searchInput).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                return@setOnEditorActionListener imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
            false
        }

        val searchCityBoxLayoutParams = findViewById<FrameLayout>(R.id.searchCityBox).layoutParams
        // The results box fills the screen below the status bar.
        searchCityBoxLayoutParams.height = DisplayUtils.getScreenHeight(this) - DisplayUtils.getStatusBarHeight(this)
        findViewById<FrameLayout>(R.id.searchCityBox).layoutParams = searchCityBoxLayoutParams

        // Consuming every touch stops the user from dragging this view; it moves only through the
        // smoothScrollTo call in onClick.
        findViewById<DisScrollableNestedScrollView>(R.id.scrollView)
                .setOnTouchListener { _, _ -> true }
        val scrollView = findViewById<DisScrollableNestedScrollView>(R.id.scrollView)
        scrollView.setScrollDuration(500);
        //热门城市
        val hotCityLayoutManager = GridLayoutManager(this, 3)
        // Three columns with a 25 dp item decoration.
        findViewById<RecyclerView>(R.id.hotCityList).addItemDecoration(DefaultItemDecoration(DisplayUtils.dp2px(this, 25)))
        findViewById<RecyclerView>(R.id.hotCityList).layoutManager = hotCityLayoutManager
        mCityGridAdapter = CityGridAdapter(this, mCityDataList)
        findViewById<RecyclerView>(R.id.hotCityList).adapter = mCityGridAdapter
        // Looks up the tapped city by citycode among the followed cities; a match is reused as is,
        // otherwise a new entry is stored and WeatherActivity is expected to react to
        // LocationChangedEvent.
        mCityGridAdapter?.setItemClickListener(object : ItemClickListener<CityData> {
            override fun onItemClick(position: Int, data: CityData) {
                val followCities = SpManager.getLocalCityWeatherData()
                val followedCity = followCities.find { data.citycode == it.citycode }
                if (followedCity != null) {
                    RxBus.post(CityCheckEvent(followedCity))
                    startActivity(Intent(this@CityCheckActivity, WeatherActivity::class.java))
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
                    finish()
                    // A second overridePendingTransition is called right after finish.
                    overridePendingTransition(R.anim.activity_enter_alpha_anim, R.anim.activity_exit_alpha_anim)
                } else {
                    val insertData = LocalCityWeatherData(data.citycode, data.cityname)
                    SpManager.insertOrUpdateData(insertData)
                    RxBus.post(LocationChangedEvent())
                    startActivity(Intent(this@CityCheckActivity, WeatherActivity::class.java))
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
                    finish()
                    overridePendingTransition(R.anim.activity_enter_alpha_anim, R.anim.activity_exit_alpha_anim)
                }
            }

            override fun onItemLongClick(position: Int, data: CityData) {

            }
        })

        //查询结果
        val searchCityLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.searchCityList).layoutManager = searchCityLayoutManager
        mCitySearchAdapter = CitySearchAdapter(this, mCityList)
        findViewById<RecyclerView>(R.id.searchCityList).adapter = mCitySearchAdapter
        mCitySearchAdapter?.setItemClickListener(object : ItemClickListener<CitySearchData> {
            override fun onItemClick(position: Int, data: CitySearchData) {
                // The keyboard hide is posted to the input's queue, so it runs after the current
                // touch handling finishes.
                findViewById<EditText>(R.id.searchInput).post {
                    DisplayUtils.hideKeyboard(findViewById(R.id.searchInput))
                }
                val followCities = SpManager.getLocalCityWeatherData()
                // Search results match followed cities by the database city id, which is compared
                // with the stored citycode.
                val followedCity = followCities.find { data.city.id == it.citycode }
                if (followedCity != null) {
                    RxBus.post(CityCheckEvent(followedCity))
                    startActivity(Intent(this@CityCheckActivity, WeatherActivity::class.java))
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
                    finish()
                    overridePendingTransition(R.anim.activity_enter_alpha_anim, R.anim.activity_exit_alpha_anim)
                } else {
                    val insertData = LocalCityWeatherData(data.city.id, data.city.cityName)
                    SpManager.insertOrUpdateData(insertData)
                    RxBus.post(LocationChangedEvent())
                    startActivity(Intent(this@CityCheckActivity, WeatherActivity::class.java))
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
                    finish()
                    overridePendingTransition(R.anim.activity_enter_alpha_anim, R.anim.activity_exit_alpha_anim)
                }
            }

            override fun onItemLongClick(position: Int, data: CitySearchData) {

            }
        })

        //搜索框输入监听
        findViewById<EditText>(R.id.searchInput).addTextChangedListener(object : TextWatcher {
            // Empty text clears the results and shows the add-city prompt. Any other text queries
            // the database and passes the no-result prompt, and the empty-view helper receives
            // that prompt alongside the results.
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                when (text.length) {
                    0 -> {
                        mCitySearchAdapter?.clear()
                        findViewById<RecyclerView>(R.id.searchCityList).showEmptyView(R.drawable.icon_city, resources.getString(R.string.addYourFollowCityPrompt))
                        findViewById<RecyclerView>(R.id.searchCityList).isNestedScrollingEnabled = false
                    }
                    else -> {

                        // Throws if DatabaseManager has no session yet. The text goes between %
                        // signs in each LIKE, so typing "an" matches every city whose name, Word
                        // or ShortWord contains "an", and % or _ typed by the user act as
                        // wildcards.
                        val cities: MutableList<City> = DatabaseManager.daoSession!!.cityDao.queryBuilder()
                                .whereOr(
                                        CityDao.Properties.CityName.like("%" + text + "%"),
                                        CityDao.Properties.Word.like("%" + text + "%"),
                                        CityDao.Properties.ShortWord.like("%" + text + "%")
                                ).list()
                        val searchList = mutableListOf<CitySearchData>()
                        for (city in cities) {
                            // Each row label is built as the city name, " , " and the province
                            // name from the city's area, and the typed text is passed along with
                            // it.
                            searchList.add(CitySearchData(city, text, city.cityName + " , " + city.area.province.provName))
                        }

                        mCitySearchAdapter?.clear()
                        mCitySearchAdapter?.addDatas(searchList)

                        // Nested scrolling is turned on only when there are results, so an empty
                        // list does not take part in scrolling.
                        findViewById<RecyclerView>(R.id.searchCityList).isNestedScrollingEnabled = searchList.isNotEmpty()
                        findViewById<RecyclerView>(R.id.searchCityList).showEmptyView(R.drawable.icon_city, resources.getString(R.string.noYouSearchedCity))
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Sets the starting state to match what afterTextChanged shows for empty input, since no
        // text change has happened yet.
        findViewById<RecyclerView>(R.id.searchCityList).showEmptyView(R.drawable.icon_city, resources.getString(R.string.addYourFollowCityPrompt))
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.close -> {
                finish()
            }
            // Swaps the entry box for the live search box, then focuses the input and shows the
            // keyboard in a posted block, so this happens after the visibility changes are
            // applied.
            R.id.toSearchBox -> {
                findViewById<FrameLayout>(R.id.searchCityBox).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.toSearchBox).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.searchBox).visibility = View.VISIBLE
                findViewById<EditText>(R.id.searchInput).post {
                    findViewById<EditText>(R.id.searchInput).isFocusable = true
                    findViewById<EditText>(R.id.searchInput).isFocusableInTouchMode = true
                    findViewById<EditText>(R.id.searchInput).requestFocus()
                    DisplayUtils.showKeyboard(findViewById(R.id.searchInput))
                }
                // Scrolls down 45 dp only when the view is still at the top, so reopening search
                // while already scrolled does not move it again.
                findViewById<DisScrollableNestedScrollView>(R.id.scrollView).post {
                    if (findViewById<DisScrollableNestedScrollView>(R.id.scrollView).scrollY == 0) {
                        findViewById<DisScrollableNestedScrollView>(R.id.scrollView)
                                .smoothScrollTo(0, DisplayUtils.dp2px(this, 45))
                    }
                }
            }
            // Hides the keyboard first, then after a posted step and a 200 ms delay restores the
            // entry box. Clearing the text there fires afterTextChanged with length 0, which
            // empties the results and puts the add-city prompt back.
            R.id.cancelSearch -> {
                findViewById<EditText>(R.id.searchInput).post {
                    DisplayUtils.hideKeyboard(findViewById(R.id.searchInput))
                }
                findViewById<DisScrollableNestedScrollView>(R.id.scrollView).post {
                    findViewById<RelativeLayout>(R.id.toSearchBox).postDelayed({
                        findViewById<EditText>(R.id.searchInput).setText(null)
                        findViewById<FrameLayout>(R.id.searchCityBox).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.toSearchBox).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.searchBox).visibility = View.GONE
                    }, 200L)

                }
            }
        }
    }

    /**
     * Once a location is reported, this goes straight to WeatherActivity with the slide transition
     * and closes the picker, without changing the followed city list itself.
     */
    override fun onLocated(location: String) {
        startActivity(Intent(this@CityCheckActivity, WeatherActivity::class.java))
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
        finish()
    }

    /**
     * The views must exist before initData pushes the built-in hot city list into the grid
     * adapter. With the order reversed, that first list would be dropped by the null safe call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_check)
        initView()
        initData()
    }

    /**
     * Pairs with loadHotCity in initData by cancelling the presenter's request when the activity
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.cancelReq()
    }
}
