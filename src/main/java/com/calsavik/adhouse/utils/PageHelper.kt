/*
 * Checks whether an Activity, Fragment or Context can still be used, treating null as inactive.
 */
package com.calsavik.adhouse.utils

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment

/**
 * 判断Activity/Fragment/Context是否可用
 */
class PageHelper {

    companion object {

        fun isActive(activity: Activity?): Boolean {
            return activity != null && !activity.isFinishing
        }

        fun isActive(fragment: Fragment?): Boolean {
            if (fragment == null) return false
            // A fragment counts as active only while attached to an activity that isn't finishing.
            if (!fragment.isDetached && fragment.activity != null && !fragment.activity!!.isFinishing) {
                return true
            }
            return false
        }

        fun isActive(context: Context?): Boolean {
            if (context == null) return false
            // A non-Activity context, such as the application context, always counts as inactive.
            return context is Activity && !context.isFinishing
        }
    }
}
