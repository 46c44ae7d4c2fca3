/*
 * Gives CommonRecyclerAdapter one fixed row layout and fills it for each station from
 * AirStationData, passing every field through DisplayUtils before it is shown.
 */
package com.calsavik.sharkweather.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.adapter.base.CommonRecyclerAdapter
import com.calsavik.sharkweather.data.AirStationData
import com.calsavik.sharkweather.util.DisplayUtils
import com.calsavik.sharkweather.widget.weather.showAirQuality

/**
 * The monitoring stations of the air quality page: name, quality on its level colour, and AQI.
 */
class AirStationAdapter(mContext: Context, mDatas: MutableList<AirStationData>) :
    CommonRecyclerAdapter<AirStationData>(mContext, mDatas) {

    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return FixedViewHolder(inflater!!.inflate(R.layout.item_air_station, parent, false))
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: AirStationData) {
        val itemView = viewHolder!!.itemView
        // Formatted once and reused: it is the shown number and, when it parses as an Int, the
        // input to the level colour.
        val aqi = DisplayUtils.formatAqi(data.aqi)
        itemView.findViewById<TextView>(R.id.stationName)?.text = DisplayUtils.formatName(data.name)
        itemView.findViewById<TextView>(R.id.aqiNumber)?.text = aqi
        val levelText = itemView.findViewById<TextView>(R.id.levelText)!!
        // The colouring comes first, and the quality word then sets the level text only when
        // formatText returns one.
        aqi?.toIntOrNull()?.let { levelText.showAirQuality(it) }
        DisplayUtils.formatText(data.quality)?.let { levelText.text = it }
    }
}
