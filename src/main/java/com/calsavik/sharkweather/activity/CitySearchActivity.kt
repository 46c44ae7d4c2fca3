/*
 * Searches cities in the local database as the user types and lets them pick one. Each text change
 * queries CityDao by substring on the name and two word columns. Every match is wrapped in a
 * CitySearchData with the typed text and a "city , province" label, and the result replaces the
 * adapter contents. A tap checks SpManager's saved entries by city code: a city already saved is
 * posted as a CityCheckEvent, and a new one is stored and announced with LocationChangedEvent.
 * Either way WeatherActivity opens and this screen finishes. initData runs before initView, so the
 * adapter already exists when the text watcher first fires.
 */
package com.calsavik.sharkweather.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.RxBus
import com.calsavik.sharkweather.activity.base.BaseActivity
import com.calsavik.sharkweather.adapter.CitySearchAdapter
import com.calsavik.sharkweather.adapter.base.HeaderFooterRecyclerAdapter
import com.calsavik.sharkweather.event.CityCheckEvent
import com.calsavik.sharkweather.event.LocationChangedEvent
import com.calsavik.sharkweather.data.CitySearchData
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.database.DatabaseManager
import com.calsavik.sharkweather.db.dao.CityDao
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.util.showEmptyView
import kotlinx.android.synthetic.main.activity_city_search.*

class CitySearchActivity : BaseActivity(), View.OnClickListener {

    // Backing list handed to the adapter; results are swapped through the adapter's clear and
    // addDatas rather than by reassigning this field.
    private var mCityList = mutableListOf<CitySearchData>()
    private var mCitySearchAdapter: CitySearchAdapter? = null


    private fun initData() {

        val layoutManager = LinearLayoutManager(this)
        commonList.layoutManager = layoutManager
        mCitySearchAdapter = CitySearchAdapter(this, mCityList)
        commonList.adapter = mCitySearchAdapter
        mCitySearchAdapter?.setItemClickListener(object :
                HeaderFooterRecyclerAdapter.ItemClickListener<CitySearchData> {
            override fun onItemClick(
                    position: Int,
                    data: CitySearchData
            ) {
                val selectedCityList = SpManager.getLocalCityWeatherData()
                // Saved entries are matched on citycode against the city's id, so picking a city
                // already in the list does not add a second copy.
                val isExistCity = selectedCityList.any { it.citycode == data.city.id }
                if (isExistCity){
                    // Posts the stored entry rather than a newly built one, so listeners receive
                    // the saved data for that city.
                    val existCity = selectedCityList.first { it.citycode ==  data.city.id}
                    RxBus.post(CityCheckEvent(existCity))
                    this@CitySearchActivity.startActivity(
                        Intent(
                            this@CitySearchActivity,
                            WeatherActivity::class.java
                        )
                    )
                    this@CitySearchActivity.overridePendingTransition(
                        R.anim.activity_right_in,
                        R.anim.activity_left_out
                    )
                    finish()
                }else{
                    // Stores only the id and the city name; LocationChangedEvent tells listeners
                    // that the saved list has changed.
                    SpManager.insertOrUpdateData(LocalCityWeatherData(data.city.id,data.city.cityName))
                    RxBus.post(LocationChangedEvent())

                    this@CitySearchActivity.startActivity(
                        Intent(
                            this@CitySearchActivity,
                            WeatherActivity::class.java
                        )
                    )
                    this@CitySearchActivity.overridePendingTransition(
                        R.anim.activity_right_in,
                        R.anim.activity_left_out
                    )
                    finish()
                }
            }

            override fun onItemLongClick(
                    position: Int,
                    data: CitySearchData
            ) {
            }
        })

    }

    private fun initView() {
        close.setOnClickListener(this)
        cancelSearch.setOnClickListener(this)
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                    text: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
                val str = text.toString()
                // Clearing the text empties the results and shows the add-city prompt again.
                if (str.isEmpty()) {
                    mCitySearchAdapter?.clear()
                    commonList.showEmptyView(
                            R.drawable.icon_city,
                            resources.getString(R.string.addYourFollowCityPrompt)
                    )
                } else {
                    // Throws if DatabaseManager has no session yet.
                    val daoSession = DatabaseManager.daoSession!!
                    daoSession.database.rawQuery(
                            "select prov.provname,country.cityname,city.areaname from (weather_prov as prov left join weather_area as city on city.provcode == prov.provcode) left join weather_city as country " +
                                    " on country.areacode == city.areacode where prov.provname like ? or country.cityname like ? or country.pinyin like ? or country.py like ?",
                            arrayOf("$str%", "%$str%", "%$str%", "%$str%")
                    )

                    val dao = daoSession.cityDao
                    // Each pattern has % on both sides, so typing "su" matches any city whose
                    // CityName, Word or ShortWord contains "su" anywhere. A city whose several
                    // columns match still comes back as one row.
                    val cities = dao.queryBuilder()
                            .whereOr(
                                    CityDao.Properties.CityName.like("%$str%"),
                                    CityDao.Properties.Word.like("%$str%"),
                                    CityDao.Properties.ShortWord.like("%$str%")
                            ).list()


                    val citySearchData = mutableListOf<CitySearchData>()
                    cities.forEach { city ->
                        val name = "${city.cityName} , ${city.area.province.provName}"
                        val cityData = CitySearchData(city, str, name)
                        citySearchData.add(cityData)
                    }

                    // Old results are cleared before the new ones are added, so each keystroke
                    // shows only the latest matches.
                    mCitySearchAdapter?.clear()
                    mCitySearchAdapter?.addDatas(citySearchData)
                    commonList.showEmptyView(
                            R.drawable.icon_city,
                            resources.getString(R.string.addYourFollowCityPrompt)
                    )
                }
            }

            override fun afterTextChanged(editable: Editable?) {

            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })
        // Shows the add-city prompt before anything has been typed.
        commonList.showEmptyView(
                R.drawable.icon_city,
                resources.getString(R.string.addYourFollowCityPrompt)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_search)
        initData()
        initView()
    }

    // Nothing happens on this screen when a location arrives.
    override fun onLocated(location: String) {

    }


    // The close and cancel buttons both just finish the screen, with no result or event posted.
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.cancelSearch -> {
                finish()
            }
            R.id.close -> {
                finish()
            }
        }
    }

}
