/*
 * Shows one weather page per saved city in a swipeable pager, with the city name, a location icon
 * for cities whose stored data has a location, and a background that crossfades to match the
 * weather. onCreate wires the listeners, then waits for the first layout so initData can give each
 * page the background's measured height. titleList and fragmentList are filled in stored-city
 * order and are indexed by pager position. A popup offers sharing a capture of the current page or
 * opening settings, and an update check may offer a download. Sharing and downloading both may
 * need a storage permission request, whose result returns to onRequestPermissionsResult keyed by
 * REQ_SHARE or REQ_DOWNLOAD.
 */
package com.calsavik.sharkweather.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.viewpager.widget.ViewPager
import androidx.appcompat.widget.AppCompatImageButton
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.content.DialogInterface
import android.content.Intent
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.activity.base.BaseActivity
import com.calsavik.sharkweather.adapter.base.TitledFragmentAdapter
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.util.DisplayUtils
import com.calsavik.sharkweather.util.showToast
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.manager.SpManager
import com.calsavik.sharkweather.fragment.IndexWeatherFragment
import com.calsavik.sharkweather.presenter.CheckUpdatePresenter
import com.calsavik.sharkweather.service.DownloadService
import com.calsavik.sharkweather.widget.CommonDialog
import com.calsavik.sharkweather.widget.OperateDialog
import com.calsavik.sharkweather.widget.PagerIndicatorView
import com.calsavik.sharkweather.widget.ShareBean
import com.calsavik.sharkweather.widget.ShareDialog

