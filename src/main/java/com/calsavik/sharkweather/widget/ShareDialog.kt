/*
 * Shows a bottom-anchored, screen-wide dialog with three share targets in a single three-column
 * grid. onCreate builds one ShareBoardBean per icon by pairing drawableResIds with textIds by
 * index, then passes the list to ShareBoardAdapter. A tap is routed by position to a SHARE_MEDIA
 * channel and to UmengManager.doShare with the bitmap and file from shareBean. The dialog then
 * dismisses itself.
 */
package com.calsavik.sharkweather.widget

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.umeng.socialize.bean.SHARE_MEDIA
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.adapter.ShareBoardAdapter
import com.calsavik.sharkweather.adapter.base.HeaderFooterRecyclerAdapter
import com.calsavik.sharkweather.manager.UmengManager
import com.calsavik.sharkweather.util.DisplayUtils

class ShareDialog(val context: AppCompatActivity, val shareBean: ShareBean) :
    Dialog(context, R.style.commonDialog) {

    private var mShareBoardAdapter: ShareBoardAdapter? = null
    private var mDatas: MutableList<ShareBoardBean> = ArrayList()
    /**
     * Icons and labels are matched by index, so the two arrays must stay the same length. Their
     * order also sets which position the click handler maps to each channel.
     */
    private val drawableResIds = intArrayOf(
        R.drawable.icon_share_wx_circle,
        R.drawable.icon_share_wx,
        R.drawable.icon_share_qq
    )
    private val textIds = arrayOf(
        R.string.friendCircle,
        R.string.weChatFriend,
        R.string.qq
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share)
        window.setWindowAnimations(R.style.dialogAnim)
        window.setGravity(Gravity.BOTTOM)
        // The attributes are read, given the screen width, and assigned back, so the window
        // applies the new width.
        val lp = window.attributes
        lp.width = DisplayUtils.getScreenWidth(context)
        window.attributes = lp

        // This appends to mDatas, which starts empty, so one run of onCreate yields three items.
        drawableResIds.forEachIndexed { index, drawableResId ->
            mDatas.add(
                ShareBoardBean(
                    drawableResId,
                    context.resources.getString(textIds[index])
                )
            )
        }

        // Three items in three columns fill one row. Vertical scrolling is turned off so the grid
        // stays fixed inside the dialog.
        val layoutManager = object : GridLayoutManager(context, 3) {
            // 禁止纵向滚动
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.shareList).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.shareList).addItemDecoration(
            DefaultItemDecoration(
                DisplayUtils.dp2px(
                    context,
                    10
                )
            )
        )
        mShareBoardAdapter = ShareBoardAdapter(context, mDatas)
        findViewById<RecyclerView>(R.id.shareList).adapter = mShareBoardAdapter
        mShareBoardAdapter?.setItemClickListener(object :
            HeaderFooterRecyclerAdapter.ItemClickListener<ShareBoardBean> {
            override fun onItemClick(position: Int, data: ShareBoardBean) {
                // Positions 0, 1 and 2 map to WEIXIN_CIRCLE, WEIXIN and QQ, in the same order as
                // drawableResIds. Any other position does nothing.
                when (position) {
                    0 -> {
                        UmengManager.doShare(
                            context, SHARE_MEDIA.WEIXIN_CIRCLE,
                            shareBean.bitmap,
                            shareBean.file
                        )
                        // The dialog closes once the image has been passed to UmengManager.
                        dismiss()
                    }
                    1 -> {
                        UmengManager.doShare(
                            context,
                            SHARE_MEDIA.WEIXIN,
                            shareBean.bitmap,
                            shareBean.file
                        )
                        dismiss()
                    }
                    2 -> {
                        UmengManager.doShare(
                            context,
                            SHARE_MEDIA.QQ,
                            shareBean.bitmap,
                            shareBean.file
                        )
                        dismiss()
                    }
                }
            }

            // Long presses are ignored.
            override fun onItemLongClick(position: Int, data: ShareBoardBean) {

            }
        })
    }
}
