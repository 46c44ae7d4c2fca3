package com.calsavik.sharkweather.net.download

import com.calsavik.sharkweather.net.BaseObserver
import java.io.File

/**
 * Download outcome callbacks. onStart hands over the request's observer as soon as the download
 * is subscribed; onFailure receives the reason as text.
 */
interface DownloadCallback {
    fun onSuccess(file: File)

    fun onFailure(message: String)

    fun onStart(observer: BaseObserver)

    fun onProgress(progress: Long, total: Long)

    fun onCancel()
}
