/*
 * Configures the SpeechSynthesizer returned by getInstance from an InitConfig. It wraps speak,
 * stop and release and passes back their integer results unchanged.
 */
package com.calsavik.sharkweather.manager.ttsUtils

import android.content.Context
import com.baidu.tts.client.SpeechSynthesizer

/**
 * Sets the speech engine up from an InitConfig and speaks through it.
 */
class SpeechSynthesizerHelper(context: Context, config: InitConfig) {
    private val synthesizer = SpeechSynthesizer.getInstance()

    /**
     * Context, listener, app id, keys and every parameter are all set before initTts, which starts
     * the engine in the configured mode.
     */
    init {
        synthesizer.setContext(context)
        synthesizer.setSpeechSynthesizerListener(config.listener)
        synthesizer.setAppId(config.appId)
        synthesizer.setApiKey(config.appKey, config.secretKey)
        config.params.forEach { (key, value) -> synthesizer.setParam(key, value) }
        synthesizer.initTts(config.ttsMode)
    }

    fun speak(text: String): Int = synthesizer.speak(text)

    fun stop(): Int = synthesizer.stop()

    fun release(): Int = synthesizer.release()
}
