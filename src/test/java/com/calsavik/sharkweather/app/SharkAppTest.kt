/*
 * Checks that SharkApp, as the Robolectric application, posts AppStateChangedEvent on RxBus as
 * activities move between foreground and background. The subscription must be open before the
 * activity is built, or the first foreground event would be missed.
 */
package com.calsavik.sharkweather.app

import android.app.Activity
import com.calsavik.sharkweather.RxBus
import com.calsavik.sharkweather.event.AppStateChangedEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharkAppTest {
    @Test
    fun appGoesToBackgroundAndComesBack() {
        assertSame(RuntimeEnvironment.getApplication(), SharkApp.instance)
        val seen = mutableListOf<Boolean>()
        val d = RxBus.ofType(AppStateChangedEvent::class.java).subscribe { seen.add(it.isForeground) }
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        controller.pause().stop()
        controller.start()
        d.dispose()
        // Each transition posts exactly one event: setup gives true, pause then stop give a single
        // false, and start gives true again.
        assertEquals(listOf(true, false, true), seen)
    }
}
