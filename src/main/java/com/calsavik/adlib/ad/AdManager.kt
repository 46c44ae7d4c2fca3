/*
 * Fetches the self-served ad definition on an IO thread and records it in AdSp. Then, on the main
 * thread, it shows an image dialog whose button or image opens the ad's link. showAdDialog is the
 * only entry point; show and open run only after the fetch has finished or failed, and each call
 * creates its own AdSp.
 */
package com.calsavik.adlib.ad

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.calsavik.adlib.api.IAdApi
import com.calsavik.adlib.data.AdData
import com.calsavik.adlib.net.AdRetrofitUtil
import com.calsavik.adlib.sp.AdSp
import com.calsavik.sharkweather.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The self-served ad dialog: the ad server names one ad and how often it may show; AdSp keeps that
 * count and each shown dialog uses one.
 */
object AdManager {
    /** The ad position this app shows; AdSp answers only ads of this qid. */
    private const val QID = 4
    private const val AD_URL = "http://api.service.example/ad/index.html"

    /**
     * Fetches the ad data, hands it to AdSp (a changed answer starts a new count), then shows the
     * dialog if AdSp still allows a show. A failed fetch shows from what AdSp already keeps.
     */
    fun showAdDialog(activity: Activity) {
        val adSp = AdSp(activity.applicationContext)
        // The request asks the server for position QID of this app's package, as the query
        // parameters package and qid=4.
        val url = "$AD_URL?package=${activity.packageName}&qid=$QID"
        // onErrorReturnItem turns any network or body failure into Unit, so no error ever reaches
        // subscribe, which has no error handler, and show always runs.
        AdRetrofitUtil.getApiRetrofit(url).create(IAdApi::class.java).getAdData(url)
            .map { body -> adSp.setServerAdStr(body.string()) }
            .onErrorReturnItem(Unit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { show(activity, adSp) }
    }

    private fun show(activity: Activity, adSp: AdSp) {
        // The fetch can finish after the page has closed; a finishing activity gets no dialog.
        if (activity.isFinishing) return
        val data = adSp.getAdData() ?: return
        val image = ImageView(activity).apply { adjustViewBounds = true }
        Glide.with(activity).load(data.img).into(image)
        val dialog = AlertDialog.Builder(activity)
            .setTitle(data.title)
            .setView(image)
            .setPositiveButton(R.string.open_right_now) { _, _ -> open(activity, data) }
            .setNegativeButton(R.string.close, null)
            .show()
        // The image listener is set after show() because it needs the dialog to dismiss. The
        // positive button closes the dialog by itself as an AlertDialog button.
        image.setOnClickListener {
            dialog.dismiss()
            open(activity, data)
        }
    }

    private fun open(activity: Activity, data: AdData) {
        // An ad without a URL makes both the button and the image only close the dialog.
        if (data.url.isNullOrEmpty()) return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.url)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
