// Stand-in for the Baidu TTS SDK's listener (com.baidu.tts.client.SpeechSynthesizerListener).
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {

    void onSynthesizeStart(String utteranceId);

    /**
     * @param bytes    16kHz 16bit mono PCM
     * @param progress characters synthesized so far
     */
    void onSynthesizeDataArrived(String utteranceId, byte[] bytes, int progress);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError speechError);
}
