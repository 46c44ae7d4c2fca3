/*
 * Checks whether the app may post notifications and, if it may not, asks the user in a dialog to
 * open the system notification settings. openNotificationSetting ties these together:
 * isNotificationEnabled decides, showSettingDialog prompts, and gotoSet builds a settings intent
 * suited to the API level. The listener passed to openNotificationSetting runs only when
 * notifications are already enabled.
 */
package com.calsavik.sharkweather.push.util

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import com.calsavik.sharkweather.ad.PageHelper

object NotificationUtil {

    private var mOnNextLitener: OnNextLitener? = null

    /**
     * API 26+ passes the package under the platform's app-package extra, and API 21–25 uses the
     * "app_package" and "app_uid" extras. Older versions fall back to the app details page.
     * NEW_TASK lets a non-activity context start the screen.
     */
    private fun gotoSet(context: Context) {
        val intent = Intent()
        if (Build.VERSION.SDK_INT >= 26) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
        } else if (Build.VERSION.SDK_INT >= 21) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", context.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
        } else {
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", context.packageName, null)
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * When notifications are off, the listener is not called, even if the user then enables them
     * from the dialog.
     */
    fun openNotificationSetting(context: Context, mOnNextLitener: OnNextLitener?) {
        if (!isNotificationEnabled(context)) {
            showSettingDialog(context)
        } else {
            mOnNextLitener?.onNext()
        }
    }

    @SuppressLint("NewApi")
    fun isNotificationEnabled(context: Context): Boolean {
        // From API 19 the compat manager answers directly, so the reflection branch runs only on
        // older releases.
        if (Build.VERSION.SDK_INT >= 19) {
            val manager = NotificationManagerCompat.from(context)
            return manager.areNotificationsEnabled()
        } else {
            val mAppOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val appInfo = context.applicationInfo
            val pkg = context.applicationContext.packageName
            val uid = appInfo.uid
            try {
                // Query the hidden checkOpNoThrow API for the post-notification op via reflection
                val appOpsClass: Class<*>? = Class.forName(AppOpsManager::class.java.getName())
                val checkOpNoThrowMethod = appOpsClass!!.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String::class.java)
                val opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION")
                val value: Int = opPostNotificationValue.get(Integer.TYPE) as Int
                // checkOpNoThrow returns an AppOpsManager mode, and only 0 (MODE_ALLOWED) counts
                // as enabled. Any reflection failure is printed and also reports notifications as
                // disabled.
                val result = checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg)
                return result as Int == 0
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return false
        }

    }

    fun setOnNextLitener(mOnNextLitener: OnNextLitener) {
        this.mOnNextLitener = mOnNextLitener;
    }


    fun interface OnNextLitener {
        fun onNext()
    }

    fun showSettingDialog(mContext: Context) {
        // Returns without a dialog when PageHelper.isAlive reports false for this context.
        if (!PageHelper.isAlive(mContext)) return

        val builder = AlertDialog.Builder(mContext)
        // The dialog cannot be dismissed by cancelling, so the user must pick a button. The
        // negative one only closes the dialog, and the positive one opens the settings screen
        // through gotoSet.
        builder.setCancelable(false)
        builder.setMessage("需要开启通知权限")
        builder.setNegativeButton("下次再说") { di, i -> }
        builder.setPositiveButton("马上设置") { di, i -> gotoSet(mContext) }
        builder.show()
    }
}
