/*
 * A dialog click listener held as a single object, so any dialog can pass it for any of its
 * buttons.
 */
package com.calsavik.sharkweather.activity

import android.content.DialogInterface
import com.calsavik.sharkweather.manager.SpManager

object HideCommentClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Any button only marks comment data as not needing to show.
        SpManager.setCommentDataDoNotNeedShow();
    }
}
