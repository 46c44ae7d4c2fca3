/*
 * Checks the URL NewsWebActivity loads, its title and whether its share button shows, for two ways
 * in: an intent shaped like the news list's, and the privacy link in the splash agreement dialog.
 * open builds the activity through setup and reads the shadow WebView's last loaded URL, the
 * webTitle text and btn_share's visibility. It always tears the controller down in finally. In the
 * second case the privacy intent is the one the splash actually started, taken from its shadow.
 */
package com.calsavik.sharkweather.activity

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.app.SharkApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NewsWebActivityTest {

    /** Opens [intent]; gives the url its web view loaded, the title and whether share shows. */
    private fun open(intent: Intent): Triple<String?, CharSequence, Int> {
        val controller = Robolectric.buildActivity(NewsWebActivity::class.java, intent).setup()
        try {
            val web = controller.get()
            return Triple(shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl,
                web.findViewById<TextView>(R.id.webTitle)!!.text, web.findViewById<View>(R.id.btn_share)!!.visibility)
        } finally {
            // The teardown sits in finally, so a failed lookup still destroys the activity before
            // the next case.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun itLoadsTheNewsItemAndThePrivacyLinkItIsGiven() {
        // a news item, with the extras the news list passes
        val news = Intent(SharkApp.instance, NewsWebActivity::class.java)
            .putExtra("url", "http://api.forecast-news.example/news/detail/recommend/0.html")
            .putExtra("videoNews", "0").putExtra("categoryName", "推荐")
        // For a news item the title comes from the categoryName extra and the share button is
        // visible.
        assertEquals(Triple("http://api.forecast-news.example/news/detail/recommend/0.html", "推荐", View.VISIBLE), open(news))

        // the privacy link in the agreement dialog of the first start
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        try {
            val link = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.mBottomAgree)!!
            (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java).single().onClick(link)
            // nextStartedActivity takes the intent the link started off the shadow's queue and
            // reopens it as a NewsWebActivity.
            val privacy = open(shadowOf(splash.get()).nextStartedActivity)
            assertEquals("http://app.example/privacy", privacy.first)
            // Unlike a news item, the privacy page hides the share button.
            assertEquals(View.GONE, privacy.third)
        } finally {
            splash.pause().stop().destroy()
        }
    }
}
