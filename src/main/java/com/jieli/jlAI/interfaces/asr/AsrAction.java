/*
 * Contract for a recognition engine. SpeechAiManager sets the callback and calls init before any
 * startAsr. stopAsr or cancelAsr ends a session, and release frees the engine.
 */
package com.jieli.jlAI.interfaces.asr;

import com.jieli.jlAI.interfaces.ParamConfigAction;

/**
 * 语音识别
 */
public interface AsrAction extends ParamConfigAction {

    void init();

    /**
     * @param inFile 音频文件路径，"stream" 为writeAudioData写入的语音流，空为麦克风
     */
    void startAsr(String inFile);

    void cancelAsr();

    void stopAsr();

    void release();

    void setAsrCallback(AsrCallback callback);

    void writeAudioData(byte[] data);
}
