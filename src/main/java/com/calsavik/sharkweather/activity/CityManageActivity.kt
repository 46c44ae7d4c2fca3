/*
 * Shows the saved city list and lets the user pick one, add more, or switch into an edit mode.
 * initData loads the stored entries from SpManager into the adapter. A tap outside edit mode
 * either posts a CityCheckEvent and closes the screen, or, for an entry whose location is "0",
 * calls requestLocation(true); the result arrives in onLocated, which opens WeatherActivity. The
 * editMode flag is shared by the tap handler, the edit button and the toolbar home action. While
 * it is true, taps and the home button do nothing and the add button is disabled.
 */
package com.calsavik.sharkweather.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.ad.ClickThrottle
import com.calsavik.sharkweather.RxBus
import com.calsavik.sharkweather.activity.base.BaseActivity
import com.calsavik.sharkweather.adapter.CityManageAdapter
import com.calsavik.sharkweather.adapter.base.HeaderFooterRecyclerAdapter
import com.calsavik.sharkweather.event.CityCheckEvent
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.util.showToastRes
import kotlinx.android.synthetic.main.activity_city_manage.*

class CityManageActivity : BaseActivity(), View.OnClickListener {

    private var mDataList = mutableListOf<LocalCityWeatherData>()
    private var mAdapter: CityManageAdapter? = null
    // True while the list is in edit mode; only the edit button in onClick flips it.
    private var editMode = false

    private fun initData() {
        mDataList = SpManager.getLocalCityWeatherData()
        val layoutManager = LinearLayoutManager(this)
        commonList.layoutManager = layoutManager
        mAdapter = CityManageAdapter(this, mDataList)
        commonList.adapter = mAdapter
        mAdapter?.setItemClickListener(object :
                HeaderFooterRecyclerAdapter.ItemClickListener<LocalCityWeatherData> {
            override fun onItemClick(
                    position: Int,
                    data: LocalCityWeatherData
            ) {
                // Drops taps that ClickThrottle reports as too quick, so a double tap cannot post
                // two events or call finish twice.
                if (ClickThrottle.isFastClick()) {
                    return
                }
                // In edit mode neither branch runs, so taps on rows are ignored here.
                if (!editMode && data.location == "0") {
                    requestLocation(true)
                }else if(!editMode) {
                    RxBus.post(CityCheckEvent(data))
                    finish()
                }
            }

            override fun onItemLongClick(
                    position: Int,
                    data: LocalCityWeatherData
            ) {

            }
        })
        mAdapter?.setup()
    }

    private fun initView() {
        addBtn.setOnClickListener(this)
        editBtn.setOnClickListener(this)
    }

    // Closes the screen with the same slide animations this activity uses when it opens the next
    // screen.
    override fun onBackPressed() {
        finish()
        overridePendingTransition(
                R.anim.activity_right_in,
                R.anim.activity_left_out
        )
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.addBtn -> {
                //获取已经选取了的城市
                val selectedCityList = SpManager.getLocalCityWeatherData()
                // An entry counts toward the larger limit when its location field is non-null.
                val hasLocation = selectedCityList.any { it.location != null }
                //有定位城市
                if (hasLocation && selectedCityList.size >= 9)
                    showToastRes(R.string.maxCityCountPrompt)
                //无定位城市
                else if (!hasLocation && selectedCityList.size >= 8)
                    showToastRes(R.string.maxCityCountPrompt)
                else {
                    val intent = Intent(this, CityCheckActivity::class.java)
                    startActivity(intent)
                    overridePendingTransition(
                            R.anim.activity_right_in,
                            R.anim.activity_left_out
                    )
                }
            }
            R.id.editBtn -> {
                // Leaving edit mode restores the back icon and the add button. Entering it swaps
                // the icon, disables adding and tells the adapter to switch its rows.
                if (editMode) {
                    editMode = false
                    toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.btn_back)
                    addBtn.isEnabled = true
                    mAdapter?.setEditMode(false)
                    editBtn.setImageResource(R.drawable.btn_city_edit)
                } else {
                    editMode = true
                    toolbar.navigationIcon =
                            ContextCompat.getDrawable(this, R.drawable.icon_back)
                    addBtn.isEnabled = false
                    mAdapter?.setEditMode(true)
                    editBtn.setImageResource(R.drawable.btn_city_edit_finished)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_manage)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        initView()
        initData()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> {
                // While editing, the home button does not close the screen; super is still called
                // in both cases.
                if (!editMode) {
                    onBackPressed()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Reached after requestLocation(true) from a row tap; it opens the weather screen without
    // finishing this one.
    override fun onLocated(location: String) {
        val intent = Intent(this, WeatherActivity::class.java)
        startActivity(intent)
        overridePendingTransition(
                R.anim.activity_right_in,
                R.anim.activity_left_out
        )
    }

}
