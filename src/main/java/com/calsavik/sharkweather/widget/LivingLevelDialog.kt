/*
 * Shows a card dialog with a text, a detail, an icon and a color theme chosen by a level number.
 * onCreate sets the layout and the window animation, and makes the button dismiss the dialog. The
 * show overload fills the views, and levels 1 to 4 pick their matching top background and button
 * drawables. Any other level falls back to the level 5 pair.
 */
package com.calsavik.sharkweather.widget

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calsavik.sharkweather.R

class LivingLevelDialog(context: Activity) : Dialog(context, R.style.commonDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_living_card)
        window!!.setWindowAnimations(R.style.dialogAnim)
        val button = findViewById<Button>(R.id.button)
        button.setOnClickListener {
            dismiss()
        }
    }

    fun show(text: String, detail: String, resId: Int, level: Int) {
        // The first show() triggers onCreate, which sets the content view. Without this order the
        // lookups below would find no views.
        this.show()
        val textStr = findViewById<TextView>(R.id.textStr)
        textStr.text = text
        val detailStr = findViewById<TextView>(R.id.detailStr)
        detailStr.text = detail
        val icon = findViewById<ImageView>(R.id.icon)
        icon.setImageResource(resId)
        // For example, level 3 uses bg_living_top_3 and btn_living_3, while level 0 or 7 takes the
        // else branch and uses the _5 pair.
        when (level) {
            1 -> {
                    val topBg = findViewById<RelativeLayout>(R.id.topBg)
                topBg.background = ContextCompat.getDrawable(context, R.drawable.bg_living_top_1)
                // Only the button's background changes here. The dismiss click set in onCreate is
                // kept.
                val button = findViewById<Button>(R.id.button)
                button.background = ContextCompat.getDrawable(context, R.drawable.btn_living_1)
            }
            2 -> {
                    val topBg = findViewById<RelativeLayout>(R.id.topBg)
                topBg.background = ContextCompat.getDrawable(context, R.drawable.bg_living_top_2)
                val button = findViewById<Button>(R.id.button)
                button.background = ContextCompat.getDrawable(context, R.drawable.btn_living_2)
            }
            3 -> {
                    val topBg = findViewById<RelativeLayout>(R.id.topBg)
                topBg.background = ContextCompat.getDrawable(context, R.drawable.bg_living_top_3)
                val button = findViewById<Button>(R.id.button)
                button.background = ContextCompat.getDrawable(context, R.drawable.btn_living_3)
            }
            4 -> {
                    val topBg = findViewById<RelativeLayout>(R.id.topBg)
                topBg.background = ContextCompat.getDrawable(context, R.drawable.bg_living_top_4)
                val button = findViewById<Button>(R.id.button)
                button.background = ContextCompat.getDrawable(context, R.drawable.btn_living_4)
            }
            else -> {
                    val topBg = findViewById<RelativeLayout>(R.id.topBg)
                topBg.background = ContextCompat.getDrawable(context, R.drawable.bg_living_top_5)
                val button = findViewById<Button>(R.id.button)
                button.background = ContextCompat.getDrawable(context, R.drawable.btn_living_5)
            }
        }

    }
}
