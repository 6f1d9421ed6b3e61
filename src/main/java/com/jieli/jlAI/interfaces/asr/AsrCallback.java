/*
 * Events an AsrAction raises during a session. SpeechAiManager turns them into listener updates,
 * and onResult starts semantic analysis or translation.
 */
package com.jieli.jlAI.interfaces.asr;

/**
 * 语音识别回调
 */
public interface AsrCallback {

    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfAsr();

    void onEndOfAsr();

    void onResult(String text);

    void onError(int code, String desc);

    void onStopOfAsr();

    void onCancelOfAsr();
}
