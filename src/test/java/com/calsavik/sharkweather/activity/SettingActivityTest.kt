/*
 * Turns on no-image mode by clicking graphFreeSwitch in SettingActivity. It then checks that
 * loadImageWithPlaceholder on a fresh ImageView shows only the placeholder and starts no Glide
 * request. The activity is destroyed before the check, so the setting has to outlast the settings
 * screen.
 */
package com.calsavik.sharkweather.activity

import android.widget.CompoundButton
import android.widget.ImageView
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.app.SharkApp
import com.calsavik.sharkweather.util.loadImageWithPlaceholder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    /** No-image mode taken in the settings: the news list's video cover loader shows the placeholder, fetching nothing. */
    @Test
    fun noImageModeTakesEffectInTheNewsImageLoader() {
        val controller = Robolectric.buildActivity(SettingActivity::class.java).setup()
        try {
            controller.get().findViewById<CompoundButton>(R.id.graphFreeSwitch)!!.performClick()
        } finally {
            controller.pause().stop().destroy()
        }
        val image = ImageView(SharkApp.instance)
        image.loadImageWithPlaceholder("http://media.example/img/news/cover.png", R.drawable.bg_default_color)
        // createdFromResId shows the drawable was built from the placeholder resource itself.
        assertEquals(R.drawable.bg_default_color, shadowOf(image.drawable).createdFromResId)
        // Glide's custom view target tag stays null only if no request was ever attached to this
        // view.
        assertNull("no image request", image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))
    }
}
