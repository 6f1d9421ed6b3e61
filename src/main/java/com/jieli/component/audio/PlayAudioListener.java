/*
 * After start, exactly one of complete or error follows; an init error arrives without a start.
 */
package com.jieli.component.audio;

/**
 * PCM播放状态回调（在播放线程中回调）
 */
public interface PlayAudioListener {
    void playAudioStart();

    void playAudioComplete();

    void playAudioError(int errorCode, String message);
}
