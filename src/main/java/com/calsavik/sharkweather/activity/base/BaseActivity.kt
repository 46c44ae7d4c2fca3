/*
 * Base activity that handles app update prompts, location fixes with an optional progress dialog,
 * APK installation and a rotating splash ad drawn from three ad SDKs. CheckUpdatePresenter reports
 * back through the CheckUpdateContract.View methods, which start DownloadService or ask for
 * permissions. Permission prompts and settings screens come back through distinct request codes
 * handled in onRequestPermissionsResult and onActivityResult. Splash ads need setAdData first:
 * showSplashAdService builds a letter sequence from three weights, showAd plays its first letter,
 * and showSplashAdLocal plays the rest of the saved sequence one call at a time. A shared Handler
 * and finishRunnable end the splash, and each ad path posts, delays or cancels that runnable.
 */
package com.calsavik.sharkweather.activity.base

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.gson.Gson
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.ad.AdKeys
import com.calsavik.sharkweather.ad.AdWeightLoader
import com.calsavik.sharkweather.ad.AppLog
import com.calsavik.sharkweather.ad.DateUtils
import com.calsavik.sharkweather.ad.PageHelper
import com.calsavik.sharkweather.constant.AdConstant
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.db.bean.AdSplashLocalBean
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.presenter.CheckUpdateContract
import com.calsavik.sharkweather.presenter.CheckUpdatePresenter
import com.calsavik.sharkweather.service.DownloadService
import com.calsavik.sharkweather.service.LocationManager
import com.calsavik.sharkweather.util.DisplayUtils
import com.calsavik.sharkweather.util.installApk
import com.calsavik.sharkweather.util.showToast
import com.calsavik.sharkweather.widget.LoadingDialog
import java.io.File

abstract class BaseActivity : AppCompatActivity(), CheckUpdateContract.View {
    /**
     * Each permission request code and settings request code is distinct, so
     * onRequestPermissionsResult and onActivityResult can tell the download, location and install
     * flows apart.
     */
    private val PERMISSION_DOWNLOAD_APK = 0x5002
    private val SETTING_DOWNLOAD_APK = 0x5004
    //定位
    private val PERMISSION_LOCATE = 0x5003
    private val SETTING_LOCATE = 0x5005
    /**
     * An APK held back until the user allows installs from unknown sources; onActivityResult
     * installs it and clears it.
     */
    private var waitingInstalledApkFile: File? = null
    /**
     * Kept so the download can start later, after the permission prompt or the settings screen
     * returns.
     */
    private var newVersionUrl: String? = null

    //是否弹出定位对话框
    private var locationShowDialog = false

    /**
     * Created once by showLoadingDialog and reused; the location listener moves it between states,
     * and onDestroy dismisses it and clears it.
     */
    private var loadingDialog: LoadingDialog? = null

    private val checkUpdatePresenter = CheckUpdatePresenter(this)

    /**
     * These six fields are null until setAdData runs; every use is null-safe, so without that call
     * no ad shows and finishRunnable is never posted.
     */
    private var handler: Handler? = null
    private var finishRunnable: Runnable? = null
    private var activity: Activity? = null
    private var adNative: TTAdNative? = null
    private var adLayout: FrameLayout? = null
    private var adParentLayout: LinearLayout? = null

    private val SETTING_MANAGE_UNKNOWN_APP_SOURCES = 0x5001

    override fun checkUpdateStart() {

    }

