/*
 * Lists city search results and colours the typed keyword inside each displayed name. onBind wraps
 * every occurrence of the keyword in a font tag, then renders the result as HTML into the row's
 * text view. The HTML call is chosen by Android API level.
 */
package com.calsavik.sharkweather.adapter

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.adapter.base.CommonRecyclerAdapter
import com.calsavik.sharkweather.data.CitySearchData

class CitySearchAdapter(mContext: Context, mDatas: MutableList<CitySearchData>) : CommonRecyclerAdapter<CitySearchData>(mContext, mDatas) {

    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(inflater!!.inflate(R.layout.item_city_linear, parent, false))
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: CitySearchData) {
        // Highlight the matched keyword inside the displayed name
        val fontColor = "'#2b90ff'"
        // String.replace substitutes every occurrence, not just the first. So if the keyword
        // appears twice in the name, both appearances are coloured.
        var info = data.showName.replace(data.keyWord, "<font color=$fontColor>" + data.keyWord + "</font>")

        // From API 24, fromHtml takes a mode flag, and compact mode is used here. Older devices
        // use the single-argument overload.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            viewHolder?.itemView?.findViewById<TextView>(R.id.text)?.setText(Html.fromHtml(info,Html.FROM_HTML_MODE_COMPACT))
        }else{
            viewHolder?.itemView?.findViewById<TextView>(R.id.text)?.setText(Html.fromHtml(info))
        }
    }




    inner class ViewHolder(view: View) : CommonRecyclerAdapter.FixedViewHolder(view)
}
