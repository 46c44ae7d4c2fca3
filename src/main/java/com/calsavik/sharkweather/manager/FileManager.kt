/*
 * Singleton exposing the cache directory, recomputed on every access, and a recursive delete
 * helper.
 */
package com.calsavik.sharkweather.manager

import com.calsavik.sharkweather.app.SharkApp
import java.io.File

/**
 * The app's cache directory for shares, videos and downloads.
 */
class FileManager private constructor() {

    /** The cache directory's path, ending in "/". */
    val cachePath: String
        get() = getCachePath()

    companion object {
        val instance = FileManager()

        /** The external cache directory if there is one, else the internal one; ends in "/". */
        fun getCachePath(): String {
            // externalCacheDir is null when shared storage is unavailable, so the path can change
            // between calls.
            val dir = SharkApp.instance.externalCacheDir ?: SharkApp.instance.cacheDir
            return dir.absolutePath + "/"
        }

        /** Deletes a file, or a directory with all it holds. */
        fun deletePath(path: String) {
            // A path that does not exist is left as it is.
            File(path).deleteRecursively()
        }
    }
}
