/*
 * Holds one DownloadConfirmListener so every GDT ad is given the same instance.
 */
package com.calsavik.adhouse.utils

import com.qq.e.comm.compliance.DownloadConfirmListener

/**
 * GDT download confirmation shared by the GDT ads (the stand-in SDK asks nothing of it).
 */
object AdDownloadConfig {
    val downloadConfirmListener: DownloadConfirmListener = object : DownloadConfirmListener {}
}
