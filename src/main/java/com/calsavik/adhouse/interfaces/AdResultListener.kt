package com.calsavik.adhouse.interfaces

import com.calsavik.adhouse.callback.AdLoadCallback
import com.calsavik.adhouse.callback.AdViewCallback

/** The info-flow callback (renderAds / bindView) under the name the GDT vendor and news feed use. */
typealias AdResultListener = AdViewCallback

/** The video-ad callback (onStart / onSuccess / onFinish / onError) under the GDT vendor's name. */
typealias AdRewardVideoListener = AdLoadCallback
