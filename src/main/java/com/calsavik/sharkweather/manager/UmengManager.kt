/*
 * Wraps the Umeng share SDK in two entry points. doShare sends an image straight to one chosen
 * platform and reports the outcome through ShareResultListener toasts. share instead opens the
 * SDK's picker, limited to the WEIXIN, WEIXIN_CIRCLE and QQ targets, with a web link card carrying
 * the given title, description and logo thumbnail; its callbacks are empty, so the user gets no
 * feedback.
 */
package com.calsavik.sharkweather.manager

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.calsavik.sharkweather.R
import java.io.File

object UmengManager {

    fun doShare(mActivity: Activity, share_media: SHARE_MEDIA, bitmap: Bitmap?, file: File?) {
        val action = ShareAction(mActivity)
            .setPlatform(share_media)
            .setCallback(ShareResultListener(mActivity))
        // A file wins over the bitmap when both are given; the bitmap is used only when file is
        // null.
        if (file != null) {
            action.withMedia(UMImage(mActivity, file))
        } else {
            action.withMedia(UMImage(mActivity, bitmap))
        }
        action.share()
    }

    fun share(act: Context?, title: String, description: String) {
        val image = UMImage(act, R.mipmap.icon_logo)//资源文件
        val web = UMWeb("https://android.myapp.com/myapp/detail.htm?apkName=com.calsavik.sharkweather&ADTAG=mobile")
        web.setTitle(title)//标题
        web.setDescription(description)//描述
        web.setThumb(image)  //缩略图
        // The context is cast, so it must be an Activity or null; any other Context throws
        // ClassCastException here.
        ShareAction(act as Activity?)
            .withMedia(web)
            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
            .setCallback(object : UMShareListener {
                override fun onResult(media: SHARE_MEDIA?) {
                }

                override fun onCancel(media: SHARE_MEDIA?) {
                }

                override fun onError(media: SHARE_MEDIA?, throwable: Throwable?) {
                }

                override fun onStart(media: SHARE_MEDIA?) {
                }
            })
            .open()
    }
}