    /**
     * A forced update makes the dialog non-cancelable and switches the button label; either way
     * the button starts DownloadService with the APK url under the "url" extra once permissions
     * are held.
     */
    override fun findNewVersion(forceUpdate: Boolean, apkUrl: String, title: String, content: String) {
        val dialog = androidx.appcompat.app.AlertDialog.Builder(this)
        dialog.setMessage(content)
        dialog.setCancelable(!forceUpdate)
        dialog.setTitle(title)
        dialog.setPositiveButton(resources.getString(if(forceUpdate) R.string.updateRightNow else R.string.update)) { _, _ ->
            if (DisplayUtils.hasPermissions(this, arrayOf())) {
                val bundle = Bundle()
                bundle.putString("url", apkUrl)
                startService(Intent(this, DownloadService::class.java).putExtras(bundle))
                showToast(resources.getString(R.string.updating))
            } else {
                // Saved for the PERMISSION_DOWNLOAD_APK and SETTING_DOWNLOAD_APK branches, which
                // start the download after the user grants access.
                newVersionUrl = apkUrl
                val dialog1 = androidx.appcompat.app.AlertDialog.Builder(this)
                dialog1.setCancelable(false)
                dialog1.setMessage(resources.getString(R.string.permission_update_explain))
                dialog1.setNegativeButton(resources.getString(R.string.next_time)) { nextTimeDialog, _ -> nextTimeDialog.dismiss() }
                dialog1.setPositiveButton(resources.getString(R.string.open_right_now)) { _, _ -> DisplayUtils.requestPermissions(this, arrayOf(), PERMISSION_DOWNLOAD_APK) }
                dialog1.show()
            }
        }
        dialog.show()
    }

    /**
     * Only a missing network gets a toast; failures reported while the network is available are
     * dropped without any message.
     */
    override fun checkUpdateFail(status: String, msg: String) {
        if (!DisplayUtils.isNetworkAvailable(this)) {
            showToast(R.string.netErrorPrompt)
        }
    }

    /**
     * Tells the user the installed version is current and offers a shortcut to the app market for
     * a rating.
     */
    override fun currentIsNew() {
        val dialog = androidx.appcompat.app.AlertDialog.Builder(this)
        dialog.setCancelable(false)
        dialog.setMessage(resources.getString(R.string.currentNewPrompt))
        dialog.setNegativeButton(resources.getString(R.string.close)) { closeDialog, _ -> closeDialog.dismiss() }
        dialog.setPositiveButton(resources.getString(R.string.scoreToUs)) { _, _ -> DisplayUtils.openMarket(this) }
        dialog.show()
    }

    abstract fun onLocated(location: String)

