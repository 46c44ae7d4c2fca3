/*
 * Lists the ad vendors a VendorManager can hand out an AdProvider for.
 */
package com.calsavik.adhouse

/**
 * 广告厂商
 */
enum class AdVendor {
    GDT, TOUTIAO, BAIDU, ADMOB
}
