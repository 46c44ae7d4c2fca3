/*
 * Tag-operation callback ignoring the outcome; unlike EmptyTagCallback, its result parameter is
 * declared non-null.
 */
package com.calsavik.sharkweather.activity

import com.umeng.message.common.inter.ITagManager
import com.umeng.message.tag.TagManager

object EmptyTagCallbackChecked : TagManager.TCallBack {
    override fun onMessage(isSuccess: Boolean, result: ITagManager.Result) {

    }
}
