/*
 * A modal dialog with an optional message and one button, whose click is passed with the dialog to
 * a callback set through setBtnClickCallback, so the caller decides whether to dismiss it.
 */
package com.calsavik.sharkweather.widget

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.calsavik.sharkweather.R

/**
 * cancelAble defaults to false, so back presses and outside touches do not close the dialog unless
 * asked.
 */
class OperateDialog(context: Activity, private val cancelAble: Boolean = false, private val msgStr: String? = null) : Dialog(context, R.style.commonDialog) {
    private var callback:BtnClickCallback? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_operate)
        window!!.setWindowAnimations(R.style.dialogAnim)
        setCancelAble(cancelAble)
        msgStr?.let {
            setMessageText(it)
        }
        findViewById<Button>(R.id.button).setOnClickListener {
            // With no callback set, a click does nothing and the dialog stays open.
            callback?.onBtnClick(this)
        }
    }

    fun setBtnClickCallback(callback:BtnClickCallback){
        this.callback = callback
    }

    /**
     * Call only after show(), since the layout is set in onCreate.
     */
    public fun setBtnText(text:String){
        findViewById<Button>(R.id.button).text = text
    }



    fun setMessageText(text:String) {
        findViewById<TextView>(R.id.message).text = text
    }

    fun setCancelAble(cancelable:Boolean) {
        setCancelable(cancelable)
    }

    interface BtnClickCallback{
        fun onBtnClick(dialog: Dialog)
    }
}
