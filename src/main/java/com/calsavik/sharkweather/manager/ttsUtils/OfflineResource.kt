/*
 * Copies a voice's text model and speech model from the assets into the app's files directory and
 * exposes their absolute paths for the speech engine. Both copies run in the constructor, so
 * creating an instance does disk I/O.
 */
package com.calsavik.sharkweather.manager.ttsUtils

import android.content.Context
import java.io.File

/**
 * The offline model files of one voice. They ship in the assets and are copied once to the app's
 * files directory, where the engine reads them; a missing asset throws IOException.
 */
class OfflineResource(context: Context, voiceType: String) {
    val textFilename: String = copyAsset(context, "tts_text_model.dat")
    val modelFilename: String = copyAsset(context, "tts_speech_model_$voiceType.dat")

    private fun copyAsset(context: Context, name: String): String {
        val file = File(context.filesDir, name)
        // An existing file is kept as it is, so each name is copied only once. A new voiceType
        // copies only its own speech model.
        if (!file.exists()) {
            context.assets.open(name).use { input -> file.outputStream().use { input.copyTo(it) } }
        }
        return file.absolutePath
    }
}
