// Stand-in for Baidu TTS's SpeechError: why an utterance failed.
package com.baidu.tts.client;

public class SpeechError {
}
