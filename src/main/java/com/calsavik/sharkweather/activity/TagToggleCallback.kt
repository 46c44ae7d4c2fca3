/*
 * Leaves the given tag as the only push tag: after a successful listing it adds the tag if absent,
 * then deletes every other listed tag.
 */
package com.calsavik.sharkweather.activity

import com.umeng.message.tag.TagManager

class TagToggleCallback(private val tag:String,private val manager:TagManager) : TagManager.TagListCallBack {
    override fun onMessage(isSuccess: Boolean, list: MutableList<String>) {
        if(isSuccess) {
            if(list.contains(tag)) {
                // Removing it from the list keeps it out of the deletion below.
                list.remove(tag)
            } else {
                manager.addTags(EmptyTagCallback, tag)
            }
            if(list.isNotEmpty()) {
                manager.deleteTags(EmptyTagCallbackChecked, *list.toTypedArray())
            }
        }
    }
}
