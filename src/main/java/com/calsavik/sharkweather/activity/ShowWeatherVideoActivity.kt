/*
 * Plays one network weather video in a VideoView with its own start, pause, back and seek
 * controls. onCreate binds the views, sets the video source and calls setupVideo, which registers
 * the touch, prepared, completion, error and seek-bar listeners before setting the URI. Once the
 * player is prepared, a handler message that re-posts itself updates the time labels, the seek bar
 * and lastPosition each second. The lifecycle methods share lastPosition through SpManager:
 * onPause stores it and pauses, onRestart seeks back to it and then pauses, and onResume resumes
 * the player if it is not playing. Orientation changes move the control bar between the bottom of
 * the video and below it.
 */
package com.calsavik.sharkweather.activity

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import com.calsavik.sharkweather.R
import com.calsavik.sharkweather.activity.base.BaseActivity
import com.calsavik.sharkweather.util.DisplayUtils
import com.calsavik.sharkweather.util.fadeIn
import com.calsavik.sharkweather.util.fadeOut
import com.calsavik.sharkweather.util.showToast
import com.calsavik.sharkweather.manager.SpManager

class ShowWeatherVideoActivity :BaseActivity(),View.OnClickListener {
    /**
     * Null until onCreate finds it; the listeners and lifecycle methods unwrap it with !!, so they
     * rely on onCreate having run first.
     */
    private var mVideoView: VideoView? = null
    /**
     * Last playback position in milliseconds seen by the progress tick; onPause saves it so
     * onRestart can seek back to it.
     */
    private var lastPosition: Int = 0
    /**
     * The only message code the handler acts on; messages with any other code are ignored.
     */
    protected val PROGRESS: Int = 0
    private var videoUrl: String = ""
    /**
     * Handler() binds to the looper of the constructing thread, so ticks run on the main thread.
     * Each PROGRESS message copies the playback position into lastPosition, both time labels and the
     * seek bar, then re-posts itself.
     */
    var handler: Handler = object : Handler() {
        // isDestroyed needs API level 17, and this annotation keeps lint from flagging it.
        @SuppressLint("NewApi")
        public override fun handleMessage(msg: Message) {
            if (msg.what == PROGRESS) {
                val position = mVideoView!!.currentPosition
                lastPosition = position
                val time: TextView = findViewById<TextView>(R.id.current_tv_time)
                time.setText(stringForTime(position))
                //获取总时间
                val duration = mVideoView!!.duration
                val totalTime: TextView = findViewById<TextView>(R.id.current_tv_duration)
                totalTime.setText(stringForTime(duration))
                val seekBar: SeekBar = findViewById<SeekBar>(R.id.current_sk_seekbar)
                // Progress is in milliseconds, matching the max set from getDuration in
                // onPrepared; progress set here reaches the listener with fromUser false, so it
                // does not trigger a seek.
                seekBar.setProgress(position)
                if (!isDestroyed) {
                    //Activity未销毁时每秒刷新一次进度
                    this.sendEmptyMessageDelayed(PROGRESS, 1000)
                }
            }
        }

    }

