// Stand-in for Baidu TTS's SpeechSynthesizer (an engine): speak reports, on the main looper, the start, progress and finish of each utterance (ids "0", "1", ...) to the listener; nothing is heard.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_HIGH_SPEED_NETWORK = "HIGH_SPEED_NETWORK";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    private static final int NOT_READY = -1;
    private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();

    private final Handler main = new Handler(Looper.getMainLooper());
    private SpeechSynthesizerListener listener;
    private boolean ready;
    private int nextId;

    public static SpeechSynthesizer getInstance() {
        return INSTANCE;
    }

    /**
     * The context, and below the ids, keys and parameters, are ignored here, whereas the real
     * engine uses them for authentication and for voice, volume, speed and pitch.
     */
    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public int setParam(String key, String value) {
        return 0;
    }

    public int initTts(TtsMode mode) {
        ready = true;
        return 0;
    }

    public int speak(String text) {
        if (!ready || listener == null || text == null || text.isEmpty()) return NOT_READY;
        String id = String.valueOf(nextId++);
        SpeechSynthesizerListener l = listener;
        // onSynthesizeDataArrived is never called here; the real engine hands the synthesized
        // audio to it in chunks.
        main.post(() -> {
            l.onSynthesizeStart(id);
            l.onSynthesizeFinish(id);
            l.onSpeechStart(id);
            l.onSpeechProgressChanged(id, text.length());
            l.onSpeechFinish(id);
        });
        return 0;
    }

    public int stop() {
        main.removeCallbacksAndMessages(null);
        return 0;
    }

    public int release() {
        stop();
        ready = false;
        return 0;
    }
}
