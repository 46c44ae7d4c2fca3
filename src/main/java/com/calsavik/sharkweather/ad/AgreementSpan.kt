/*
 * Styles a clickable stretch of text in a given colour, with no underline or shadow, and on a tap
 * opens the privacy page in NewsWebActivity with sharing turned off.
 */
package com.calsavik.sharkweather.ad

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.activity.NewsWebActivity

class AgreementSpan(private val context: Context?, /**获取颜色对象*/
                    private val color: Int) : ClickableSpan() {

    override fun onClick(widget: View) {
//点击事件覆写
        if (widget is TextView) {
            // Stops the TextView from painting a press highlight behind the tapped span.
            widget.highlightColor = Color.TRANSPARENT
        }
        val bundle = Bundle()
        bundle.putString("url", "http://app.example/privacy")
        bundle.putBoolean("showShare", false)
        // The page opens only from an Activity context, since the slide transition is an Activity
        // call; with any other context the tap does nothing.
        if(context is Activity){
            val intent = Intent(context, NewsWebActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
//绘制状态
        super.updateDrawState(ds)
        ds.color = color
        ds.isUnderlineText = false//设置是否显示下划线
        ds.clearShadowLayer()
    }

}
