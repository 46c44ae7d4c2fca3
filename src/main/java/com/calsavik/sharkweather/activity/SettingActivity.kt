/*
 * Binds two switches to SpManager. Each starts from the stored value and writes every change back
 * immediately, so there is no separate save step.
 */
package com.calsavik.sharkweather.activity

import android.os.Bundle
import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.activity.base.BaseActivity
import com.calsavik.sharkweather.manager.SpManager
import kotlinx.android.synthetic.main.activity_setting.*

/**
 * The switches the app reads: the music when the weather screen opens and the no-image mode of the
 * news list.
 */
class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        btn_back.setOnClickListener { finish() }
        // The stored state is applied before the listener is attached, so loading it does not
        // write it back.
        startMusicSwitch.isChecked = SpManager.getStartMusicOpen()
        startMusicSwitch.setOnCheckedChangeListener { _, checked -> SpManager.setStartMusicOpen(checked) }
        graphFreeSwitch.isChecked = SpManager.isGraphFreeModeOn()
        graphFreeSwitch.setOnCheckedChangeListener { _, checked -> SpManager.setGraphFreeModeOn(checked) }
    }

    override fun onLocated(location: String) {}
}
