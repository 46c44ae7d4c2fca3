/*
 * Logging helpers that take a caller, tag and message and discard them, so every call does
 * nothing.
 */
package com.calsavik.sharkweather.util

/**
 * 日志工具扩展
 * 返回空操作，不执行任何日志输出
 */
fun Any.logVerbose(tag: String, message: String) {}

fun Any.logDebug(tag: String, message: String) {}

fun Any.logInfo(tag: String, message: String) {}

@JvmName("logVerboseOf")
fun logVerbose(caller: Any?, tag: String?, message: String?) {}

@JvmName("logInfoOf")
fun logInfo(caller: Any?, tag: String?, message: String?) {}
