/*
 * Wraps an OkHttp response body so reading it reports progress to a listener; length and type pass
 * straight through, and the wrapped source is built once and reused.
 */
package com.calsavik.sharkweather.net.download

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source
import java.io.IOException

class ProgressResponseBody(private val responseBody: ResponseBody, private val downloadProgressListener: DownloadProgressListener) : ResponseBody() {

    private var bufferedSource: BufferedSource? = null

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    /**
     * Built once so repeated calls share one buffered source and one running byte count.
     */
    override fun source(): BufferedSource? {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()))
        }
        return bufferedSource
    }

    private fun wrapSource(source: Source): Source {
        return object : ForwardingSource(source) {
            private var totalBytesRead = 0L
            private var pendingBytes = 0L
            /**
             * Reports about once per 256 KiB plus at end of stream; e.g. 8192-byte reads notify
             * after 32 reads, when pendingBytes reaches 262144.
             */
            private val notifyThreshold = 256 * 1024L

            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // read() 返回 -1 表示到达流末尾
                totalBytesRead += if (bytesRead.toInt() != -1) {
                    bytesRead
                } else {
                    0L
                }

                pendingBytes += bytesRead

                if (pendingBytes >= notifyThreshold || bytesRead.toInt() == -1) {
                    // done is true only on the read that hits end of stream; contentLength is -1
                    // when the server sends no length.
                    downloadProgressListener.onProgress(
                        totalBytesRead,
                        responseBody.contentLength(),
                        bytesRead.toInt() == -1
                    )
                    pendingBytes = 0L
                }
                return bytesRead
            }
        }
    }
}
