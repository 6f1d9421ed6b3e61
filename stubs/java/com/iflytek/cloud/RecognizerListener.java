// Stand-in for the iFly speech SDK's recognition listener (com.iflytek.cloud.RecognizerListener).
package com.iflytek.cloud;

public interface RecognizerListener {

    /**
     * @param volume 0~30
     */
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);
}
