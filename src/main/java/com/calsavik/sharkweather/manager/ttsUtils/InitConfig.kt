package com.calsavik.sharkweather.manager.ttsUtils

import com.baidu.tts.client.SpeechSynthesizerListener
import com.baidu.tts.client.TtsMode

/**
 * What the speech engine is set up with: the app's keys, the mode, the engine parameters and the
 * listener that receives the speech events.
 */
class InitConfig(
    val appId: String,
    val appKey: String,
    val secretKey: String,
    val ttsMode: TtsMode,
    val params: Map<String, String>,
    val listener: SpeechSynthesizerListener
)
