/*
 * Offers a logging entry point whose log method discards every message.
 */
package com.calsavik.adhouse.utils

/**
 *  日志工具
 */
object LogUtil {
    val instance get() = this

    // 不输出任何日志
    fun log(tag: String, message: String) {
    }
}
