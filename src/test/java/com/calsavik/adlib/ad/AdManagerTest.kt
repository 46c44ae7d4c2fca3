/*
 * Tests AdManager's ad dialog after StandIn.start(). The first test shows and dismisses the dialog
 * three times, then checks that a fourth request adds no dialog. The second lets one dialog show,
 * then stores a truncated server answer through AdSp and checks that getAdData yields null.
 */
package com.calsavik.adlib.ad

import android.app.Activity
import android.os.Looper
import com.calsavik.adlib.sp.AdSp
import com.calsavik.sharkweather.net.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {

    @Test
    fun adDialogShowsOnlyAsOftenAsTheServerAllows() {
        StandIn.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // the server allows 3 shows of its ad
        repeat(3) { shown ->
            AdManager.showAdDialog(activity)
            // The wait ends once the shown count passes the loop index, so each round sees its own
            // new dialog before dismissing it.
            StandIn.awaitMain { ShadowDialog.getShownDialogs().size > shown }
            ShadowDialog.getLatestDialog().dismiss()
        }
        assertEquals(3, ShadowDialog.getShownDialogs().size)

        AdManager.showAdDialog(activity)
        // No event marks a refusal, so the looper is idled 100 times with 10 ms real sleeps, about
        // a second, to give a fourth dialog time to appear.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(3, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun aCutOffServerAnswerDropsTheKeptAd() {
        StandIn.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdManager.showAdDialog(activity)
        StandIn.awaitMain { ShadowDialog.getShownDialogs().isNotEmpty() }

        val adSp = AdSp(activity.applicationContext)
        // This JSON stops in the middle of an object, so it cannot be parsed, and no ad may be
        // returned for it.
        adSp.setServerAdStr("{\"data\":{\"qid\":4,")
        assertNull(adSp.getAdData())
    }
}