class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * The presenter is given this activity; update results come back through the overridden
     * callbacks further down.
     */
    private val checkUpdatePresenter = CheckUpdatePresenter(this)

    /**
     * Request codes for the permission flows: (1 shl 12) + 1 = 4097 for sharing and 4098 for
     * downloading. onRequestPermissionsResult tells the two flows apart by these values.
     */
    private val REQ_SHARE = (0x1 shl 12) + 1
    private val REQ_DOWNLOAD = (0x1 shl 12) + 2

    private var mAdapter: TitledFragmentAdapter? = null
    private var morePopup: PopupWindow? = null
    private var mShareDialog: ShareDialog? = null
    private var mOperationDialog: OperateDialog? = null

    /**
     * Parallel lists in stored-city order, so pager position n gives both the page and its title.
     */
    private var fragmentList: MutableList<IndexWeatherFragment> = mutableListOf()
    private var titleList: MutableList<String> = mutableListOf()

    /**
     * Set only when an update download has to wait for a permission grant;
     * onRequestPermissionsResult reads it once the grant arrives.
     */
    private var newVersionUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        initView()
        // initData must wait until bgImage has been laid out, because it reads measuredHeight,
        // which is still 0 before the first layout pass. The listener removes itself so the pages
        // are built only once.
        findViewById<ImageView>(R.id.bgImage).viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                initData()
                findViewById<ImageView>(R.id.bgImage).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        // findNewVersion clears this flag, so the check is skipped on later starts in the same
        // process once a new version has been offered.
        if (SharkApp.needCheckUpdate) checkUpdatePresenter.checkUpdate()

    }

    private fun initData(){
        // Each stored city becomes one title and one page, both appended in the same order.
        SpManager.getLocalCityWeatherData().forEach {
            titleList.add(it.city)
            fragmentList.add(IndexWeatherFragment.newInstance(findViewById<ImageView>(R.id.bgImage).measuredHeight,it))
        }


        mAdapter = TitledFragmentAdapter(supportFragmentManager, fragmentList, titleList)

        findViewById<ViewPager>(R.id.viewPager).adapter = mAdapter
        findViewById<PagerIndicatorView>(R.id.pagerIndicatorView).notifyChanged(findViewById<ViewPager>(R.id.viewPager))
        // This assumes at least one city is saved; an empty list throws here.
        findViewById<TextView>(R.id.currentCityName).text = titleList[0]

        // The icon needs explicit bounds, because setCompoundDrawables draws nothing without them.
        val rightIcon = ActivityCompat.getDrawable(this, R.drawable.icon_location_white)!!
        rightIcon.setBounds(0,0,rightIcon.intrinsicWidth,rightIcon.intrinsicHeight)
        if (SpManager.getLocalCityWeatherData()[0].location != null){
            findViewById<TextView>(R.id.currentCityName).setCompoundDrawables(null,null,rightIcon,null)
        }

        // The page comes from the "index" extra when it is present, otherwise from the stored
        // index. It is then written back so the saved index matches the visible page.
        intent?.let {
            var index = 0
            if (it.extras != null && it.extras.containsKey("index") == true){
                index = it.extras.getInt("index",0)
            }else{
                // The last valid page index (size - 1) is passed along with the request for the
                // stored index.
                index = SpManager.getCurrentCityIndex(titleList.size - 1)
            }
            findViewById<ViewPager>(R.id.viewPager).currentItem = index
            SpManager.saveCurrentCityIndex(index)
        }

    }

    @SuppressLint("RestrictedApi")
    private fun initView() {
        findViewById<LinearLayout>(R.id.toCityManagerBox).setOnClickListener(this)
        findViewById<AppCompatImageButton>(R.id.moreBtn).setOnClickListener(this)

        // Keeps up to 8 pages on each side of the current one alive, so swiping between cities
        // does not rebuild their fragments.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 8
        findViewById<ViewPager>(R.id.viewPager).pageMargin = DisplayUtils.dp2px(this,5)

        // The indicator is attached to the pager here, and initData calls notifyChanged after the
        // adapter is set so it picks up the page count.
        findViewById<PagerIndicatorView>(R.id.pagerIndicatorView).attatchViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Stored data is read again by position, which relies on it being in the same
                // order as titleList. The icon is cleared for a city without a location, so it
                // does not carry over from the previous page.
                findViewById<TextView>(R.id.currentCityName).text = titleList[position]

                val rightIcon = ActivityCompat.getDrawable(this@MainActivity, R.drawable.icon_location_white)!!
                rightIcon.setBounds(0,0,rightIcon.intrinsicWidth,rightIcon.intrinsicHeight)

                if (SpManager.getLocalCityWeatherData()[position].location != null){
                    findViewById<TextView>(R.id.currentCityName).setCompoundDrawables(null,null,rightIcon,null)
                }else{
                    findViewById<TextView>(R.id.currentCityName).setCompoundDrawables(null,null,null,null)
                }

                // 更新当前Page
                SpManager.saveCurrentCityIndex(position)
            }

        })
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.toCityManagerBox -> {
                startActivity(Intent(this@MainActivity, CityManageActivity::class.java))
                overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
                // This screen is finished here, so the next start runs initData again and rebuilds
                // the pages from the saved cities.
                finish()
            }
            R.id.moreBtn -> showMorePopup()
        }
    }

    /**
     * 显示分享和设置弹窗
     */
    private fun showMorePopup() {
        // The popup and its listeners are built on first use and then reused on every later tap.
        if(morePopup==null){
            val morePopupView = layoutInflater.inflate(R.layout.view_popup_more,null)
            val shareBtn = morePopupView.findViewById<AppCompatImageButton>(R.id.shareBtn)
            val settingBtn = morePopupView.findViewById<AppCompatImageButton>(R.id.settingBtn)

            shareBtn.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // If the permissions are already held, sharing goes ahead at once. Otherwise
                    // an explanation dialog appears first, and its button makes the real request,
                    // whose result returns through onRequestPermissionsResult with REQ_SHARE.
                    if (DisplayUtils.requestPermissions(this@MainActivity,
                                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE), REQ_SHARE,false)) {
                        toShare()
                    }else{
                        showOptionDialog(resources.getString(R.string.needPermissionToSharePrompt), resources.getString(R.string.nextStep),false,object : OperateDialog.BtnClickCallback{
                            override fun onBtnClick(dialog: Dialog) {
                                DisplayUtils.requestPermissions(this@MainActivity,
                                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE), REQ_SHARE)
                                dialog.dismiss()
                            }
                        })
                    }

                    morePopup!!.dismiss()
                }
            })

            settingBtn.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    startActivity(Intent(this@MainActivity,SettingActivity::class.java))
                    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
                    morePopup!!.dismiss()
                }
            })

            // The popup is 40dp wide and 100dp tall. Setting a background together with outside
            // touchable lets a touch outside the popup close it.
            morePopup = PopupWindow(morePopupView, DisplayUtils.dp2px(this@MainActivity,40), DisplayUtils.dp2px(this@MainActivity,100))
            morePopup!!.setBackgroundDrawable(ActivityCompat.getDrawable(this@MainActivity, R.color.transparent))
            morePopup!!.animationStyle = R.style.popup_window_anim
            morePopup!!.isFocusable = true
            morePopup!!.isOutsideTouchable = true
            morePopup!!.update()

        }

        // The popup opens below moreBtn, moved 20px left and 20px down.
        morePopup!!.showAsDropDown(findViewById<AppCompatImageButton>(R.id.moreBtn),-20,20)

    }

    private fun toShare() {
        // 获取天气数据，生成分享图片，弹出分享菜单
        // 判断数据是否加载完毕
        val showingFragment = fragmentList[findViewById<ViewPager>(R.id.viewPager).currentItem]
        if (!showingFragment.isDataLoaded) {
            showToast(R.string.errorShareWhenDataLoadingPrompt)
            return
        }
        if (showingFragment.isDataNull) {
            showToast(R.string.weatherDataNull)
            return
        }


        val bmp = showingFragment.captureScrollView() // 截屏
        if (bmp != null) {
            // The status bar's height is cut from the top of the capture.
            val top = DisplayUtils.getStatusBarHeight(this)
            // For example, a 1080x3000 capture with a 63px status bar gives a 1080x2937 bitmap
            // that starts at y = 63.
            Bitmap.createBitmap(bmp, 0, top, bmp.width, bmp.height - top).let {
                // 显示分享菜单
                showShareBoard(ShareBean(it))
            }
        } else {
            showToast(R.string.netErrorPrompt)
        }
    }

    private fun showShareBoard(shareBean: ShareBean) {
        // A new dialog is created for each share, and the field keeps only the latest one so
        // onDestroy can dismiss it.
        mShareDialog = ShareDialog(this, shareBean)
        mShareDialog!!.show()
    }

    /**
     * Nothing is shown when the check starts, fails or finds that the current version is already
     * new.
     */
    override fun checkUpdateStart() {

    }

    @SuppressLint("SetTextI18n")
    override fun findNewVersion(forceUpdate: Boolean, apkUrl: String, title: String, content: String) {
        val dialog = CommonDialog(this)
        // The button reads "update right now" when the update is forced. Without the permission,
        // apkUrl is saved to newVersionUrl only when the user agrees to the explanation dialog,
        // and the download then starts from onRequestPermissionsResult.
        dialog.setOkBtn(resources.getString(if (forceUpdate) R.string.updateRightNow else R.string.update), DialogInterface.OnClickListener { _, _ ->
                if (DisplayUtils.requestPermissions(this@MainActivity,
                                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE), REQ_DOWNLOAD,false)) {
                    val data = Bundle()
                    data.putString("url", apkUrl)
                    startService(Intent(this@MainActivity, DownloadService::class.java).putExtras(data))
                    showToast(resources.getString(R.string.updating))
                }else{
                    showOptionDialog(resources.getString(R.string.needPermissionToUpdatePrompt), resources.getString(R.string.nextStep),false,object : OperateDialog.BtnClickCallback{
                        override fun onBtnClick(dialog: Dialog) {
                            newVersionUrl = apkUrl
                            DisplayUtils.requestPermissions(this@MainActivity,
                                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE), REQ_DOWNLOAD)
                            dialog.dismiss()
                        }
                    })
                }
        })
        dialog.setCancelBtn(resources.getString(R.string.next_time), null)

        dialog.show()
        dialog.setTitle(title)
        dialog.setMessage(content)
        // A forced update cannot be dismissed with back; only the buttons close it.
        dialog.setCancelable(!forceUpdate)

        SharkApp.needCheckUpdate = false

    }

    override fun checkUpdateFail(status: String, msg: String) {

    }

    override fun currentIsNew() {

    }

    // Each page locates its own city.
    override fun onLocated(location: String) {}

    fun onWeatherChanged(data: LocalCityWeatherData) {
        var bgSource = 0
        // The sunrise and sunset times default to 06:00 and 18:00 when there is no forecast;
        // otherwise they come from the first forecast day.
        val weatherClimate = DisplayUtils.formatClimate(data.now!!.climate)

        var sunRise = "06:00"
        var sunSet = "18:00"

        if (data.future != null) {
            sunRise = DisplayUtils.formatText(data.future!![0].sunrise)!!
            sunSet = DisplayUtils.formatText(data.future!![0].sunset)!!
        }

        when {
            weatherClimate!!.contains("晴") -> bgSource = if (DisplayUtils.isDaytime(this, sunRise, sunSet)) R.drawable.bg_sunny_day else R.drawable.bg_sunny_night
            weatherClimate.contains("雨") -> bgSource = if (DisplayUtils.isDaytime(this, sunRise, sunSet)) R.drawable.bg_rain_day else R.drawable.bg_rain_night
            weatherClimate.contains("雪") -> bgSource = if (DisplayUtils.isDaytime(this, sunRise, sunSet)) R.drawable.bg_snow_day else R.drawable.bg_snow_night
            weatherClimate.contains("阴") -> bgSource = if (DisplayUtils.isDaytime(this, sunRise, sunSet)) R.drawable.bg_overcast_day else R.drawable.bg_overcast_night
            weatherClimate.contains("沙") -> bgSource = if (DisplayUtils.isDaytime(this, sunRise, sunSet)) R.drawable.bg_sand_day else R.drawable.bg_sand_night
            weatherClimate.contains("云") -> bgSource = if (DisplayUtils.isDaytime(this, sunRise, sunSet)) R.drawable.bg_cloudy_day else R.drawable.bg_cloudy_night
            weatherClimate.contains("雾") -> bgSource = if (DisplayUtils.isDaytime(this, sunRise, sunSet)) R.drawable.bg_fog_day else R.drawable.bg_fog_night
            weatherClimate.contains("霾") -> bgSource = if (DisplayUtils.isDaytime(this, sunRise, sunSet)) R.drawable.bg_fog_day else R.drawable.bg_fog_night
            weatherClimate.contains("风") -> bgSource = if (DisplayUtils.isDaytime(this, sunRise, sunSet)) R.drawable.bg_wind_day else R.drawable.bg_wind_night
            else -> bgSource = if (DisplayUtils.isDaytime(this, sunRise, sunSet)) R.drawable.bg_sunny_day else R.drawable.bg_sunny_night

        }

        val currentBg = findViewById<ImageView>(R.id.bgImage).drawable
        // Once a transition has been set, its layer 1 is the background shown now, so the next
        // crossfade starts from it. On the very first call the fade starts from the sunny-day
        // image. Each fade lasts 500 ms.
        if (currentBg is TransitionDrawable) {
            val layers = arrayOf(currentBg.getDrawable(1), ActivityCompat.getDrawable(this, bgSource))

            val transitionDrawable = TransitionDrawable(layers)

            findViewById<ImageView>(R.id.bgImage).setImageDrawable(transitionDrawable)

            transitionDrawable.startTransition(500)
        } else {
            val layers = arrayOf(ActivityCompat.getDrawable(this, R.drawable.bg_sunny_day), ActivityCompat.getDrawable(this, bgSource))

            val transitionDrawable = TransitionDrawable(layers)

            findViewById<ImageView>(R.id.bgImage).setImageDrawable(transitionDrawable)

            transitionDrawable.startTransition(500)
        }
    }

    override fun onPause() {
        super.onPause()
        // Every page is marked as not loaded, so toShare refuses until a page reports loaded data
        // again.
        fragmentList.forEach { it.isDataLoaded = false }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dialogs that are still showing are dismissed, and the references are dropped along with
        // the activity.
        if(mShareDialog!=null){
            if (mShareDialog!!.isShowing) mShareDialog!!.dismiss()
            mShareDialog = null
        }

        if (mOperationDialog!=null){
            if (mOperationDialog!!.isShowing) mOperationDialog!!.dismiss()
            mOperationDialog = null
        }
        // The request is cancelled so a late update result does not reach this destroyed
        // activity.
        checkUpdatePresenter.cancelReq()
    }

    /**
     * 显示Dialog
     */
    private fun showOptionDialog(msgText:String, btnText:String, cancelable: Boolean=false, btnClickCallback: OperateDialog.BtnClickCallback){
        // The dialog is created once, so the cancelable flag from the first call stays for later
        // calls, while the message, button text and callback are replaced on each call.
        if (mOperationDialog == null){
            mOperationDialog = OperateDialog(this@MainActivity,cancelable,msgText)
        }
        mOperationDialog!!.show()
        mOperationDialog!!.setBtnClickCallback(btnClickCallback)
        mOperationDialog!!.setMessageText(msgText)
        mOperationDialog!!.setBtnText(btnText)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQ_SHARE){
            // Only the first result is checked, which here is READ_EXTERNAL_STORAGE, because both
            // flows request the same two permissions in the same order.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                toShare()
            }
        }else if (requestCode == REQ_DOWNLOAD){

            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // A grant starts the download only when newVersionUrl was set by the update
                // dialog's explanation path.
                newVersionUrl?.let {
                    val data = Bundle()
                    data.putString("url", newVersionUrl)
                    startService(Intent(this@MainActivity, DownloadService::class.java).putExtras(data))
                    showToast(resources.getString(R.string.updating))
                }
            }
        }
    }
}
