/*
 * A dialog that inflates one base layout and looks up its title, message, container and button
 * views once, in the constructor. Callers then reveal only the parts they fill in. Each setter
 * makes its view visible. The button setters also decide whether the button row shows, and wire a
 * click that passes a WHICH_ code to the caller's listener before cancelling. A separate dismiss
 * listener is stored here and runs after the platform dismiss.
 */
package com.calsavik.sharkweather.widget

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.ad.AppLog

/**
 * 通用对话框
 */
open class CommonDialog : AppCompatDialog {

    /**
     * 顶部状态栏View
     */
    private var mStatusBarInside: View? = null
    /**
     * 根部
     */
    private var mRootView: View? = null
    /**
     * 自定义布局
     */
    open val customView: View?
        get() = mCustomView
    /**
     * 根部
     */
    val rootView: View?
        get() = mRootView
    /**
     * 自定义布局
     */
    private var mCustomView: View? = null
    /**
     * 容器布局
     */
    private var mContainView: FrameLayout? = null
    /**
     * 标题
     */
    private var mTitle: TextView? = null
    /**
     * 提示文字
     */
    private var mMessage: TextView? = null
    /**
     * 按钮布局
     */
    private var mLlBtns: View? = null
    /**
     * 单独一个按钮（主题色填充，白字）
     */
    private var mDefaultBtn: TextView? = null
    /**
     * 取消按钮（灰字）
     */
    private var mCancelBtn: TextView? = null
    /**
     * 确定按钮（主题色字）
     */
    private var mOkBtn: TextView? = null
    /**
     * 关闭事件
     */
    private var mCustomDismissListener: OnDismissListener? = null
    /**
     * These codes are the second argument given to DialogInterface.OnClickListener.onClick by the
     * button clicks below. They are per-instance vals.
     */
    val WHICH_CANCEL = 1
    val WHICH_OK = 2
    val WHICH_DEFAULT = 3


    @JvmOverloads
    constructor(context: Context?, style: Int = R.style.CommonDialog) : super(
        context,
        style
    ) {
        // The view fields are found here, before any setter can run. The setters' !! rely on these
        // IDs existing in dialog_common_base.
        init()
    }

    /**
     * 初始化
     */
    private fun init() {
        setContentView(R.layout.dialog_common_base)
        mContainView = findViewById(R.id.view_container)
        mTitle = findViewById(R.id.title)
        mMessage = findViewById(R.id.message)
        mLlBtns = findViewById(R.id.ll_btns)
        mDefaultBtn = findViewById(R.id.default_btn)
        mCancelBtn = findViewById(R.id.cancel_btn)
        mOkBtn = findViewById(R.id.ok_btn)
        mRootView = findViewById(R.id.mRootView)
        mStatusBarInside = findViewById(R.id.status_bar_inside)
    }

    override fun setTitle(title: CharSequence?) {
        // A null or blank title returns early: the title view keeps its layout visibility and any
        // earlier text.
        if (title.isNullOrBlank()) return
        setVisible(mTitle as View, View.VISIBLE)
        mTitle?.setText(title)
    }

    /**
     * 设置提示文字
     *
     * @param message
     * @param isChangeSizeColor
     */
    fun setMessage(message: CharSequence?,isChangeSizeColor:Boolean = false) {

        // Same early return as setTitle: a blank message neither shows the view nor clears old
        // text.
        if (message.isNullOrBlank()) return
        setVisible(mMessage as View, View.VISIBLE)
        mMessage?.setText(message)
        // When true, the text switches to a fixed dark color at 18sp. Otherwise the layout's
        // styling stays.
        if(isChangeSizeColor){
            mMessage?.setTextColor(Color.parseColor("#2e2e39"))
            mMessage?.setTextSize(18f)
        }
    }

    /**
     * 设置自定义View
     *
     * @param view
     */
    open fun setCustomView(view: View) {
        setVisible(mContainView!!, View.VISIBLE)
        // Views are added, not replaced, so two calls stack both views in the container. Calling
        // this directly does not set mCustomView, so customView stays null.
        mContainView?.addView(view)
    }

    /**
     * 设置自定义布局
     *
     * @param resId
     */
    open fun setCustomViewRes(resId: Int) {
        // Inflated with the container as parent, for layout params, but not attached.
        // setCustomView attaches it, and customView then returns it.
        mCustomView = layoutInflater.inflate(resId, mContainView, false)
        setCustomView(mCustomView!!)
    }

