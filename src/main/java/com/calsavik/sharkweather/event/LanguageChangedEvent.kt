package com.calsavik.sharkweather.event

/**
 * desc : 语言切换事件
 */
class LanguageChangedEvent {
}
