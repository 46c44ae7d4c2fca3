/*
 * Builds the share screen from the parcelled city weather: city name, climate text, temperature
 * with a degree sign, and a looping video when WeatherBgManager finds one. The share button makes
 * a card from frame 1 of that video plus the climate text and opens ShareDialog. If any step
 * yields nothing, it shows an error prompt instead.
 */
package com.calsavik.sharkweather.activity

import android.os.Bundle
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.activity.base.BaseActivity
import com.calsavik.sharkweather.data.LocalCityWeatherData
import com.calsavik.sharkweather.manager.AppUtil
import com.calsavik.sharkweather.manager.VideoResManager
import com.calsavik.sharkweather.manager.WeatherBgManager
import com.calsavik.sharkweather.util.DisplayUtils
import com.calsavik.sharkweather.util.showToastRes
import com.calsavik.sharkweather.widget.ShareBean
import com.calsavik.sharkweather.widget.ShareDialog
import kotlinx.android.synthetic.main.activity_show_video.*

/**
 * The weather share screen of the city in the extra "data": its weather video plays, looping,
 * under its name and weather; share sends a card of the video's first frame through the share
 * board.
 */
class ShowVideoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_video)
        btn_back.setOnClickListener { finish() }
        // Without the extra, the screen stays empty apart from the back button.
        val data = intent.getParcelableExtra<LocalCityWeatherData>("data") ?: return
        val climate = DisplayUtils.formatText(data.now?.climate) ?: ""
        shareCityText.text = DisplayUtils.formatText(data.city)
        // A missing climate or temperature becomes an empty string; with both missing the text is
        // just " °".
        shareWeatherText.text = "$climate ${DisplayUtils.formatTemp(data.now?.temp) ?: ""}°"
        val path = WeatherBgManager.getVideoInfo(data)?.path
        if (path != null) {
            // Returning true marks a playback error as handled, so VideoView shows no error dialog
            // and the screen simply stays without video.
            shareVideoView.setOnErrorListener { _, _, _ -> true }
            shareVideoView.setOnPreparedListener { it.isLooping = true }
            shareVideoView.setVideoPath(path)
            shareVideoView.start()
        }
        shareBtn.setOnClickListener {
            // Any exception while extracting the frame becomes null, which leads to the error
            // prompt.
            val frame = if (path == null) null else runCatching { VideoResManager.getVideoFirstFrameBitmap(path, 1) }.getOrNull()
            val card = if (frame == null) null else AppUtil.drawShareCard(frame, climate)
            if (card != null) ShareDialog(this, ShareBean(bitmap = card)).show()
            else showToastRes(R.string.errorShareWhenDataLoadingPrompt)
        }
    }

    override fun onLocated(location: String) {}
}
