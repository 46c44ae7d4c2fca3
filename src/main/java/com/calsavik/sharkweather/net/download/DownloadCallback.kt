package com.calsavik.sharkweather.net.download

import com.calsavik.sharkweather.net.BaseObserver
import java.io.File

/**
 * Download outcome callbacks. onError receives a BaseObserver, not an exception.
 */
interface DownloadCallback {
    fun onSuccess(file: File)

    fun onSuccessPath(path: String)

    fun onError(e: BaseObserver)

    fun onProgress(progress: Long, total: Long)

    fun onCancel()
}
