/*
 * Shows the detail of one weather alert, either straight from intent extras when the launch
 * carries "isFromPush" equal to 1, or otherwise by parsing a JSON "content" extra and asking the
 * server for the alert through Biz.getPushContent. Both paths fill the same icon, title, time and
 * detail views, and both set weatherColor, which the share button reads at click time. Sharing
 * captures the screen, draws a card from it, writes it as a JPEG to the cache and opens
 * ShareDialog, falling back to the in-memory bitmap if the file cannot be written.
 */
package com.calsavik.sharkweather.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.calsavik.adlib.net.getEncryptedString
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.activity.base.BaseActivity
import com.calsavik.sharkweather.ad.AppLog
import com.calsavik.sharkweather.biz.Biz
import com.calsavik.sharkweather.data.AlertData
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.data.NowData
import com.calsavik.sharkweather.manager.AppUtil
import com.calsavik.sharkweather.manager.FileManager
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.manager.VideoResManager
import com.calsavik.sharkweather.net.CommonObserver
import com.calsavik.sharkweather.util.DisplayUtils
import com.calsavik.sharkweather.util.blurBitmap
import com.calsavik.sharkweather.util.captureActivity
import com.calsavik.sharkweather.util.logInfo
import com.calsavik.sharkweather.util.showToastRes
import com.calsavik.sharkweather.widget.ShareBean
import com.calsavik.sharkweather.widget.ShareDialog
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import org.json.JSONObject

class EarlyWarnActivity : BaseActivity() {

    private var weatherColor: String? = null

    @SuppressLint("SetTextI18n")
    private fun initJsonData(content: String?) {
        // Any exception thrown here, including one from malformed JSON, an empty local city list
        // or a null now, is caught and logged by onCreate; the background and colour stay unset in
        // that case.
        val root = JSONObject(content)
        val cityId = root.optString("cityCode")
        val level = root.optString("level")
        val type = root.optString("weatherType")

        val biz = Biz()
        biz.getPushContent(
            cityId, type, level,
            object : CommonObserver(CommonObserver.DT_SERVER_TYPE_1) {

                override fun onError(status: String, msg: String) {
                    AppLog.log("预警推送失败 $status $msg")
                }

                // Runs after initJsonData has returned, so the views set here arrive after the
                // background image.
                override fun onSuccess(retString: String) {
                    AppLog.log("预警推送成功 $retString")
                    try {
                        val jsonObject = JSONObject(retString)
                        // This level comes from the server reply and shadows the request level, so
                        // the labels follow the reply.
                        val level = jsonObject.optString("level")
                        val pub = jsonObject.optString("pubtime")
                        val description = jsonObject.optString("description")
                        val drawable = getAlertDrawable(level)
                        // A null drawable leaves the icon untouched here, whereas the push path in
                        // onCreate sets it even when null.
                        if (drawable != null) {
                            findViewById<ImageView>(R.id.warn_icon).setImageDrawable(drawable)
                        }
                        findViewById<TextView>(R.id.warn_name).text =
                            getTypeStr(level) + getLevelStr(level) + "预警"
                        findViewById<TextView>(R.id.warn_time).text = "${pub}发布"
                        findViewById<TextView>(R.id.warn_detail).text = description
                    } catch (e: Exception) {
                    }
                }
            })
        // Always uses the first stored city, whichever city the alert came from.
        val data: LocalCityWeatherData = SpManager.getLocalCityWeatherData()[0]
        val bitmap = VideoResManager.getVideoFirstFrameBitmap(
            VideoResManager.getCityWeatherVideoData(data).currentVideoFilePath
        )
        val bgImage = findViewById<ImageView>(R.id.bgImage)
        bgImage.setImageBitmap(bitmap?.blurBitmap(15f))
        val now: NowData = data.now!!
        // The share button reads weatherColor; left unset, the card takes its default colour.
        weatherColor = now.climate.getEncryptedString()

    }

