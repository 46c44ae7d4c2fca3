package com.calsavik.sharkweather.event

/**
 * desc : 通用字符串事件
 */
class StringEvent(var text: String?=null){

}
