package com.calsavik.adhouse

/**
 * 广告厂商管理接口
 */
interface VendorManager {
    /**
     * 销毁广告
     */
    fun destroy()

    /**
     * 获取广告厂商
     */
    fun getVendor(adVendor: AdVendor): AdProvider?
}
