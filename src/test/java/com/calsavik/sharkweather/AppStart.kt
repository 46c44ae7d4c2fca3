/*
 * Walks through the app's first screens from a fresh install. It starts from the launcher intent,
 * builds each activity, runs the main looper until that activity starts another one or a time
 * limit passes, then prints the screen's texts and any dialog. When the agreement dialog appears,
 * it ticks the box and confirms. The loop ends when nothing is started or after four screens.
 */
package com.calsavik.sharkweather

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.calsavik.sharkweather.net.StandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The README's start command (`mvn -B test -Dtest=AppStart`; the plain test run leaves it out): a fresh
 * install started from the manifest's launcher activity under Robolectric, with the server stand-in up.
 * It prints each screen the user comes to: the activity, any dialog and the visible texts. The user
 * accepts the agreement dialog (-Dstart.agree=false leaves it open); the app then goes on by itself.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        StandIn.start()
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screens = 0
        // screens++ is a post-increment, so at most four screens are built; a null intent ends the
        // run early.
        while (intent != null && screens++ < 4) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // Three seconds run before printing so the screen has settled; an activity started
            // within them is kept and followed without further waiting.
            val started = runFor(activity, 3000)
            show(activity)
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            val agree = dialog?.findViewById<CheckBox>(R.id.mCbAgree)
            // Only the agreement dialog has mCbAgree, so other dialogs are left alone; the
            // property start.agree=false skips the tap.
            if (agree != null && System.getProperty("start.agree") != "false") {
                println("> the user ticks the agreement and taps 同意")
                agree.isChecked = true
                dialog.findViewById<View>(R.id.tv_enter)!!.performClick()
            }
            // If nothing started in the first three seconds, the screen gets up to 20 more, which
            // covers the start that follows an accepted agreement.
            intent = started ?: runFor(activity, 20000)
        }
    }

    /** Runs the main looper, its clock going on, for [ms] or until [activity] starts another screen. */
    private fun runFor(activity: Activity, ms: Long): Intent? {
        // For ms=3000 this is 30 rounds of 100 ms of looper time each; the 10 ms real sleep gives
        // other threads time to post to the main looper.
        repeat((ms / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // nextStartedActivity consumes the started intent, so it is returned at once to the
            // caller, which builds the next screen from it.
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(10)
        }
        return null
    }

    private fun show(activity: Activity) {
        println("== screen: ${activity.javaClass.simpleName}")
        println("   texts: " + texts(activity.window.decorView).joinToString(" | "))
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("   dialog: " + texts(it.window!!.decorView).joinToString(" | "))
        }
    }

    /**
     * Collects the visible non-blank texts depth-first in child order; hidden views and their
     * subtrees add nothing.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown || view.alpha == 0f -> emptyList() // the update-state boxes hide by alpha
        view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
