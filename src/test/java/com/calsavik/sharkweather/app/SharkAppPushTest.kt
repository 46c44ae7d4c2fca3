/*
 * Drives SharkApp's push setup under Robolectric and checks what lands in its shared static fields
 * pushType, pushToken and needReportTag. The vendor path is chosen by setting the device brand
 * through ShadowBuild and installing the vendor's service package. Results posted to the main
 * looper are flushed with idle before asserting. The Umeng test checks precedence: a token already
 * held from a vendor is not replaced.
 */
package com.calsavik.sharkweather.app

import android.content.pm.PackageInfo
import android.os.Looper
import com.calsavik.pushlibrary.PushManager.PushType
import com.calsavik.sharkweather.RxBus
import com.calsavik.sharkweather.event.PendingEvent
import com.heytap.msp.push.HeytapPushManager
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class SharkAppPushTest {

    @Test
    fun vendorTokenReachesSharkAppAndAsksForTheDueTagReport() {
        ShadowBuild.setBrand("OPPO")
        // The brand above and this installed package are both set so that initVendorPush takes the
        // vendor path.
        shadowOf(SharkApp.instance.packageManager).installPackage(PackageInfo().apply { packageName = "com.heytap.mcs" })
        // With a tag report due, exactly one PendingEvent is expected on RxBus once the token
        // arrives, and the flag is then cleared.
        SharkApp.needReportTag = true
        val events = mutableListOf<PendingEvent>()
        val d = RxBus.ofType(PendingEvent::class.java).subscribe { events.add(it) }

        SharkApp.instance.initVendorPush()
        shadowOf(Looper.getMainLooper()).idle()
        // The subscription is disposed only after idling, so every event from this setup is
        // counted and none from later code.
        d.dispose()

        assertEquals(PushType.OPPO, SharkApp.pushType)
        assertEquals(HeytapPushManager.getRegisterID(), SharkApp.pushToken)
        assertEquals(1, events.size)
        assertFalse(SharkApp.needReportTag)
    }

    @Test
    fun umengTokenIsKeptOnlyWithoutAVendorToken() {
        UMConfigure.init(SharkApp.instance, "key", "channel", UMConfigure.DEVICE_TYPE_PHONE, "secret")
        // A vendor token is already held, so initUmengPush must leave pushType at the vendor
        // value.
        SharkApp.pushToken = "oppo-token"
        SharkApp.pushType = PushType.OPPO
        SharkApp.instance.initUmengPush()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PushType.OPPO, SharkApp.pushType)

        // With both fields cleared, the Umeng token is taken and pushType becomes UM.
        SharkApp.pushToken = null
        SharkApp.pushType = null
        SharkApp.instance.initUmengPush()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PushType.UM, SharkApp.pushType)
    }
}