    /**
     * Rounds milliseconds to whole seconds, then splits them into minutes and seconds, each padded
     * to two digits: 125400 rounds to 125 s, so "02:05"; 59600 rounds to 60 s, so "01:00".
     */
    fun stringForTime(duration: Int): String {
        // Before preparation VideoView reports a duration of -1; -1 / 1000f rounds to 0, giving
        // "00:00". Minutes are padded but not capped, so 6000000 ms gives "100:00".
        val minutes: Long = (Math.round(duration / 1000f) / 60).toLong()
        val seconds = Math.round(duration / 1000f) % 60

        var text = ""
        if (minutes < 10) {
            text += "0"
        }
        text += "$minutes:"
        if (seconds < 10) {
            text += "0"
        }
        text += seconds
        return text
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupVideo() {
        val progressBar = findViewById<ProgressBar>(R.id.video_progress_bar)
        progressBar.visibility = View.VISIBLE
        if (mVideoView != null) {
            mVideoView!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Toggles the controls: they are shown only when both the back button and the
                // control bar are hidden, and in every other case all three groups are hidden.
                // Returning false leaves the event unconsumed.
                if (findViewById<ImageView>(R.id.btn_back).visibility == View.GONE
                    && findViewById<LinearLayout>(R.id.seekbar_contro).visibility == View.GONE
                ) {
                    findViewById<LinearLayout>(R.id.seekbar_contro).fadeIn(500)
                    findViewById<ImageView>(R.id.btn_back).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.btn_control).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.seekbar_contro).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.seekbar_contro).fadeOut(500)
                    findViewById<ImageView>(R.id.btn_back).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.btn_control).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.seekbar_contro).visibility = View.GONE
                }
                return false
            }
        })
    }
        if (mVideoView != null) {
            // Preparation runs asynchronously after setVideoURI, so playback begins here. This
            // callback also hides the spinner, sets the start/pause icons from the real playing
            // state and starts the progress loop.
            mVideoView!!.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(player: MediaPlayer?) {
                    //视频准备完成后回调
                    mVideoView!!.start()
                    val progressBar = findViewById<ProgressBar>(R.id.video_progress_bar)
                    progressBar.setVisibility(View.GONE)
                    if (mVideoView!!.isPlaying()) {
                        findViewById<ImageView>(R.id.bt_start).setVisibility(View.GONE)
                        findViewById<ImageView>(R.id.bt_pause).setVisibility(View.VISIBLE)
                    } else {
                        findViewById<ImageView>(R.id.bt_start).setVisibility(View.VISIBLE)
                        findViewById<ImageView>(R.id.bt_pause).setVisibility(View.GONE)
                    }
                    handler.sendEmptyMessage(PROGRESS)
                    // The seek bar range equals the duration in milliseconds, so seek-bar progress
                    // maps directly onto seekTo positions.
                    findViewById<SeekBar>(R.id.current_sk_seekbar).setMax(mVideoView!!.getDuration())
                }
            })
        }
        if (mVideoView != null) {
            // Starting again on completion makes the video loop indefinitely.
            mVideoView!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override  fun onCompletion(player: MediaPlayer?) {
                    //视频播放完成后回调，重新播放
                    mVideoView!!.start()
                }
            })
        }
        if (mVideoView != null) {
            mVideoView!!.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
                    stopPlaybackVideo()
                    this@ShowWeatherVideoActivity.showToast("视频加载失败，请重试...")
                    // Returning true marks the error as handled, so VideoView shows no error
                    // dialog of its own after playback is stopped and the toast is shown.
                    return true
                }
            })
        }
        try {
            // A failure to parse or set the URI is only logged; the spinner then stays visible
            // because onPrepared never runs.
            mVideoView!!.setVideoURI(Uri.parse(videoUrl))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        findViewById<SeekBar>(R.id.current_sk_seekbar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override  fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags seek; progress set by the handler tick arrives with fromUser
                // false.
                if (fromUser) {
                    mVideoView!!.seekTo(progress)
                }
            }

            // Pausing during the drag keeps playback from advancing while seekTo runs for each
            // progress change; onStopTrackingTouch starts playback even if it was paused before
            // the drag.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                if (mVideoView!!.isPlaying) {
                    mVideoView!!.pause()
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mVideoView!!.start()
            }
        })
    }

    private fun  stopPlaybackVideo() {
        try {
            // The try/catch means a second stop, from onDestroy after the back button or after an
            // error, only logs any exception.
            mVideoView!!.stopPlayback()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onLocated(location: String) {
    }

    override fun onClick(v: View?) {
        // Handles the three buttons registered in onCreate; start and pause swap which of the two
        // icons is visible, so only one of them shows at a time.
        when (v!!.getId()) {
            R.id.bt_pause -> {
                if (mVideoView!!.isPlaying) {
                    mVideoView!!.pause()
                    findViewById<ImageView>(R.id.bt_start).setVisibility(View.VISIBLE)
                    findViewById<ImageView>(R.id.bt_pause).setVisibility(View.GONE)
                }
            }
            R.id.bt_start -> {
                if (!mVideoView!!.isPlaying) {
                    mVideoView!!.start()
                    findViewById<ImageView>(R.id.bt_start).setVisibility(View.GONE)
                    findViewById<ImageView>(R.id.bt_pause).setVisibility(View.VISIBLE)
                }
            }
            R.id.btn_back -> {
                if (mVideoView != null) {
                    // Playback is released before finish(); onDestroy still calls
                    // stopPlaybackVideo afterwards.
                    mVideoView!!.suspend()
                    mVideoView!!.stopPlayback()
                }
                finish()
            }
            else -> {}
        }
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The orientation is read from the resources configuration, not from newConfig.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //切换为横屏
            //使用flag更改全屏显示
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )

            //改变控制布局对齐方式
            val params = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // In landscape the control bar overlays the bottom of the video with 135 dp side
            // margins. It starts hidden, along with the back button, so the next touch on the
            // video shows both again.
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.weather_video_view)
            params.setMargins(DisplayUtils.dp2px(this@ShowWeatherVideoActivity,135),0,DisplayUtils.dp2px(this@ShowWeatherVideoActivity,135),0)
            val controls = findViewById<LinearLayout>(R.id.seekbar_contro)
            controls.setLayoutParams(params)
            controls.visibility = View.GONE
            val backButton = findViewById<ImageView>(R.id.btn_back)
            backButton.visibility = View.GONE
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //切换为竖屏
            //显示状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            //改变控制布局对齐方式
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            // In portrait the bar sits below the video with 5 dp side margins and a 20 dp top
            // margin; its visibility is left as it was.
            params.addRule(RelativeLayout.BELOW, R.id.weather_video_view)
            params.setMargins(DisplayUtils.dp2px(this@ShowWeatherVideoActivity,5),DisplayUtils.dp2px(this@ShowWeatherVideoActivity,20),DisplayUtils.dp2px(this@ShowWeatherVideoActivity,5),0)
            val controls = findViewById<LinearLayout>(R.id.seekbar_contro)
            controls.setLayoutParams(params)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_showweathervideo)
        mVideoView = findViewById<VideoView>(R.id.weather_video_view)
        // Must be set before setupVideo runs, because setupVideo passes videoUrl to setVideoURI.
        videoUrl = "http://media.example/WeatherBroadVideo/001.mp4"
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.bt_start).setOnClickListener(this)
        findViewById<ImageView>(R.id.bt_pause).setOnClickListener(this)
        setupVideo()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopPlaybackVideo()
    }

    override fun onPause() {
        super.onPause()
        // lastPosition comes from the last tick, so the saved time can lag by up to one second.
        SpManager.setVideoTime(lastPosition)
        if (mVideoView!!.canPause()) {
            mVideoView!!.pause()
        }
    }

    override  fun onRestart() {
        super.onRestart()
        // Handler() binds to the main looper here. After 150 ms the video is paused and the start
        // icon is shown, so a restarted activity waits for the user. The seekTo below runs first,
        // at once, to the position onPause saved.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                mVideoView!!.pause()
                findViewById<ImageView>(R.id.bt_start).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.bt_pause).setVisibility(View.GONE)
            }
        }, 150)
        mVideoView!!.seekTo(SpManager.getVideoTime())

    }

    override  fun onResume() {
        super.onResume()
        // onResume follows onRestart, so resume() can run before the delayed pause fires.
        if (!mVideoView!!.isPlaying) {
            mVideoView!!.resume()
        }
    }
}
