/*
 * Dialog click handler with an empty onClick; every click is ignored.
 */
package com.calsavik.sharkweather.activity

import android.content.DialogInterface

object EmptyDialogClickListener3 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
