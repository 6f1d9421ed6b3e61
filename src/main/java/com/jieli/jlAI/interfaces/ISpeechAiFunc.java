/*
 * The public contract of the speech assistant. Listeners register for callbacks. Callers then
 * drive wake-up, recognition (from a file, from a stream fed by writeData, or from the
 * microphone), and speech playback or synthesis to a file. release tears everything down.
 */
package com.jieli.jlAI.interfaces;

/**
 * 语音助手功能
 */
public interface ISpeechAiFunc {

    boolean registerSpeechAiListener(SpeechAiListener speechAiListener);

    boolean unregisterSpeechAiListener(SpeechAiListener speechAiListener);

    void startWakeup();

    void stopWakeup();

    /**
     * @param inFile 识别的输入：文件路径、"stream"（writeData写入的语音流）或空（麦克风）
     */
    void startAsr(String inFile);

    void writeData(byte[] data);

    void cancelAsr();

    void stopAsr();

    void speak(String content, String utteranceId);

    void synthesize(String text, String utteranceId);

    void pauseTts();

    void stopTts();

    void resumeTts();

    void release();
}
