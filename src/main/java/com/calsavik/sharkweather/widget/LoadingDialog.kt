/*
 * A one-button modal dialog that shows a spinner, an icon and a message, and switches between
 * numbered states. Callers supply texts with setMessageText and setButtonText, then call show(),
 * which always starts in state 1. Later calls to setLoadingState switch the views to states 2 to
 * 5. States 3, 4 and 5 hide the button and dismiss the dialog one second later. In states 1 and 2
 * the button stays, and a tap passes the dialog and the stored state to the registered callback.
 */
package com.calsavik.sharkweather.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.calsavik.sharkweather.R

/**
 * cancelAble is passed to setCancelable in onCreate, so with the default false the back key or an
 * outside touch does not close the dialog.
 */
class LoadingDialog(context: Activity, private val cancelAble: Boolean = false) : Dialog(context,R.style.commonDialog) {

    /**
     * The state argument tells the owner which state the dialog was in when the button was tapped,
     * for example 1 while loading or 2 after a failure that keeps the button.
     */
    interface BtnClickCallback{
        fun onButtonClick(dialog: Dialog, state:Int)
    }

    private var callback:BtnClickCallback? = null
    /**
     * Holds the last value given to setLoadingState and starts at 1.
     */
    private var state = 1

    /**
     * These texts stay null until the setters run, and a null text shows as empty in the TextView
     * or Button.
     */
    private var loadingButtonText:String? = null
    private var loadFailButtonText:String? = null
    private var loadingText:String? = null
    private var loadFailText:String? = null
    private var loadSuccessText:String? = null
    private var notNetWork:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        window!!.setWindowAnimations(R.style.dialogAnim)
        setCancelable(cancelAble)
        // The listener reads state when the tap happens, so it reports the latest setLoadingState
        // value rather than the value at registration.
        findViewById<Button>(R.id.button).setOnClickListener {
            callback?.onButtonClick(this,state)
        }
    }

    /**
     * Replaces any earlier callback, and while none is set a tap does nothing.
     */
    fun setBtnClickCallback(callback:BtnClickCallback){
        this.callback = callback
    }

    fun setButtonText(loadingButtonText:String,loadFailButtonText:String){
        this.loadingButtonText =loadingButtonText
        this.loadFailButtonText =loadFailButtonText
    }

    // States: 1 loading, 2 load failed (button stays), 3 load succeeded,
    // 4 load failed (auto dismiss), 5 no network (auto dismiss)
    fun setLoadingState(state:Int){
        // The state is stored before the when, so a value outside 1 to 5 is still recorded and
        // reported on a tap, even though no view changes.
        this.state = state
        when(state){
            // State 1 restores the button, the divider and the background that states 3 to 5 hide
            // or replace.
            1->{
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.icon).visibility = View.GONE
                findViewById<Button>(R.id.button).visibility = View.VISIBLE
                findViewById<View>(R.id.divider).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.contentBox).background = ContextCompat.getDrawable(context, R.drawable.bg_dialog)
                findViewById<Button>(R.id.button).setTextColor(Color.parseColor("#000000"))
                findViewById<TextView>(R.id.message).text = loadingText
                findViewById<Button>(R.id.button).text = loadingButtonText
            }
            // State 2 leaves the button, the divider and the background as the previous state set
            // them, and only recolours the button and swaps the texts.
            2->{
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<ImageView>(R.id.icon).visibility = View.GONE
                findViewById<Button>(R.id.button).setTextColor(Color.parseColor("#2f69ff"))
                findViewById<TextView>(R.id.message).text = loadFailText
                findViewById<Button>(R.id.button).text = loadFailButtonText
            }
            3->{
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<ImageView>(R.id.icon).visibility = View.VISIBLE
                findViewById<Button>(R.id.button).visibility = View.GONE
                findViewById<View>(R.id.divider).visibility = View.GONE
                findViewById<LinearLayout>(R.id.contentBox).background = ContextCompat.getDrawable(context, R.drawable.dialog_commen_bg)
                findViewById<TextView>(R.id.message).text = loadSuccessText
                // dismiss runs on the current thread's looper after 1000 ms, which keeps the
                // success text visible for one second.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        dismiss()
                    }
                }, 1000)
            }
            // State 4 uses the same layout as state 3 but shows no icon and shows the failure
            // text.
            4->{
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<ImageView>(R.id.icon).visibility = View.GONE
                findViewById<Button>(R.id.button).visibility = View.GONE
                findViewById<View>(R.id.divider).visibility = View.GONE
                findViewById<TextView>(R.id.message).text = loadFailText
                findViewById<LinearLayout>(R.id.contentBox).background = ContextCompat.getDrawable(context, R.drawable.dialog_commen_bg)
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        dismiss()
                    }
                }, 1000)
            }
            // State 5 matches state 4 except that it shows the no-network text.
            5->{
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<ImageView>(R.id.icon).visibility = View.GONE
                findViewById<Button>(R.id.button).visibility = View.GONE
                findViewById<View>(R.id.divider).visibility = View.GONE
                findViewById<TextView>(R.id.message).text = notNetWork
                findViewById<LinearLayout>(R.id.contentBox).background = ContextCompat.getDrawable(context, R.drawable.dialog_commen_bg)
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        dismiss()
                    }
                }, 1000)
            }
        }
    }

    /**
     * The texts are only stored here and appear at the next setLoadingState call.
     */
    fun setMessageText(loadingText:String,loadFailText:String,loadSuccessText:String,notNetWork:String){
        this.loadingText = loadingText
        this.loadFailText = loadFailText
        this.loadSuccessText = loadSuccessText
        this.notNetWork = notNetWork
    }

    /**
     * super.show() runs first so that onCreate has set the content view before setLoadingState
     * looks up its views.
     */
    override fun show() {
        super.show()
        setLoadingState(1)
    }
}