    override fun onLocated(location: String) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_early_warn)
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById(R.id.toolbar))

        // A missing extra yields -1, so every value other than 1 takes the JSON path.
        val fromPush = intent.getIntExtra("isFromPush", -1)
        if (fromPush == 1) {
            // The push path needs a "detail" extra; without it this throws outside any try block.
            val alertData = intent.getParcelableExtra<AlertData>("detail")!!
            val bitmap = intent.getParcelableExtra<Bitmap>("bitmap")
            weatherColor = intent.getStringExtra("color")
            findViewById<ImageView>(R.id.warn_icon).setImageDrawable(getAlertDrawable(alertData.level))
            findViewById<TextView>(R.id.warn_detail).text = alertData.description
            findViewById<TextView>(R.id.warn_name).text =
                getTypeStr(alertData.level) + getLevelStr(alertData.level) + "预警"
            findViewById<TextView>(R.id.warn_time).text = "${alertData.pubtime}发布"

            findViewById<ImageView>(R.id.bgImage).setImageBitmap(bitmap)
        } else {
            try {

                val content = intent.getStringExtra("content")
                AppLog.log("预警推送 $content")
                initJsonData(content)
            } catch (e: Exception) {
                logInfo("预警页", "${e.message}\n${e.cause}\n${e.toString()}")

            }
        }
        findViewById<RelativeLayout>(R.id.toShare).setOnClickListener {
            // A null colour is passed on as an empty string.
            shareCard(weatherColor ?: "")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's home button acts as back, and the item is still handed to super.
        if (item!!.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun shareCard(climate: String) {
        val screenShot = captureActivity()!!
        var bitmap = AppUtil.drawShareCard(screenShot, climate)
        bitmap?.let {
            try {
                // The same file name is reused, so each share overwrites the previous card.
                val picFile =
                    File(FileManager.instance.cachePath + getString(R.string.app_name) + ".jpeg")
                val out = FileOutputStream(picFile)
                it.compress(Bitmap.CompressFormat.JPEG, 95, out)
                out.flush()
                out.close()
                showShareBoard(ShareBean(file = picFile))
            } catch (e: FileNotFoundException) {
                // When writing the file fails, the card is shared from memory instead.
                showShareBoard(ShareBean(bitmap = it))
            } catch (e: IOException) {
                showShareBoard(ShareBean(bitmap = it))
            }
        } ?: run {
            // Reached only when drawShareCard returns null.
            this.showToastRes(R.string.netErrorPrompt)
        }
    }

    /**
     * The code's first two digits give the type and the next two the level, so "0102" loads the
     * resource "outside_1_2". Codes shorter than four characters, non-numeric codes or any lookup
     * failure return null.
     */
    private fun getAlertDrawable(code: String): Drawable? {
        try {
            val type = code.substring(0, 2).toInt()
            val level = code.substring(2, 4).toInt()
            return ContextCompat.getDrawable(
                this,
                DisplayUtils.getResId(this, "outside_${type}_${level}")
            )
        } catch (e: Exception) {
            return null
        }
    }

    private fun getLevelStr(code: String): String {
        // Reads the same two level digits as getAlertDrawable, so "0102" gives the second entry;
        // unknown levels give an empty string.
        return when (code.substring(2, 4)) {
            "01" -> "蓝色"
            "02" -> "黄色"
            "03" -> "橙色"
            "04" -> "红色"
            else -> ""
        }
    }

    private fun getTypeStr(code: String): String {
        return WeatherActivity.weatherNames.let {
            // Codes shorter than two characters fall back to index 0, as do non-numeric prefixes
            // through toIntOrNull.
            val index = if (code.length >= 2) code.substring(0, 2) else "0"
            val id = index.toIntOrNull() ?: 0
            // An index past the end of weatherNames yields "-".
            if (id < it.size) it[id] else "-"
        }
    }

    private fun showShareBoard(share: ShareBean) {
        ShareDialog(this, share).show()
    }
}
