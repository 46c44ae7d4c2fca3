/*
 * Null-safe checks that an Activity, Fragment or Context still belongs to a screen that is not
 * finishing, so callers can skip UI work for closed pages.
 */
package com.calsavik.sharkweather.ad

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment

class PageHelper {


    companion object {
        // The names the screens call; each is isAlive.
        fun isAvailable(activity: Activity?) = isAlive(activity)
        fun isPageAlive(activity: Activity?) = isAlive(activity)
        fun isPageAlive(fragment: Fragment?) = isAlive(fragment)
        fun isFragmentVisible(fragment: Fragment?) = isAlive(fragment)
        fun isPageAvailable(context: Context?) = isAlive(context)

        fun isAlive(activity: Activity?): Boolean {
            return activity != null && !activity.isFinishing
        }

        fun isAlive(fragment: Fragment?): Boolean {
            // A fragment counts as alive only when it is non-null, not detached, and its host
            // activity exists and is not finishing; added and hidden state are not checked.
            return if (fragment == null || fragment.isDetached) {
                false
            } else {
                val activity = fragment.activity
                if (activity != null && !activity.isFinishing) {
                    true
                } else false
            }
        }

        fun isAlive(context: Context?): Boolean {
            if (context == null) {
                return false
            }
            // Only an Activity context can pass; any other context returns false.
            return if (context is Activity) {
                !context.isFinishing
            } else false
        }
    }
}
