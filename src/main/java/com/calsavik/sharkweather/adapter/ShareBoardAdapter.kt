/*
 * Shows share targets, one row per ShareBoardBean, each with an icon and a label. onCreate
 * inflates item_share for every row, and onBind copies the bean's drawable resource and text into
 * that row's two views, found by id.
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
import com.calsavik.sharkweather.widget.ShareBoardBean

class ShareBoardAdapter(
    mContext: Context, mDatas: MutableList<ShareBoardBean>
) : CommonRecyclerAdapter<ShareBoardBean>(
    mContext, mDatas
) {
    override fun onCreate(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false so the parent's layout params apply while the RecyclerView adds
        // the view itself; inflater must be non-null or the !! throws.
        val view: View = inflater!!.inflate(
            R.layout.item_share,
            parent, false
        )
        return ViewHolder(view)
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder?, realPosition: Int, data: ShareBoardBean) {
        // Safe calls mean a null holder or a missing view id skips that field without error.
        viewHolder?.itemView
            ?.findViewById<ImageView>(R.id.shareToIcon)
            ?.setImageResource(data.getDrawableResId())
        viewHolder?.itemView
            ?.findViewById<TextView>(R.id.shareToText)
            ?.setText(data.getText())
    }

    /**
     * Adds no fields; onBind looks the views up by id on each bind.
     */
    inner class ViewHolder(view: View) : CommonRecyclerAdapter.FixedViewHolder(view)
}
