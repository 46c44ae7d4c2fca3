package com.calsavik.sharkweather.event

/**
 * desc : 主题色切换事件
 */
class ThemeChangedEvent {
}
