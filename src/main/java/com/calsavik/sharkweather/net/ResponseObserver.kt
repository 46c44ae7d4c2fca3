package com.calsavik.sharkweather.net

/** The observer IBiz's callers pass: the same class as CommonObserver. */
typealias ResponseObserver = CommonObserver
