/*
 * Tag-operation callback that ignores the outcome; its result parameter may be null.
 */
package com.calsavik.sharkweather.activity

import com.umeng.message.common.inter.ITagManager
import com.umeng.message.tag.TagManager

object EmptyTagCallback : TagManager.TCallBack {
    override fun onMessage(isSuccess: Boolean, result: ITagManager.Result?) {

    }
}
