package com.calsavik.sharkweather.event

/**
 * desc : 占位事件
 */
class PlaceholderEvent {

}
