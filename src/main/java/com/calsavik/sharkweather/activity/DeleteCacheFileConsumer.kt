/*
 * Deletes a cached weather video and its sibling thumbnail when an RxJava delete event arrives;
 * each file is deleted only if it exists, and the delete results are ignored.
 */
package com.calsavik.sharkweather.activity

import com.calsavik.sharkweather.event.WeatherLocalVideoDeleteEvent
import io.reactivex.functions.Consumer
import java.io.File

object DeleteCacheFileConsumer : Consumer<WeatherLocalVideoDeleteEvent> {
    override fun accept(event: WeatherLocalVideoDeleteEvent) {
        val videoLocalPath = event.videoLocalPath
        // A null or empty path skips both deletions; a path with no dot gives an empty prefix, so
        // the thumbnail becomes the relative name "jpg".
        if(!videoLocalPath.isNullOrEmpty()) {
            val videoFile = File(videoLocalPath)
            if(videoFile.exists()) {
                videoFile.delete()
            }
            // Thumbnail path keeps text up to the last dot: "/v.x/a.mp4" becomes "/v.x/a.jpg".
            val bitmapFile = File(
                StringBuilder().append(
                    videoLocalPath.substring(
                        0,
                        videoLocalPath.lastIndexOf(".") + 1
                    )
                ).append("jpg")
                    .toString()
            )
            if(bitmapFile.exists()) {
                bitmapFile.delete()
            }
        }
    }
}
