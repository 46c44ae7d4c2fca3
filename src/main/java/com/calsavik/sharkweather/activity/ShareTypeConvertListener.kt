/*
 * Sets up the share prompt dialog's view. The prompt text depends on shareType, and the close and
 * confirm buttons get their listeners. The confirm listener is given this object and reads its
 * activity and shareType to decide where to share.
 */
package com.calsavik.sharkweather.activity

import android.view.View
import android.widget.TextView
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import com.calsavik.sharkweather.R

internal class ShareTypeConvertListener(val activity: ShowVideoActivity, val shareType: Int) : ViewConvertListener() {
//        按分享类型设置提示文字，并绑定关闭和确认按钮
        override fun convertView(holder: ViewHolder?, dialog: BaseNiceDialog?) {
            val view = holder?.convertView
            // A null holder or view leaves null here, and the cast to TextView then throws, so a
            // view must be present.
            val textView = (if (holder != null && view != null) {
                 view.findViewById<View>(R.id.text)
            } else {
                null
            }) as TextView
            // A shareType outside 0 to 2 leaves the layout's text unchanged.
            when(shareType){
                0->{
                    textView.text="请跳转至微信分享视频"
                }
                1->{
                    textView.text="请跳转至微信分享视频"
                }
                2->{
                    textView.text="请跳转至QQ分享视频"
                }
            }

            holder?.setOnClickListener(R.id.iv_close, ShowVideoActivityDismissListener(dialog))
            holder?.setOnClickListener(R.id.btn_sure, ShareChoiceClickListener(this, dialog))
        }
    }
