/*
 * Receives bytes read so far, total length, and whether the stream ended.
 */
package com.calsavik.sharkweather.net.download

interface DownloadProgressListener {
    fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean)
}