    /**
     * 设置默认按钮（主题色填充，白字）
     *
     * @param btnText
     * @param listener
     */
    fun setDefaultBtn(btnText: CharSequence, listener: DialogInterface.OnClickListener) {
        mDefaultBtn!!.text = btnText
        setBtn(mDefaultBtn!!, listener)
    }

    /**
     * 设置取消按钮（灰字）
     *
     * @param btnText
     * @param listener
     */
    fun setCancelBtn(btnText: CharSequence, listener: DialogInterface.OnClickListener?) {
        mCancelBtn!!.text = btnText
        setBtn(mCancelBtn!!, listener)
    }

    /**
     * 设置确定按钮（主题色字）
     *
     * @param btnText
     * @param listener
     */
    fun setOkBtn(btnText: CharSequence, listener: DialogInterface.OnClickListener?) {
        mOkBtn!!.text = btnText
        setBtn(mOkBtn!!, listener)
    }


    /**
     * 设置关闭监听
     * @param listener
     */
    fun setOnCustomDismissListener(listener: OnDismissListener) {
        mCustomDismissListener = listener
    }

    /**
     * 设置按钮
     *
     * @param btn
     * @param listener
     */
    private fun setBtn(btn: View, listener: DialogInterface.OnClickListener?) {
        setVisible(btn, View.VISIBLE)
        // The default button sits outside the ok/cancel row. Choosing it hides that row, while
        // cancel or ok shows it, so calling setDefaultBtn after setOkBtn hides the ok/cancel row.
        if (btn == mDefaultBtn) {
            setVisible(mLlBtns!!, View.GONE)
        } else {
            setVisible(mLlBtns!!, View.VISIBLE)
        }
        btn.setOnClickListener {
            // Ok reports WHICH_OK (2), default reports WHICH_DEFAULT (3), and any other button
            // reports WHICH_CANCEL (1). The listener runs first, then the dialog is cancelled. A
            // throw from cancel is logged, not rethrown.
            listener?.onClick(this, if (btn == mOkBtn) WHICH_OK else if (btn == mDefaultBtn) WHICH_DEFAULT else WHICH_CANCEL)
            try {
                cancel()
            } catch (e: Throwable) {
                AppLog.error("CommonDialog Cancel error $e")
            }
        }
    }

    /**
     * 确定按钮，点击后不关闭对话框
     * @param btnText
     * @param listener
     */
    fun setOkNoCancel(btnText: CharSequence, listener: DialogInterface.OnClickListener?) {
        // Uses the same row visibility handling as setBtn, but the click only notifies the
        // listener and leaves the dialog open, so the caller must close it.
        mOkBtn!!.text = btnText
        setVisible(mOkBtn!!, View.VISIBLE)
        if (mOkBtn == mDefaultBtn) {
            setVisible(mLlBtns!!, View.GONE)
        } else {
            setVisible(mLlBtns!!, View.VISIBLE)
        }
        mOkBtn?.setOnClickListener {
            listener?.onClick(this, WHICH_OK)
        }

    }

    fun setGoneCancel() {
        // Hides only the cancel button. The row and the ok button keep their visibility.
        mCancelBtn?.visibility = View.GONE
    }


    /**
     * 设置View状态
     *
     * @param v
     * @param visibility
     */
    private fun setVisible(v: View, visibility: Int) = if (v.visibility != visibility) v.run {
        this.visibility = visibility
    } else {
        Unit
    }

    /**
     * 设置状态栏颜色
     * @param color
     */
    fun setStatusBarColor(color: Int) {
        // The inner status bar view is shown on every call, before and regardless of the version
        // check.
        mStatusBarInside?.visibility = View.VISIBLE
        //判断系统版本
        val sysVersion = Build.VERSION.SDK_INT
        if (sysVersion >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上
            val window = window
            // Inside run, Window is the innermost receiver, so setStatusBarColor below calls the
            // window's method rather than this one. Both flag changes are needed for that color to
            // take effect.
            window?.run {
                //防止系统栏被隐藏
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                //设置状态栏颜色
                setStatusBarColor(color)
            }

        } else if (sysVersion >= Build.VERSION_CODES.KITKAT) {
            //4.4以上设置统一颜色
            mStatusBarInside?.setBackgroundColor(color);
        }
    }

    override fun dismiss() {
        // This runs on every dismiss() call, including the cancel() from button clicks, since
        // Dialog.cancel calls dismiss.
        super.dismiss()
        mCustomDismissListener?.onDismiss(this)
    }


}
