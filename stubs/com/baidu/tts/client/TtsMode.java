// Stand-in for Baidu TTS's TtsMode: online/offline mix of the engine.
package com.baidu.tts.client;

public enum TtsMode { MIX }
