/*
 * Declines the privacy dialog: it dismisses the dialog and, when the context is an Activity,
 * finishes that screen too; other contexts only lose the dialog.
 */
package com.calsavik.sharkweather.ad

import android.app.Activity
import android.content.Context
import android.view.View
import com.calsavik.sharkweather.widget.CommonDialog

internal class CancelClickListener(private val dialog: CommonDialog,
                                   private val context: Context?) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        if(context is Activity){
            context.finish()
        }
    }
}
