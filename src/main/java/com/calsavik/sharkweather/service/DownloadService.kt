/*
 * Starts one download through Biz for each start command and stops itself with that command's
 * startId when the download ends. Whether the filePath extra is present decides the rest: the
 * target path, what success does, and whether a failure is reported. Every path returns
 * START_NOT_STICKY, so if the system kills the service it is not restarted to finish a download.
 */
package com.calsavik.sharkweather.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.calsavik.sharkweather.RxBus
import com.calsavik.sharkweather.activity.base.BaseActivity
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.biz.Biz
import com.calsavik.sharkweather.event.WeatherVideoDownloadEvent
import com.calsavik.sharkweather.manager.FileManager
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.net.BaseObserver
import com.calsavik.sharkweather.net.download.DownloadCallback
import com.calsavik.sharkweather.util.getFileNameFromUrl
import com.calsavik.sharkweather.util.installApk
import java.io.File

/**
 * Downloads the extra "url". With "filePath" it is a city's weather video, saved there (the
 * directory WeatherVideoPresenter names, "c<citycode>w<weather>") and announced with
 * WeatherVideoDownloadEvent; without it, it is the app's new apk, saved to the cache and installed.
 */
class DownloadService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.getStringExtra("url")
        // Without a url there is nothing to download. Stopping with this startId ends the service
        // only if no later start command is pending.
        if (url.isNullOrEmpty()) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        val videoPath = intent.getStringExtra("filePath")
        // Without filePath the apk is saved under "download/" in the cache path, with the file
        // name getFileNameFromUrl gives for the url.
        val path = videoPath ?: FileManager.getCachePath() + "download/" + url.getFileNameFromUrl()
        // Parent directories are created first so the download has somewhere to write.
        File(path).parentFile?.mkdirs()
        Biz().download(url, path, object : DownloadCallback {
            override fun onSuccess(file: File) {
                if (videoPath != null) {
                    // The city code is read back from the parent directory's name: a directory
                    // "c101w3" yields 101. A name without that pattern gives 0, which matches no
                    // saved city, so city becomes null.
                    val cityCode = Regex("c(\\d+)w\\d+").find(file.parentFile?.name ?: "")?.groupValues?.get(1)?.toLong() ?: 0L
                    val data = SpManager.getLocalCityWeatherData().firstOrNull { it.citycode == cityCode }
                    // the event names the city only for the location city, whose entry it then updates
                    val city = if (data?.location != null) data.city else null
                    RxBus.post(WeatherVideoDownloadEvent(WeatherVideoDownloadEvent.VideoDownload(true, city, cityCode, file.absolutePath)))
                } else {
                    (SharkApp.topActivity() as? BaseActivity)?.toInstallApk(file) ?: installApk(file, this@DownloadService)
                }
                // Each completion stops only its own startId, so a newer start command keeps the
                // service running.
                stopSelf(startId)
            }

            override fun onFailure(message: String) {
                // Only video downloads report failure. A failed apk download just stops the
                // service.
                if (videoPath != null) RxBus.post(WeatherVideoDownloadEvent(WeatherVideoDownloadEvent.VideoDownload(false)))
                stopSelf(startId)
            }

            override fun onStart(observer: BaseObserver) {}

            override fun onProgress(progress: Long, total: Long) {}

            // A cancelled download stops the service without posting any event.
            override fun onCancel() {
                stopSelf(startId)
            }
        })
        return START_NOT_STICKY
    }
}
