/*
 * Copies the given list so CommonRecyclerAdapter owns a mutable one, then binds each living index
 * into an item_living_level cell; details is not shown here.
 */
package com.calsavik.sharkweather.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.adapter.base.CommonRecyclerAdapter
import com.calsavik.sharkweather.data.LivingLevelData
import com.calsavik.sharkweather.util.DisplayUtils

/**
 * The living index grid: each cell shows an index's title and its verdict.
 */
class LivingLevelAdapter(mContext: Context, mDatas: List<LivingLevelData>) :
    CommonRecyclerAdapter<LivingLevelData>(mContext, mDatas.toMutableList()) {

    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return FixedViewHolder(inflater!!.inflate(R.layout.item_living_level, parent, false))
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: LivingLevelData) {
        viewHolder?.itemView?.findViewById<TextView>(R.id.livingTitle)?.text = DisplayUtils.formatText(data.title)
        // text is non-null in LivingLevelData, so it is shown as it comes, while the nullable
        // title goes through formatText.
        viewHolder?.itemView?.findViewById<TextView>(R.id.livingText)?.text = data.text
    }
}
