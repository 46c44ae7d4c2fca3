/*
 * Confirms the privacy dialog: when the agreement box is ticked, it closes the dialog, stores
 * acceptance and passes the tap on to the caller's listener.
 */
package com.calsavik.sharkweather.ad

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.widget.CommonDialog

internal class AgreeClickListener(private val mCbAgree: CheckBox?,
                                  private val dialog: CommonDialog,
                                  private val listener: View.OnClickListener,
                                  private val enterBtn: TextView,
                                  private val context: Context?) : View.OnClickListener {
    override fun onClick(v: View) {
        // A null checkbox counts as ticked; an unticked box keeps the dialog open and shows a
        // toast.
        if (mCbAgree?.isChecked ?: true) {
            dialog.dismiss()
            SpManager.setUserAgreement(true)
            // This runs after the save, so the caller's listener already sees acceptance stored.
            listener.onClick(enterBtn)
        } else {
            Toast.makeText(context, "请先同意协议", Toast.LENGTH_SHORT).show()
        }
    }

}
