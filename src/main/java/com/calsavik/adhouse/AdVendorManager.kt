/*
 * Creates and keeps one ad provider per requested vendor, keyed by AdVendor, after first
 * initializing AdPrefs with the context. init must run before getVendor can return anything.
 * destroy asks each stored provider to destroy itself but leaves them in the map.
 */
package com.calsavik.adhouse

import android.content.Context
import com.calsavik.adhouse.baidu.AdMobVendorImpl
import com.calsavik.adhouse.baidu.BaiduAdVendor
import com.calsavik.adhouse.baidu.GTVendorResImpl
import com.calsavik.adhouse.baidu.ToutiaoAdapter
import com.calsavik.adhouse.utils.AdPrefs

/**
 * 广告厂商管理
 */
object AdVendorManager : VendorManager {

    private var initialized = false
    /**
     * Insertion order is kept, so destroy visits providers in the order init received them. A
     * vendor listed twice replaces its earlier provider.
     */
    private val vendorMap = linkedMapOf<AdVendor, AdProvider>()

    fun init(context: Context, vendors: List<AdVendor>): Boolean {
        AdPrefs.init(context)
        vendors.forEach {
            createVendor(context, it)
        }
        // Set and returned as true after the loop, so init always reports true.
        initialized = true
        return initialized
    }

    override fun destroy() {
        vendorMap.entries.forEach {
            it.value.destroy()
        }
    }

    override fun getVendor(vendor: AdVendor): AdProvider? {
        return if (vendorMap.containsKey(vendor)) {
            vendorMap[vendor]
        } else {
            null
        }
    }

    /**
     * Only ADMOB, GDT, TOUTIAO and BAIDU create a provider; any other AdVendor adds nothing, so
     * getVendor returns null for it.
     */
    private fun createVendor(context: Context, vendor: AdVendor) {
        when (vendor) {
            AdVendor.ADMOB -> vendorMap[AdVendor.ADMOB] = AdMobVendorImpl(context)
            AdVendor.GDT -> vendorMap[AdVendor.GDT] = GTVendorResImpl(context)
            AdVendor.TOUTIAO -> vendorMap[AdVendor.TOUTIAO] = ToutiaoAdapter(context)
            AdVendor.BAIDU -> vendorMap[AdVendor.BAIDU] = BaiduAdVendor(context)
          else -> {}
        }
    }
}
