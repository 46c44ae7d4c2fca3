/*
 * Fills one item_city_grid cell per CityData using only the city name formatted by DisplayUtils;
 * citycode is not read here.
 */
package com.calsavik.sharkweather.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.adapter.base.CommonRecyclerAdapter
import com.calsavik.sharkweather.data.CityData
import com.calsavik.sharkweather.util.DisplayUtils

/**
 * The hot-city grid of the city picker: one city name per cell.
 */
class CityGridAdapter(mContext: Context, mDatas: MutableList<CityData>) : CommonRecyclerAdapter<CityData>(mContext, mDatas) {

    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return FixedViewHolder(inflater!!.inflate(R.layout.item_city_grid, parent, false))
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: CityData) {
        // Every step is null-safe, so a missing holder or text view leaves the cell unbound
        // instead of throwing.
        viewHolder?.itemView?.findViewById<TextView>(R.id.text)?.text = DisplayUtils.formatCityName(data.cityname)
    }
}
