/*
 * Copies the hour list into the mutable list CommonRecyclerAdapter keeps, and binds each HourData
 * into item_hour_weather as a label, an icon and a temperature.
 */
package com.calsavik.sharkweather.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.adapter.base.CommonRecyclerAdapter
import com.calsavik.sharkweather.data.HourData
import com.calsavik.sharkweather.util.DisplayUtils

/**
 * The hourly forecast row of IndexWeatherFragment: each cell shows the hour, its weather icon and temperature.
 */
class HourWeatherAdapter(mContext: Context, mDatas: List<HourData>) :
    CommonRecyclerAdapter<HourData>(mContext, mDatas.toMutableList()) {

    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return FixedViewHolder(inflater!!.inflate(R.layout.item_hour_weather, parent, false))
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: HourData) {
        // A null holder skips the bind.
        val itemView = viewHolder?.itemView ?: return
        itemView.findViewById<TextView>(R.id.hourName).text = DisplayUtils.formatText(data.name)
        // The drawable name is weather_ followed by the raw climate value, looked up through
        // getResId.
        itemView.findViewById<ImageView>(R.id.hourIcon).setImageResource(DisplayUtils.getResId(itemView.context, "weather_${data.climate}"))
        // temp is an Int, so 23 shows as 23° with no formatting step.
        itemView.findViewById<TextView>(R.id.hourTemp).text = "${data.temp}°"
    }
}
