/*
 * Builds and shows two CommonDialog variants: a privacy-consent dialog whose linked title opens
 * the policy page and whose buttons are wired to the cancel and agree listeners, and a
 * forced-update dialog that back and outside touches cannot dismiss. Both make the window
 * background transparent with a width matching the parent, and both return the dialog already
 * shown.
 */
package com.calsavik.sharkweather.ad

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.CheckBox
import android.widget.TextView
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.widget.CommonDialog

object DialogHelper {
    /**
     * 弹出隐私协议
     */
    fun showUserAgreement(context: Context?, enterClick: View.OnClickListener): Dialog {
        val dialog = CommonDialog(context)
        dialog.setCustomViewRes(R.layout.dialog_attendance_user_agreement)

        // Every view below comes from this custom view through null-safe calls, so a layout
        // missing an id just leaves that part unwired.
        val contentView = dialog.customView

        val mBottomAgree = contentView?.findViewById<TextView>(R.id.mBottomAgree)
        val mCbAgree = contentView?.findViewById<CheckBox>(R.id.mCbAgree)
        val mColorCode = "#00BE4A"
        val aboutTitle = "查看完整版《隐私协议》"
        val color = Color.parseColor(mColorCode)
        val ssb = SpannableStringBuilder(aboutTitle)
        val startIndex = aboutTitle.indexOf("《隐私协议》")
        // With a 5-character prefix and a 6-character title, the span covers indices 5 to 11,
        // which is the bracketed title up to the end of the text.
        val endIndex = startIndex + "《用户协议》".length
        ssb.setSpan(AgreementSpan(context, color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mBottomAgree?.text = ssb
        mBottomAgree?.highlightColor = Color.TRANSPARENT
        // LinkMovementMethod is what lets the ClickableSpan receive taps; the transparent
        // highlight hides the press colour.
        mBottomAgree?.movementMethod = LinkMovementMethod.getInstance()
        val cancelBtn = contentView?.findViewById<TextView>(R.id.tv_cancel)
        val enterBtn = contentView?.findViewById<TextView>(R.id.tv_enter)
        cancelBtn?.setOnClickListener(
            CancelClickListener(dialog, context)
        )
        enterBtn?.setOnClickListener(
            AgreeClickListener(mCbAgree, dialog, enterClick, enterBtn, context)
        )

        // Back still closes the dialog, but without the cancel listener, so the Activity is not
        // finished; only outside touches are ignored.
        dialog.setCancelable(true)
        // 在点击不是关闭的时候，则不予许关闭
        dialog.setCanceledOnTouchOutside(false)

        dialog.rootView?.setBackgroundResource(android.R.color.transparent)

        val alertWindow = dialog.getWindow()
        alertWindow?.setBackgroundDrawableResource(android.R.color.transparent)
        alertWindow?.setLayout(MATCH_PARENT, WRAP_CONTENT)

        dialog.show()
        return dialog
    }

    /**
     * 强制更新弹窗
     */
    fun showUpdateForceDialog(context: Context?, title: CharSequence, message: CharSequence,
                              ok: CharSequence, okListener: DialogInterface.OnClickListener): CommonDialog {
        val dialog = CommonDialog(context)
        dialog.setTitle(title)
        dialog.setMessage(message)
        dialog.setGoneCancel()
        dialog.setOkNoCancel(ok, okListener)

        val alertWindow = dialog.getWindow()
        alertWindow?.setBackgroundDrawableResource(android.R.color.transparent)
        alertWindow?.setLayout(MATCH_PARENT, WRAP_CONTENT)

        // Neither back nor an outside touch closes this dialog, which leaves the ok button as the
        // way out offered here.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        return dialog
    }

}
