/*
 * Callback contract with two separate actions for the caller to implement.
 */
package com.calsavik.sharkweather.ad

//双回调接口
interface DualActionListener {
    fun onFirstAction()
    fun onSecondAction()
}