    /**
     * Every lookup resets the configuration to defaults, which sets fontScale back to 1, so the
     * system font size setting does not enlarge this activity's text.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        val configuration = Configuration()
        configuration.setToDefaults()//设置默认
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return resources
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The user is coming back from the unknown-sources settings screen; the pending APK is
        // installed only if installs are now allowed, otherwise it stays pending.
        if (requestCode == SETTING_MANAGE_UNKNOWN_APP_SOURCES) {
            waitingInstalledApkFile?.let {
                // canRequestPackageInstalls exists only from API 26 (O), so older versions leave
                // the pending file untouched here.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                    return@let
                }
                if (packageManager.canRequestPackageInstalls()) {
                    installApk(it, this)
                    waitingInstalledApkFile = null
                }
            }
        } else if (requestCode == SETTING_DOWNLOAD_APK) {
            // Back from the app details screen opened after a permanent denial; the permissions
            // are checked again before downloading.
            if (DisplayUtils.hasPermissions(this, arrayOf())) {
                val bundle = Bundle()
                bundle.putString("url", newVersionUrl)
                startService(Intent(this, DownloadService::class.java).putExtras(bundle))
                showToast(resources.getString(R.string.updating))
            }
        }else if(requestCode == SETTING_LOCATE){
            // Re-runs the location request with the dialog choice saved when it was first
            // requested.
            if (DisplayUtils.hasPermissions(this, arrayOf())) {
                requestLocation(locationShowDialog)
            }
        }

        // Forwarded for every request code so the Umeng share SDK can finish its own login and
        // share callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog?.apply {
            if (isShowing) dismiss()
            loadingDialog = null
        }
        // Cancels any update check still in flight, so its result does not come back to a
        // destroyed activity.
        checkUpdatePresenter.cancelReq()
    }

    override fun onPause() {
        super.onPause()
        // Umeng session tracking runs only after the user has accepted the agreement; onResume
        // applies the same check.
        if (SpManager.getUserAgreementHint()){
            MobclickAgent.onPause(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 1024 gates the Tencent splash: with every permission granted the ad loads,
        // otherwise the splash ends at once.
        if (requestCode == 1024) {
            if (hasAllPermissionGranted(grantResults)) {
                gdtAd()
            } else {
                handler?.post(finishRunnable)
            }
        } else if (requestCode == PERMISSION_DOWNLOAD_APK) {
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                val bundle = Bundle()
                bundle.putString("url", newVersionUrl)
                startService(Intent(this, DownloadService::class.java).putExtras(bundle))
                showToast(resources.getString(R.string.updating))
            } else {
                // shouldShowRequestPermissionRationale is false once the user chose not to be
                // asked again, so false leads to the app settings screen instead of another
                // prompt.
                val rationale = permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }

                val dialog = androidx.appcompat.app.AlertDialog.Builder(this)
                dialog.setCancelable(false)
                dialog.setMessage(resources.getString(R.string.permission_update_explain))
                dialog.setNegativeButton(resources.getString(R.string.next_time)) { nextTimeDialog, _ -> nextTimeDialog.dismiss() }
                // With rationale the button re-prompts; without it, it opens this app's details
                // screen and the result comes back as SETTING_DOWNLOAD_APK.
                dialog.setPositiveButton(resources.getString(if (rationale) R.string.nextStep else R.string.to_setting)) { _, _ ->
                    if (rationale) {
                        DisplayUtils.requestPermissions(this, arrayOf(), PERMISSION_DOWNLOAD_APK)
                    } else {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        startActivityForResult(intent, SETTING_DOWNLOAD_APK)
                    }
                }
                dialog.show()
            }
        } else if (requestCode == PERMISSION_LOCATE) {
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                requestLocation(locationShowDialog)
            } else {
                val rationale = permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }

                val dialog = androidx.appcompat.app.AlertDialog.Builder(this)
                dialog.setCancelable(false)
                dialog.setMessage(resources.getString(R.string.permission_locate_explain))
                dialog.setNegativeButton(resources.getString(R.string.next_time)) { nextTimeDialog, _ -> nextTimeDialog.dismiss() }
                // Same split as the download flow: re-prompt when a rationale is allowed,
                // otherwise open settings and resume in onActivityResult with SETTING_LOCATE.
                dialog.setPositiveButton(resources.getString(R.string.open_right_now)) { _, _ ->
                    if (rationale) {
                        DisplayUtils.requestPermissions(this, arrayOf(), PERMISSION_LOCATE)
                    } else {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        startActivityForResult(intent, SETTING_LOCATE)
                    }
                }
                dialog.show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (SpManager.getUserAgreementHint()){
            MobclickAgent.onResume(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // The listener is attached only while the activity is visible; onStop detaches it and also
        // stops location updates.
        LocationManager.registerListener(locationListener)
    }

    override fun onStop() {
        LocationManager.unregisterListener(locationListener)
        LocationManager.stop()
        super.onStop()
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
    }

    /**
     * 广点通
     */
    private fun gdtAd() {
        // Shows the Tencent SplashAD inside adLayout; the ad listener ends the splash on dismiss
        // or when no ad is available.
        adParentLayout?.visibility = View.VISIBLE
        SplashAD(
            activity, adLayout, AdKeys.gdtSplashKey,
            object : SplashADListener {
                override fun onADDismissed() {
                    handler?.post(finishRunnable)
                    adParentLayout?.visibility = View.GONE
                }

                override fun onNoAD(adError: AdError?) {
                    adParentLayout?.visibility = View.GONE
                    handler?.post(finishRunnable)
                }

                override fun onADPresent() {
                    // Once the ad is on screen the 3-second fallback is cancelled, and the ad's
                    // own dismiss callback ends the splash instead.
                    handler?.removeCallbacks(finishRunnable)
                    adLayout?.visibility = View.VISIBLE
                }

                override fun onADClicked() {
                }

                override fun onADTick(millisUntilFinished: Long) {
                }

                override fun onADExposure() {
                }

                override fun onADLoaded(expireTimestamp: Long) {
                }
            }, 0
        )
        // Fallback that ends the splash after 3 seconds if the ad has neither appeared nor failed
        // by then.
        handler?.postDelayed(finishRunnable, 3000)
    }

