/*
 * Playback and synthesis events are keyed by utteranceId, so a caller can match each one to the
 * speak or synthesize call that started it. Synthesis completion also reports the saved file path.
 */
package com.jieli.jlAI.interfaces.tts;

/**
 * 语音合成回调
 */
public interface TtsCallback {

    void onSpeakBegin(String utteranceId);

    void onSpeakProgress(String utteranceId, int percent);

    void onSpeakPaused(String utteranceId);

    void onSpeakResumed(String utteranceId);

    void onSpeakCompleted(String utteranceId);

    void onSpeakError(String utteranceId, int errorCode, String description);

    void onSynthesizeCompleted(String utteranceId, String synthesizeSavePath);

    void onSynthesizeError(String utteranceId, int code, String desc);
}
