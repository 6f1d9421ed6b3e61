// Stand-in for the iFly speech SDK's synthesis listener (com.iflytek.cloud.SynthesizerListener).
package com.iflytek.cloud;

public interface SynthesizerListener {

    void onSpeakBegin();

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakPaused();

    void onSpeakResumed();

    void onSpeakProgress(int percent, int beginPos, int endPos);

    /**
     * @param error null 表示成功
     */
    void onCompleted(SpeechError error);
}
