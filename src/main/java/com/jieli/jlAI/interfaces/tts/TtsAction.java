/*
 * Contract for a synthesis engine. speak plays text aloud and synthesize writes audio to a file
 * path. pause, resume and stop control playback, and results arrive through the TtsCallback set
 * beforehand.
 */
package com.jieli.jlAI.interfaces.tts;

import com.jieli.jlAI.interfaces.ParamConfigAction;

/**
 * 语音合成
 */
public interface TtsAction extends ParamConfigAction {

    void init();

    void speak(String content, String utteranceId);

    /**
     * 合成并把音频保存到fileName
     */
    void synthesize(String content, String utteranceId, String fileName);

    void pauseTts();

    void stopTts();

    void resumeTts();

    void release();

    void setTtsCallback(TtsCallback callback);
}
