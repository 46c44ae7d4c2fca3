package com.calsavik.sharkweather.event

/**
 * desc : 定位成功事件
 */
class LocationChangedEvent {
}
