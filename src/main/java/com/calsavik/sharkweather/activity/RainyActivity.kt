/*
 * Shows a minute-level rain forecast screen for one city, reached either from the weather screen
 * or from a push message. onCreate picks the path from the "isWeaterAct" extra: the value 1 runs
 * loadLocationData then refreshViews against stored city data, and any other value parses the
 * "content" extra in initJsonData and fetches the forecast through Biz. Both paths fill the
 * blurred background, the place name and RainyView, and leave weatherColor for the share button,
 * which hands it to shareCard. A local broadcast receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.calsavik.sharkweather.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.calsavik.adlib.net.getEncryptedString
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.activity.base.BaseActivity
import com.calsavik.sharkweather.biz.Biz
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.ad.AppLog
import com.calsavik.sharkweather.manager.AppUtil
import com.calsavik.sharkweather.manager.FileManager
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.manager.VideoResManager
import com.calsavik.sharkweather.net.CommonObserver
import com.calsavik.sharkweather.util.blurBitmap
import com.calsavik.sharkweather.util.captureActivity
import com.calsavik.sharkweather.util.showToastRes
import com.calsavik.sharkweather.widget.ShareBean
import com.calsavik.sharkweather.widget.ShareDialog
import com.calsavik.sharkweather.widget.weather.RainyView
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Pattern
import org.json.JSONObject

class RainyActivity : BaseActivity() {
    // for receive customer msg from jpush server
    private var messageReceiver: MessageReceiver? = null
    /**
     * Set only by loadLocationData; refreshViews dereferences it with !!, so a city with no match
     * throws there and onCreate catches it.
     */
    private var localCityData: LocalCityWeatherData? = null

    /**
     * Colour key for the share card: the "color" extra on the weather path, or getEncryptedString
     * of the city's current climate on the push path.
     */
    private var weatherColor: String? = null
    /**
     * Chart samples for RainyView; both fill paths append to it, and nothing in this class clears
     * it.
     */
    private var rainyData: ArrayList<Float>? = arrayListOf()

    /**
     * Action and extra keys that MessageReceiver matches; the action must equal what senders
     * broadcast through LocalBroadcastManager.
     */
    companion object {
            var messageAction = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION"
            var titleKey = "title"
            var messageKey = "message"
            var extrasKey = "extras"

    }
    /**
     * Push path: reads cityCode (0 when absent, via optLong) and weatherType, asks the server for
     * the forecast, then fills the background and header from stored city data straight away
     * without waiting for the reply. A payload that is not valid JSON makes JSONObject throw,
     * which onCreate catches and logs.
     */
    private fun initJsonData(string: String) {
        val jsonObj = JSONObject(string)
        val cityCode = jsonObj.optLong("cityCode")
        val weatherType = jsonObj.optString("weatherType")
        var biz = Biz()
        biz.getPushContent(cityCode.toString(),weatherType,"",object :CommonObserver(CommonObserver.DT_SERVER_TYPE_1){
            override fun onError(status: String, msg: String) {
                AppLog.log("降雨推送 成功$status   $msg")
            }

            override fun onSuccess(retString: String) {
                AppLog.log("降雨推送 成功$retString")
                try {
                    var jsonObject = JSONObject(retString)
                    // getString and getJSONArray throw when a key is missing; the empty catch then
                    // leaves the detail text and chart unset.
                    val precipdesc = jsonObject.getString("precipdesc")
                    val minit = jsonObject.getJSONArray("minit")
                    findViewById<TextView>(R.id.rainyDetail).text = precipdesc
                    // Takes every tenth entry, i = 1, 11, 21 … 111, giving 12 points, so minit
                    // needs at least 112 entries or the loop throws before the chart is drawn.
                    for (i in 1..120 step 10){
                        rainyData!!.add(minit.get(i).toString().toFloat())
                    }
                    findViewById<RainyView>(R.id.rainyView).setRainyData(rainyData!!)
                } catch (e: Exception) {
                }
            }
        })
        // Prefers the stored city whose code matches the push and falls back to the first entry
        // with a location; with neither, the header and background stay empty.
        val cityData = SpManager.getLocalCityWeatherData().firstOrNull { it.citycode == cityCode }
                ?: SpManager.getLocalCityWeatherData().firstOrNull { it.location != null }

        cityData?.run {
            // Background is the first frame of the city's current weather video, passed through
            // blurBitmap(15F); a null frame leaves the ImageView with no bitmap.
            val bitmap = VideoResManager.getVideoFirstFrameBitmap(VideoResManager.getCityWeatherVideoData(this).currentVideoFilePath)
            val blurred = bitmap?.blurBitmap(15F)
            findViewById<ImageView>(R.id.bgImage).setImageBitmap(blurred)
            // Names containing a CJK ideograph are shown as stored; other names go through
            // getEncryptedString.
            val hasChinese:Boolean = Pattern.compile("[\u4e00-\u9fa5]").matcher(cityData.city).find()//是否存在汉字
            var locationName : String? ="" ;
            if(hasChinese){
                locationName += cityData.city
            }else{
                locationName += getEncryptedString(cityData.city)
            }
            // A city with a location gets its street appended after a space; other cities show the
            // name alone.
            findViewById<TextView>(R.id.location_name).text = if (cityData.location != null) locationName+" "+ getEncryptedString(cityData.street) else locationName
            weatherColor = getEncryptedString(cityData .now?.climate)
        }


    }

    /**
     * Picks the stored city from the extras: the first entry with a location when isLocationCity
     * is true, otherwise the one whose citycode equals cityCode (0 when that extra is missing).
     * Without extras, localCityData stays null.
     */
    private fun loadLocationData() {
        val intent = intent

        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                val isLocationCity = extras.getBoolean("isLocationCity")
                val cityCode = extras.getLong("cityCode")

                if (isLocationCity) {
                    localCityData = SpManager.getLocalCityWeatherData().firstOrNull { it.location != null }
                } else {
                    localCityData = SpManager.getLocalCityWeatherData().firstOrNull { it.citycode == cityCode }
                }
            }
        }


    }

    /**
     * Fills the screen from stored data with no network call. It needs localCityData and its
     * precipminit to be non-null and minit to hold at least 112 values; otherwise it throws,
     * onCreate logs the exception, and the views already set stay as they are.
     */
    private fun refreshViews() {
        val cityData = localCityData!!

        val bitmap = VideoResManager.getVideoFirstFrameBitmap(VideoResManager.getCityWeatherVideoData(cityData).currentVideoFilePath)
        val blurred = bitmap?.blurBitmap(15F)
        findViewById<ImageView>(R.id.bgImage).setImageBitmap(blurred)
        val hasChinese:Boolean = Pattern.compile("[\u4e00-\u9fa5]").matcher(cityData.city).find()//是否存在汉字
        var locationName : String? ="" ;
        if(hasChinese){
            locationName += cityData.city
        }else{
            locationName += getEncryptedString(cityData.city)
        }

        findViewById<TextView>(R.id.location_name).text = if (cityData.location != null)locationName+" "+  getEncryptedString(cityData.street) else  locationName
        findViewById<TextView>(R.id.rainyDetail).text = cityData.precipminit!!.precipdesc
        // The location icon appears for exactly the entries that loadLocationData picks when
        // isLocationCity is true.
        if (cityData.location != null) {
            findViewById<ImageView>(R.id.isLocation).visibility = ImageView.VISIBLE
        } else {
            findViewById<ImageView>(R.id.isLocation).visibility = ImageView.GONE
        }
        // Same 12-point sampling as the push path, indices 1 through 111.
        for (i in 1..120 step 10){
            rainyData!!.add(cityData.precipminit!!.minit[i])
        }
        findViewById<RainyView>(R.id.rainyView).setRainyData(rainyData!!)
    }

    /**
     * Registers with the app-local broadcast manager, so only broadcasts sent through
     * LocalBroadcastManager in this process reach the receiver.
     */
    fun registerMessageReceiver() {
        messageReceiver = MessageReceiver()
        val filter = IntentFilter()
        filter.priority = IntentFilter.SYSTEM_HIGH_PRIORITY
        filter.addAction(messageAction)
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver!!,
                filter)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rainy)
        registerMessageReceiver()
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById(R.id.toolbar))
        // Only 1 selects the weather-screen path; any other value, including the -1 default when
        // the extra is absent, takes the push path.
        if(intent.getIntExtra("isWeaterAct",-1)==1){
            weatherColor = intent.getStringExtra("color")
            try {
                loadLocationData()
                refreshViews()
            } catch (e: Exception) {
                AppLog.log("降雨页 $e")
            }
        }else{
            try {
                val strData = intent.getStringExtra("content")
                AppLog.log("降雨推送 $strData")
                // A missing "content" extra throws here and is logged, leaving the screen without
                // data.
                initJsonData(strData!!)
            } catch (e: Exception) {
                AppLog.log("降雨页 $e")
            }
        }
        findViewById<RelativeLayout>(R.id.toShare).setOnClickListener {
            // weatherColor comes from the "color" extra, or on the push path from the city's
            // current climate; without either the card takes its default colour.
            shareCard(weatherColor ?: "")
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // messageReceiver is null only when onCreate stopped before registerMessageReceiver ran.
        if (messageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver!!)
        }
    }
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar home arrow acts as back; the super call still runs for every item.
        when (item!!.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onLocated(location: String) {
    }

    inner class MessageReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            try {

                if (messageAction == intent.action) {

                    val message = intent.getStringExtra(messageKey)

                    val extras = intent.getStringExtra(extrasKey)

                }

            } catch (e: Exception) {

            }


        }

    }

    /**
     * Captures the visible activity, draws it onto a card in weatherColor, and writes it as a JPEG
     * named after the app in the cache path, replacing any earlier file of that name. If the write
     * fails, the dialog receives the bitmap instead of a file; if no card is drawn, a
     * network-error toast is shown.
     */
    private fun shareCard(weatherColor :String){
        val screenshot = captureActivity(this@RainyActivity)!!
        val card = AppUtil.drawShareCard(screenshot,weatherColor)
        if (card != null) {
            try {
                val file = File(FileManager.getCachePath() + getString(R.string.app_name) + ".jpeg")
                val fos = FileOutputStream(file)
                // JPEG quality 95 on the 0–100 scale; the stream is flushed and closed before the
                // file is shared.
                card.compress(Bitmap.CompressFormat.JPEG, 95, fos)
                fos.flush()
                fos.close()
                showShareBoard(ShareBean(file = file))
            } catch (e: FileNotFoundException) {
                showShareBoard(ShareBean(bitmap = card))
            } catch (e: IOException) {
                showShareBoard(ShareBean(bitmap = card))
            }
        } else {
            this@RainyActivity.showToastRes(R.string.netErrorPrompt)
        }
    }
    private fun showShareBoard(shareBean: ShareBean) {
        ShareDialog(this, shareBean).show()
    }
}
