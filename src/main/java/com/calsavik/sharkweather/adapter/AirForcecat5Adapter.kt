/*
 * Shows up to five daily air-quality forecast rows, each with a date line and an AQI number with a
 * coloured level badge. It relies on CommonRecyclerAdapter for the data list, the inflater and the
 * view-holder plumbing. The base class calls onCreate to inflate a row and onBind to fill it with
 * one AirDailyData entry. Each row's views are looked up again on every bind, and nothing is
 * shared between rows beyond the context.
 */
package com.calsavik.sharkweather.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.adapter.base.CommonRecyclerAdapter
import com.calsavik.sharkweather.data.AirDailyData
import com.calsavik.sharkweather.util.DisplayUtils
import java.text.SimpleDateFormat

/**
 * 空气质量页面 预测列表 Adapter
 *
 */

class AirForcecat5Adapter(private var mContext: Context, mDatas: MutableList<AirDailyData>) :
    CommonRecyclerAdapter<AirDailyData>(mContext, mDatas) {

    /**
     * Caps the visible rows at five while keeping shorter lists intact: eight entries show five
     * rows, three entries show three.
     */
    override fun getItemCount(): Int {
        return if (datas.size <= 5) {
            datas.size
        } else {
            5
        }
    }

    override
    fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(inflater!!.inflate(R.layout.item_air_forecast, parent, false))
    }

    override
    fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: AirDailyData) {
        val day = data.date

        var date: String
        // The checks run in order and the first match wins; a day that matches none falls back to
        // DisplayUtils.formatDate.
        date = when {
            DisplayUtils.isYesterday(this, day) -> {
                mContext.getString(R.string.yesterday);
            }
            DisplayUtils.isToday(this, day) -> {
                mContext.getString(R.string.today)
            }
            DisplayUtils.isTomorrow(this, day) -> {
                mContext.getString(R.string.tomorrow)
            }
            else -> DisplayUtils.formatDate(day)
        }
        // The day string must follow the yyyy-MM-dd pattern for parse to succeed. The row then
        // shows it as month and day, followed by the relative label in parentheses.
        val inputFormat = SimpleDateFormat("yyyy-MM-dd")
        val shownFormat = SimpleDateFormat("MM月dd日")

        val parsedDate =  inputFormat.parse(day)
        viewHolder?.itemView?.findViewById<TextView>(R.id.dateText)?.setText(shownFormat.format(parsedDate.time)+"(" +date+")")

        var aqi = DisplayUtils.formatAqi(data.aqi)
        // A null AQI clears the level label. The number view still receives the null value.
        if (aqi!= null) {
            try {
                val aqiValue = aqi!!.toInt()
                // Thresholds are tested from highest to lowest, so each value lands in the first
                // band it reaches. For example, 160 gives level 4, 300 or more gives level 6, and
                // anything below 50 gives level 1.
                when {
                    aqiValue >= 300 -> {
                        viewHolder?.itemView?.findViewById<TextView>(R.id.levelText)?.setText(mContext.getString(R.string.air_quality_6))
                        viewHolder?.itemView?.findViewById<TextView>(R.id.levelText)?.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_airquality_6))
                    }
                    aqiValue >= 200 -> {
                        viewHolder?.itemView?.findViewById<TextView>(R.id.levelText)?.setText(mContext.getString(R.string.air_quality_5))
                        viewHolder?.itemView?.findViewById<TextView>(R.id.levelText)?.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_airquality_5))
                    }
                    aqiValue >= 150 -> {
                        viewHolder?.itemView?.findViewById<TextView>(R.id.levelText)?.setText(mContext.getString(R.string.air_quality_4))
                        viewHolder?.itemView?.findViewById<TextView>(R.id.levelText)?.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_airquality_4))
                    }
                    aqiValue >= 100 -> {
                        viewHolder?.itemView?.findViewById<TextView>(R.id.levelText)?.setText(mContext.getString(R.string.air_quality_3))
                        viewHolder?.itemView?.findViewById<TextView>(R.id.levelText)?.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_airquality_3))
                    }
                    aqiValue >= 50 -> {
                        viewHolder?.itemView?.findViewById<TextView>(R.id.levelText)?.setText(mContext.getString(R.string.air_quality_2))
                        viewHolder?.itemView?.findViewById<TextView>(R.id.levelText)?.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_airquality_2))
                    }
                    else -> {
                        viewHolder?.itemView?.findViewById<TextView>(R.id.levelText)?.setText(mContext.getString(R.string.air_quality_1))
                        viewHolder?.itemView?.findViewById<TextView>(R.id.levelText)?.setBackground(ContextCompat.getDrawable(mContext,R.drawable.bg_airquality_1))
                    }
                }
            } catch (e: NumberFormatException) {
            }

        } else {
            viewHolder?.itemView?.findViewById<TextView>(R.id.levelText)?.setText("")
            viewHolder?.itemView?.findViewById<TextView>(R.id.levelText)?.setBackground(null)
        }

        viewHolder?.itemView?.findViewById<TextView>(R.id.aqiNumber)?.setText(aqi)
    }

    /**
     * Adds nothing to FixedViewHolder, because onBind finds the views through itemView each time.
     */
    inner class ViewHolder(view: View) :
        CommonRecyclerAdapter.FixedViewHolder(view)
}
