package com.calsavik.sharkweather.event

/**
 * desc : 图文事件
 */
class NoteEvent(var text: String?=null) {

}
