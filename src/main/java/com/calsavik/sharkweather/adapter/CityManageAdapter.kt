/*
 * The locate row and edit mode both work by changing shared state and then redrawing the whole
 * list with notifyDataSetChanged. setup() has to be called after construction for the locate row
 * to appear. It must be called again after any change that can remove the located city.
 */
package com.calsavik.sharkweather.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.adapter.base.CommonRecyclerAdapter
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.util.DisplayUtils

/**
 * The saved cities of the city manager, each with its current weather. setup() puts a locate row
 * (location "0", never saved) first while no located city is saved; tapping it starts locating. In
 * edit mode every saved row shows a delete button, which removes the city through SpManager.
 */
class CityManageAdapter(private val mContext: Context, mDatas: MutableList<LocalCityWeatherData>) :
    CommonRecyclerAdapter<LocalCityWeatherData>(mContext, mDatas) {

    private var editMode = false

    fun setup() {
        // The locate row has a location too, so a second call adds nothing; for example [Beijing,
        // Shanghai] becomes [locate, Beijing, Shanghai].
        if (datas.none { it.location != null }) datas.add(0, LocalCityWeatherData(location = "0"))
        notifyDataSetChanged()
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        // Every row's delete button depends on this flag, which is why the whole list is redrawn.
        notifyDataSetChanged()
    }

    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return FixedViewHolder(inflater!!.inflate(R.layout.item_city_manage, parent, false))
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: LocalCityWeatherData) {
        val itemView = viewHolder!!.itemView
        val locateRow = data.location == "0"
        itemView.findViewById<TextView>(R.id.cityName)?.text =
            if (locateRow) mContext.getString(R.string.click_to_locate) else DisplayUtils.formatCityName(data.city)
        // Also visible on the locate row, whose location is "0".
        itemView.findViewById<ImageView>(R.id.locationIcon)?.visibility = if (data.location != null) View.VISIBLE else View.GONE
        itemView.findViewById<TextView>(R.id.temperature)?.text =
            data.now?.let { DisplayUtils.formatClimate(it.climate) + " " + DisplayUtils.formatTemp(it.temp) + "°" }
        itemView.findViewById<ImageView>(R.id.weatherIcon)
            ?.setImageResource(DisplayUtils.getResId(mContext, "weather_" + DisplayUtils.formatText(data.now?.daycode)))
        val deleteBtn = itemView.findViewById<View>(R.id.deleteBtn)!!
        deleteBtn.visibility = if (editMode && !locateRow) View.VISIBLE else View.GONE
        deleteBtn.setOnClickListener {
            SpManager.deleteLocalCityData(data)
            removeItem(data)
            // Removing the located city leaves no row with a location, so setup puts the locate
            // row back in front.
            if (data.location != null) setup()
        }
    }
}
