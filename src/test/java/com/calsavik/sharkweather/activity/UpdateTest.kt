/*
 * Covers the update check, DownloadService and Biz.download against StandIn. serverLatest writes
 * the static latestVersionCode of server.StandInServer so that a test can make the server offer a
 * newer version, and @After writes the usual value back. The update test runs the whole path:
 * checkUpdate's dialog, the DownloadService start carrying the url extra, the unknown-sources
 * permission round trip and the install intent through the file provider. served fetches a URL
 * directly, so each downloaded file is compared byte for byte with what the server hands out.
 */
package com.calsavik.sharkweather.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.RxBus
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.biz.Biz
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.event.WeatherVideoDownloadEvent
import com.calsavik.sharkweather.manager.FileManager
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.net.BaseObserver
import com.calsavik.sharkweather.net.StandIn
import com.calsavik.sharkweather.net.download.DownloadCallback
import com.calsavik.sharkweather.service.DownloadService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/** Check update (BaseActivity.checkUpdate, here from the settings screen) and DownloadService. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    /**
     * The field is static, so setInt gets a null receiver; the class is reached through the system
     * class loader by name.
     */
    private fun serverLatest(code: Int) = ClassLoader.getSystemClassLoader().loadClass("server.StandInServer")
        .getField("latestVersionCode").setInt(null, code)

    @Before
    fun startServer() = StandIn.start()

    @After
    fun resetServer() = serverLatest(20210727)

    private fun answerDialog(): AlertDialog {
        // The dialog appears only after the network answer is posted back, so the test waits for
        // an AlertDialog to become the latest dialog.
        StandIn.awaitMain { ShadowDialog.getLatestDialog() is AlertDialog }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** The file's bytes as the server hands them out. */
    private fun served(url: String) = URL(url).readBytes()

    @Test
    fun aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        // One above the value restored after each test, so the server reports a newer version than
        // the current one.
        serverLatest(20210728)
        val controller = Robolectric.buildActivity(SettingActivity::class.java).setup()
        try {
            val activity = controller.get()
            activity.checkUpdate()
            val dialog = answerDialog()
            assertEquals("发现新版本", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
            // The positive button starts DownloadService. Idling the looper lets the posted start
            // run before nextStartedService is read.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val start = shadowOf(SharkApp.instance).nextStartedService
            val url = start.getStringExtra("url")!!
            assertEquals("http://media.example/apk/official/app-20210728.apk", url)

            // the installer may not yet take apps from here: the user is sent to allow it, then it installs
            shadowOf(SharkApp.instance.packageManager).setCanRequestPackageInstalls(false)
            // The service is built by hand from the captured intent and given flags 0 and start id
            // 1, as the system would start it.
            Robolectric.buildService(DownloadService::class.java, start).create().startCommand(0, 1)
            // With installs from this app not allowed, the screen is expected to send the user to
            // the settings page first.
            StandIn.awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
            val allow = shadowOf(activity).nextStartedActivity
            assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.action)
            shadowOf(SharkApp.instance.packageManager).setCanRequestPackageInstalls(true)
            // Permission is granted before the result is delivered; with RESULT_OK the activity
            // goes on to start the installer.
            shadowOf(activity).receiveResult(allow, android.app.Activity.RESULT_OK, null)
            val install = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            val file = File(FileManager.getCachePath() + "download/app-20210728.apk")
            // The file lies under download/ in the cache path, but the installer gets a content
            // URI from the app's file provider, not a file path.
            assertEquals("content://com.calsavik.sharkweather.fileProvider/external_cache/app-20210728.apk", install.data.toString())
            assertArrayEquals(served(url), file.readBytes())
        } finally {
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun theSameVersionIsTheNewest() {
        val controller = Robolectric.buildActivity(SettingActivity::class.java).setup()
        try {
            controller.get().checkUpdate()
            assertEquals(SharkApp.instance.getString(R.string.currentNewPrompt),
                answerDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        } finally {
            controller.pause().stop().destroy()
        }
    }

    /** Downloads one after another (Biz.download, as DownloadService starts them): each hears its own file's progress only. */
    @Test
    fun eachDownloadReportsOnlyItsOwnProgress() {
        val urls = listOf("http://media.example/apk/official/app-1.apk", "http://media.example/share/20260101/1/101280101.mp4")
        // There is one counter per URL, so progress that reached the wrong download would show up
        // as the wrong size.
        val read = urls.map { AtomicLong() }
        urls.forEachIndexed { i, url ->
            val done = CountDownLatch(1)
            val path = FileManager.getCachePath() + "download/" + i
            // The parent directory is made first, since the target path sits in a download/
            // directory under the cache path.
            File(path).parentFile!!.mkdirs()
            Biz().download(url, path, object : DownloadCallback {
                override fun onSuccess(file: File) = done.countDown()
                override fun onFailure(message: String) = done.countDown()
                override fun onStart(observer: BaseObserver) {}
                override fun onProgress(progress: Long, total: Long) = read[i].set(progress)
                override fun onCancel() {}
            })
            // Success and failure both count down, so this only shows the download ended within 10
            // s; the size check below shows it completed.
            assertTrue(done.await(10, TimeUnit.SECONDS))
        }
        // Each counter's last progress must equal its own file's full size; a callback that heard
        // the other download would hold the other size.
        assertEquals(urls.map { served(it).size.toLong() }, read.map { it.get() })
    }

    /** The weather screen's video download: saved where it names, announced for the city of its directory. */
    @Test
    fun aWeatherVideoIsSavedAndAnnounced() {
        SpManager.insertOrUpdateData(LocalCityWeatherData(101280101L, "广州"))
        val events = mutableListOf<WeatherVideoDownloadEvent.VideoDownload>()
        // The subscription is made before the service starts, so the event cannot be missed.
        val subscription = RxBus.ofType(WeatherVideoDownloadEvent::class.java).subscribe { events.add(it.getDataValue()) }
        try {
            val url = "http://media.example/share/20260101/1/101280101.mp4"
            // The city code in the directory name c101280101w1 is what the event is expected to
            // report.
            val path = FileManager.getCachePath() + "download/c101280101w1/101280101.mp4"
            val start = Intent(SharkApp.instance, DownloadService::class.java).putExtra("url", url).putExtra("filePath", path)
            Robolectric.buildService(DownloadService::class.java, start).create().startCommand(0, 1)
            StandIn.awaitMain { events.isNotEmpty() }
            // single() also fails if the download is announced more than once.
            assertEquals(WeatherVideoDownloadEvent.VideoDownload(true, null, 101280101L, path), events.single())
            assertArrayEquals(served(url), File(path).readBytes())
        } finally {
            // The subscription is disposed in finally, so it never outlives the test on RxBus.
            subscription.dispose()
        }
    }
}
