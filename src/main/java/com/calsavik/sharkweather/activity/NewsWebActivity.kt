/*
 * Hosts a WebView for the url extra. The title bar follows the page's own title, a share button
 * shares a screenshot of the screen, and edge drags navigate. Back first walks the WebView's
 * history before leaving, and a left-edge drag uses that same back path.
 */
package com.calsavik.sharkweather.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.customview.widget.ViewDragHelper
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.activity.base.BaseActivity
import com.calsavik.sharkweather.util.captureActivity
import com.calsavik.sharkweather.util.showToastRes
import com.calsavik.sharkweather.widget.BrowserRootLayout
import com.calsavik.sharkweather.widget.ShareBean
import com.calsavik.sharkweather.widget.ShareDialog
import kotlinx.android.synthetic.main.activity_news_web.*

/**
 * A web page for the extra "url": a news article (with "categoryName" and "videoNews" = "1" for a
 * video article), the privacy page or a pushed link. "showShare" false hides the share button.
 * Dragging from the left edge goes back, from the right edge forward.
 */
class NewsWebActivity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_web)
        // Shown only until the page reports a non-empty title of its own.
        webTitle.text = intent.getStringExtra("categoryName")
        btn_back.setOnClickListener { onBackPressed() }
        btn_share.visibility = if (intent.getBooleanExtra("showShare", true)) View.VISIBLE else View.GONE
        btn_share.setOnClickListener {
            // A null screenshot shows the network-error prompt instead of opening an empty share
            // dialog.
            val screenshot = captureActivity()
            if (screenshot != null) ShareDialog(this, ShareBean(bitmap = screenshot)).show() else showToastRes(R.string.netErrorPrompt)
        }
        webView.settings.javaScriptEnabled = true
        // Only a video article (videoNews "1") may autoplay media; any other value, or a missing
        // extra, requires a tap first.
        webView.settings.mediaPlaybackRequiresUserGesture = intent.getStringExtra("videoNews") != "1"
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                if (!title.isNullOrEmpty()) webTitle.text = title
            }
        }
        browserRoot.setGestureListener(object : BrowserRootLayout.GestureListener {
            override fun onViewMaxPositionArrive(edgeFlags: Int, view: ImageView) {}

            override fun onViewMaxPositionReleased(edgeFlags: Int, view: ImageView) {
                if (edgeFlags == ViewDragHelper.EDGE_LEFT) onBackPressed() else webView.goForward()
            }

            // The left edge can always start a drag, but the right edge only when there is forward
            // history. So on a fresh page a right drag never starts, and every release other than
            // a left-edge one means forward.
            override fun dragStartedEnable(edgeFlags: Int, view: ImageView): Boolean =
                edgeFlags == ViewDragHelper.EDGE_LEFT || webView.canGoForward()
        })
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        // The WebView is destroyed before the activity's own teardown runs.
        webView.destroy()
        super.onDestroy()
    }

    override fun onLocated(location: String) {}
}
