package com.calsavik.sharkweather.manager

/**
 * The merge step VideoResManager.mergeVideo names for a video url; nothing calls mergeVideo.
 */
class VideoHandle {
    class Handler(val url: String)
}
