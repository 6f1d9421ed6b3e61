/*
 * Holds fixed capture and playback parameters with no setters, so every instance returns 16000 Hz,
 * mono input, 16-bit PCM and the microphone source.
 */
package com.jieli.component.audio;

import android.media.AudioFormat;
import android.media.MediaRecorder;

/**
 * 录音/播放的音频参数：16k采样率、单声道、16位PCM、麦克风输入
 */
public class AudioConfig {
    private int audioSampleRate = 16000;
    /**
     * This is an input channel mask; PlayAudio uses CHANNEL_OUT_MONO for output and reads only the
     * rate and format from here.
     */
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int audioInputWay = MediaRecorder.AudioSource.MIC;

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public int getChannelConfig() {
        return channelConfig;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public int getAudioInputWay() {
        return audioInputWay;
    }
}