    /**
     * 谷歌
     */
    private fun googleAd() {
        // PageHelper.isAvailable returns a nullable result, so null is treated the same as false
        // and no ad is requested.
        if (PageHelper.isAvailable(activity) != true) {
            return
        }
        adParentLayout?.visibility = View.VISIBLE
        val interstitialAd = InterstitialAd(activity)
        interstitialAd.adUnitId = AdKeys.googleSplashKey
        interstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
            }

            override fun onAdClosed() {
                handler?.post(finishRunnable)
            }

            // A load failure only hides the container; the 2-second check below still posts
            // finishRunnable.
            override fun onAdFailedToLoad(errorCode: Int) {
                adParentLayout?.visibility = View.GONE
            }
        }
        if (!interstitialAd.isLoading && !interstitialAd.isLoaded) {
            val adRequest = AdRequest.Builder().addTestDevice("").build()
            interstitialAd.loadAd(adRequest)
        }
        // After 2 seconds a loaded interstitial is shown, and its close callback ends the splash;
        // otherwise the container is hidden and the splash ends at once.
        handler?.postDelayed({
            if (interstitialAd.isLoaded) {

                handler?.removeCallbacks(finishRunnable)
                interstitialAd.show()
            } else {
                adParentLayout?.visibility = View.GONE
                handler?.post(finishRunnable)

            }
        }, 2000)
    }

    /**
     * 穿山甲
     */
    private fun ttAd() {
        // Requests a ByteDance splash ad with a 2000 ms load timeout; unlike the other two paths,
        // this method schedules no finishRunnable of its own.
        adParentLayout?.visibility = View.VISIBLE
        //创建开屏广告请求
        val adSlot: AdSlot = AdSlot.Builder()
            .setCodeId(AdKeys.ttSplashKey)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920)
            .build()
        //请求广告
        adNative?.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            override fun onError(
                code: Int,
                message: String
            ) {
                adParentLayout?.visibility = View.GONE
            }

            override fun onTimeout() {
            }

            override fun onSplashAdLoad(ad: TTSplashAd?) {
                // A finishing or missing activity ignores the loaded ad, so no view is added to a
                // closing screen.
                if (!isPageAvailable(activity)) {
                    return
                }
                // Cancels any pending finish so the splash stays up while this ad plays; skip or
                // time-over posts finishRunnable again.
                handler?.removeCallbacks(finishRunnable)
                adParentLayout?.visibility = View.VISIBLE
                adLayout?.visibility = View.VISIBLE
                if (ad == null) {
                    return
                }
                val view = ad.splashView
                // Clears earlier children so only this splash view is in the container.
                adLayout?.removeAllViews()
                adLayout?.addView(view)
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(view: View, type: Int) {
                    }

                    override fun onAdShow(view: View, type: Int) {
                    }

                    override fun onAdSkip() {
                        handler?.post(finishRunnable)
                        adParentLayout?.visibility = View.GONE
                    }

                    override fun onAdTimeOver() {
                        handler?.post(finishRunnable)
                        adParentLayout?.visibility = View.GONE
                    }
                })
            }
        }, 2000)
    }
    /**
     * 检查更新
     */
    fun checkUpdate(){
        checkUpdatePresenter.checkUpdate()
    }

    /**
     * Plays the next letter of the sequence saved in SpManager and writes back what is left. For
     * example, with stored sequence "abcaba" and remainder "caba", showAd plays "c" and "aba" is
     * saved. When the remainder runs out, the full sequence is saved as the next remainder.
     */
    fun showSplashAdLocal() {
        if (AdConstant.AD_SWITCH == 0){
            return
        }
        val json = SpManager.getSplashJson()
        // Nothing saved yet, so a fresh sequence is built from the three weights at the end of
        // this method.
        if (json.isNotEmpty()) {
            val gson = Gson()
            val splashObject = gson.fromJson(json, AdSplashLocalBean::class.java)
            var changeString = splashObject.localChangeString ?: ""
            val originString = splashObject.localConstantString ?: ""
            val time = splashObject.time
            val now = System.currentTimeMillis()
            // Within the same day the rotation continues from the saved remainder; on a new day it
            // restarts from the full sequence and the timestamp is updated.
            if (DateUtils.isSameDay(time, now)) {
                if (changeString.isNotEmpty()) {
                    // With remainder "a", showAd plays "a" and returns "", so the full sequence is
                    // stored and the next call starts over.
                    changeString = showAd(changeString)
                    if (changeString.isNotEmpty()) {
                        splashObject.localChangeString = changeString
                    } else {
                        splashObject.localChangeString = originString
                    }
                } else {
                    if (originString.isNotEmpty()) {
                        changeString = showAd(originString)
                        if (changeString.isNotEmpty()) {
                            splashObject.localChangeString = changeString
                        } else {
                            splashObject.localChangeString = originString
                        }
                    } else {
                        // Both strings are empty, so a new sequence is built from the current
                        // weights.
                        showSplashAdService(
                            SpManager.getGDTWeight(),
                            SpManager.getTTWeight(),
                            SpManager.getGoogleWeight()
                        )
                    }
                }
            } else {
                if (originString.isNotEmpty()) {
                    changeString = showAd(originString)
                    if (changeString.isNotEmpty()) {
                        splashObject.localChangeString = changeString
                    } else {
                        splashObject.localChangeString = originString
                    }
                    splashObject.time = now
                } else {
                    showSplashAdService(
                        SpManager.getGDTWeight(),
                        SpManager.getTTWeight(),
                        SpManager.getGoogleWeight()
                    )
                }
            }
            // The updated remainder and time are written back, so the next call moves one step
            // further.
            val toJson = gson.toJson(splashObject)
            SpManager.setSplashJson(toJson)
        } else {
            showSplashAdService(SpManager.getGDTWeight(), SpManager.getTTWeight(), SpManager.getGoogleWeight())
        }
    }

    /**
     * Plays the ad for the first letter ("a" Tencent, "b" ByteDance, "c" Google; any other letter
     * plays nothing) and returns the rest; callers must pass a non-empty string because first()
     * throws on an empty one.
     */
    private fun showAd(adString: String): String {
        when (adString.first().toString()) {
            "a" -> {
                // Removes any finish already posted, so only the 3-second timer that gdtAd posts
                // stays active.
                handler?.removeCallbacks(finishRunnable)
                gdtAd()
            }
            "b" -> ttAd()
            "c" -> {
                googleAd()
            }
        }
        // For example, "abcaba" plays the "a" ad and returns "bcaba"; a one-letter input returns
        // "".
        return adString.substring(1, adString.length)
    }

    /**
     * An empty grantResults array, as from an interrupted request, counts as all granted.
     */
    private fun hasAllPermissionGranted(grantResults: IntArray): Boolean {
        for (grantResult in grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    fun toInstallApk(apkFile: File) {
        // From API 26 on, installing needs the unknown-sources permission; without it the file is
        // kept and the settings screen opens, and installation finishes in onActivityResult.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && !packageManager.canRequestPackageInstalls()) {
            // The settings screen is opened on the UI thread, so callers on other threads can use
            // this method.
            this@BaseActivity.runOnUiThread {
                // 先申请安装未知来源应用的权限，授权后在 onActivityResult 中安装
                waitingInstalledApkFile = apkFile
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName"))
                startActivityForResult(intent, SETTING_MANAGE_UNKNOWN_APP_SOURCES)
            }
        } else {
            installApk(apkFile, this)
        }
    }

    /**
     * Must be called before any splash method; it stores the host activity, ad views, the handler
     * and the runnable that ends the splash.
     */
    fun setAdData(
        activity: Activity,
        adNative: TTAdNative?,
        adLayout: FrameLayout,
        adParentLayout: LinearLayout? = null,
        handler: Handler? = null, finishRunnable: Runnable? = null
    ) {
        this.activity = activity
        this.adNative = adNative
        this.handler = handler
        this.finishRunnable = finishRunnable
        this.adLayout = adLayout
        this.adParentLayout = adParentLayout
    }

    /**
     * 广告顺序
     * a: 广点通  b:穿山甲  c:谷歌
     */
    fun showSplashAdService(gdtProportion: Int, ttProportion: Int, googleProportion: Int) {
        if (AdConstant.AD_SWITCH == 0) {
            return
        }
        // Keyed by weight and letter, so equal weights keep both networks ("2a", "2b"); the keys
        // sort by weight, so "2b" comes before "10a".
        val adMap = mutableMapOf<String, String>()
        // A weight of 0 leaves that network out of the sequence entirely.
        if (gdtProportion != 0) {
            adMap["${gdtProportion}a"] = "a"
        }
        if (ttProportion != 0) {
            adMap["${ttProportion}b"] = "b"
        }
        if (googleProportion != 0) {
            adMap["${googleProportion}c"] = "c"
        }
        // With keys in ascending weight order, firstProportion, secondProportion and
        // thirdProportion below take the smallest, middle and largest entries; missing entries
        // become "".
        val adProportion = adMap.keys.toSortedSet(AdWeightLoader.weightKeyOrder)
        val firstProportion = if (adProportion.isEmpty()) "" else adProportion.first()
        if (adProportion.contains(firstProportion)) {
            adProportion.remove(firstProportion)
        }

        val secondProportion = if (adProportion.isEmpty()) "" else adProportion.first()
        if (adProportion.contains(secondProportion)) {
            adProportion.remove(secondProportion)
        }

        val thirdProportion = if (adProportion.isEmpty()) "" else adProportion.first()
        if (adProportion.contains(thirdProportion)) {
            adProportion.remove(thirdProportion)
        }

        // The names are reversed on purpose: first is the heaviest network and third the lightest,
        // so the loop below is driven by the largest count.
        val first = if (adMap.containsKey(thirdProportion)) adMap[thirdProportion] else null
        val second = if (adMap.containsKey(secondProportion)) adMap[secondProportion] else null
        val third = if (adMap.containsKey(firstProportion)) adMap[firstProportion] else null
        var finalAdString = ""
        // dropLast(1) removes the network letter, so "10a" gives 10; -1 marks an absent entry.
        var firstCount = if(thirdProportion.isNotEmpty()) thirdProportion.dropLast(1).toInt() else -1
        var secondCount = if(secondProportion.isNotEmpty()) secondProportion.dropLast(1).toInt() else -1
        var thirdCount = if(firstProportion.isNotEmpty()) firstProportion.dropLast(1).toInt() else -1
        // Each pass adds one heaviest letter, then one middle letter while any remain, and one
        // lightest letter only in a pass that also added a middle letter. With weights a=3, b=2,
        // c=1 the passes give "abc", "ab" and "a", for "abcaba", six letters in all.
        if (firstCount>0){
            while (firstCount>0){
                finalAdString += first
                firstCount--
                if (secondCount>0){
                    finalAdString += second
                    secondCount--
                    if (thirdCount>0){
                        finalAdString += third
                        thirdCount--
                    }
                }
            }
        }else{
            // When fewer networks are present, the same interleaving runs over the remaining one
            // or two counts.
            if (secondCount>0){
                while (secondCount>0){
                    finalAdString += second
                    secondCount--
                    if (thirdCount>0){
                        finalAdString += third
                        thirdCount--
                    }
                }
            }else{
                while (thirdCount>0){
                    finalAdString += third
                    thirdCount--
                }
            }
        }
        if (finalAdString.isNotEmpty()){
            // Plays the first letter now and saves both the full sequence and the remainder with
            // the current time for showSplashAdLocal.
            val changeString = showAd(finalAdString)

            val toJson = Gson().toJson(AdSplashLocalBean(finalAdString, changeString, System.currentTimeMillis()))
            SpManager.setSplashJson(toJson)
        }
    }

    fun isPageAvailable(activity: Activity?): Boolean {
        // A null or finishing activity counts as unavailable.
        return activity != null && !activity.isFinishing
    }
    /**
     * 定位
     */
    private val locationListener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(bdLocation: BDLocation) {
            AppLog.log("","得到定位结果"+bdLocation)
            val localName = bdLocation.district
            val latitude = bdLocation.latitude
            val longitude = bdLocation.longitude
            // Without a network the fix is not saved and the listener stays registered, so a later
            // callback can still succeed.
            if (!DisplayUtils.isNetworkAvailable(this@BaseActivity)) {
                loadingDialog?.setLoadingState(5)
                return
            }
            // Double.MIN_VALUE in latitude or longitude is treated as no fix, which leaves the
            // listener registered for the next result.
            if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE) {
                loadingDialog?.setLoadingState(4)
                return
            }
            // Only a usable fix stops location updates, so one fix is saved per request.
            LocationManager.unregisterListener(this)
            LocationManager.stop()
            loadingDialog?.setLoadingState(3)
            // Coordinates are stored as "latitude,longitude", for example "31.2,121.5", and that
            // same string is passed to onLocated.
            val coordinates = "$latitude,$longitude"
            SpManager.locationLat = coordinates
            SpManager.locationCity = bdLocation.city ?: ""
            // Saves the located district under id 0L together with the coordinates through
            // SpManager.
            SpManager.insertOrUpdateData(LocalCityWeatherData(0L, city = localName, location = coordinates))
            onLocated(coordinates)
            locationShowDialog = false
        }

        override fun onLocDiagnosticMessage(locType: Int, diagnosticType: Int, diagnosticMessage: String?) {
            super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage)
        }
    }
    /**
     * 发起定位
     */
    fun requestLocation(showDialog: Boolean = false) {
        // Saved so the permission and settings branches can re-enter this method with the same
        // dialog choice.
        locationShowDialog = showDialog
        // Location starts only when requestPermissions returns true; otherwise the
        // PERMISSION_LOCATE branch of onRequestPermissionsResult calls this method again once
        // access is granted.
        if (DisplayUtils.requestPermissions(this, arrayOf(), PERMISSION_LOCATE)) {
            LocationManager.requestLocation()
            if (showDialog) {
                showLoadingDialog(object : LoadingDialog.BtnClickCallback {
                    override fun onButtonClick(dialog: Dialog, button: Int) {
                        // 1: 取消  2: 重试
                        when (button) {
                            1 -> {
                                LocationManager.stop()
                                dialog.dismiss()
                            }
                            2 -> {
                                // Retry requests location again without opening a second dialog,
                                // then closes this one.
                                requestLocation(false)
                                dialog.dismiss()
                            }
                        }
                    }
                })?.show()
            }
        }
    }
    /**
     * 显示定位弹窗
     */
    private fun showLoadingDialog(callback: LoadingDialog.BtnClickCallback): LoadingDialog? {
        // The dialog and its callback are created once; later calls get the same instance, and the
        // callback passed to them is ignored.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this, true)
            loadingDialog!!.setBtnClickCallback(callback)
            loadingDialog!!.setButtonText(getString(R.string.cancel), getString(R.string.reTry))
            loadingDialog!!.setMessageText(getString(R.string.locating), getString(R.string.locateFail), getString(R.string.locateSuccess),getString(R.string.notnetwork))
        }
        return loadingDialog
    }

}
