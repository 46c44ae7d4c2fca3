/*
 * Handles the share dialog's confirm button: the owning listener's shareType picks the target (0
 * and 1 both open WeChat, 2 opens QQ). Then the dialog is dismissed and the activity finished.
 */
package com.calsavik.sharkweather.activity

import android.view.View
import com.othershe.nicedialog.BaseNiceDialog

internal class ShareChoiceClickListener(val listener: ShareTypeConvertListener, val dialog: BaseNiceDialog?) : View.OnClickListener{
        override fun onClick(v: View?) {
            when(listener.shareType){
                0->{
                    ShowVideoActivity.shareToWechat(listener.activity)
                }
                1->{
                    ShowVideoActivity.shareToWechat(listener.activity)
                }
                2->{
                    ShowVideoActivity.shareToQQ(listener.activity)
                }
            }
            if (dialog != null) dialog.dismiss()
            // Finishing happens even when shareType matches none of the branches.
            listener.activity.finish()
        }
    }
