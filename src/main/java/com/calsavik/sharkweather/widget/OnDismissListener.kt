/*
 * A callback interface whose single method receives the dismissed dialog.
 */
package com.calsavik.sharkweather.widget

import android.content.DialogInterface

interface OnDismissListener {
   fun onDismiss(dialog: DialogInterface)
}
