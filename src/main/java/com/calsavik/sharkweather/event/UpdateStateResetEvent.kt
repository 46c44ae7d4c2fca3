package com.calsavik.sharkweather.event

/**
 * desc : 更新状态重置事件 (hides the loading / done / failed boxes of the weather pages)
 */
class UpdateStateResetEvent
