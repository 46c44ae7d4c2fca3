/*
 * Shows a prompt asking the user to share a video in another app, and its button opens that app.
 * The type extra picks both the prompt and the target: 0 and 1 target the com.tencent.mm package,
 * and 2 targets com.tencent.mobileqq. When the target package is not installed, a toast is shown
 * instead.
 */
package com.calsavik.sharkweather.activity

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.manager.AppUtil

class ToShareActivity : Activity() {
    /**
     * Read in onCreate, or -1 when absent. Any value other than 0, 1 or 2 leaves the layout's text
     * unchanged and makes the button do nothing.
     */
    var type = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_to_share)
        type = intent.getIntExtra("type", -1)
        when (type) {
            0 -> findViewById<TextView>(R.id.text).text = "请跳转至微信分享视频"
            // Types 0 and 1 share this text and, below, the same launch code.
            1 -> findViewById<TextView>(R.id.text).text = "请跳转至微信分享视频"
            2 -> findViewById<TextView>(R.id.text).text = "请跳转至QQ分享视频"
        }
        findViewById<ImageView>(R.id.close).setOnClickListener {
            // Close only finishes this screen and returns no result.
            finish()
        }
        findViewById<TextView>(R.id.toshare).setOnClickListener {
            when (type) {
                0 -> {
                    if (AppUtil.isPackageInstalled("com.tencent.mm")) {
                        // Opens the app's launcher activity by explicit component.
                        // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the
                        // application context, not through this activity.
                        var intent = Intent()
                        var cmp =
                            ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                        intent.action = "android.intent.action.MAIN"
                        intent.addCategory("android.intent.category.LAUNCHER")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.component = cmp
                        SharkApp.instance.startActivity(intent)
                    } else {
                        Toast.makeText(SharkApp.instance, "微信未安装", Toast.LENGTH_SHORT).show()
                    }
                }
                1 -> {
                    if (AppUtil.isPackageInstalled("com.tencent.mm")) {
                        var intent = Intent()
                        var cmp =
                            ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                        intent.action = "android.intent.action.MAIN"
                        intent.addCategory("android.intent.category.LAUNCHER")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.component = cmp
                        SharkApp.instance.startActivity(intent)
                    } else {
                        Toast.makeText(SharkApp.instance, "微信未安装", Toast.LENGTH_SHORT).show()
                    }
                }
                2 -> {
                    if (AppUtil.isPackageInstalled("com.tencent.mobileqq")) {
                        // Here the launch intent comes from the package manager instead of being
                        // built by component.
                        val launchIntentForPackage = SharkApp.instance.packageManager
                            .getLaunchIntentForPackage("com.tencent.mobileqq")
                        SharkApp.instance.startActivity(launchIntentForPackage)
                    } else {
                        Toast.makeText(SharkApp.instance, "QQ未安装", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

    }
}
