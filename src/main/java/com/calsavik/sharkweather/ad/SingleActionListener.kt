/*
 * Callback contract with one action for the caller to implement.
 */
package com.calsavik.sharkweather.ad

//单回调接口
interface SingleActionListener {
    fun onAction()
}
