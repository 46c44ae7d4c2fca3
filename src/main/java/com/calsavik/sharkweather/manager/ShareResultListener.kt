/*
 * Turns Umeng share callbacks into toast feedback: a finished share shows the shareSuccess string
 * and an error shows shareFail, both read from the activity's resources, while start and cancel do
 * nothing.
 */
package com.calsavik.sharkweather.manager

import android.app.Activity
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.util.showToast

class ShareResultListener(private val activity: Activity) : UMShareListener {
    override fun onCancel(share_media: SHARE_MEDIA) {
    }

    override fun onResult(share_media: SHARE_MEDIA) {
        val string = activity.resources.getString(R.string.shareSuccess)
        showToast(activity, string)
    }

    /**
     * The throwable is neither shown nor logged.
     */
    override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
        val string = activity.resources.getString(R.string.shareFail)
        showToast(activity, string)
    }

    override fun onStart(share_media: SHARE_MEDIA) {
    }

}
