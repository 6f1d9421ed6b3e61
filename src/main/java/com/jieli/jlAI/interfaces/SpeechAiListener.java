/*
 * Receives every event the assistant reports: wake-up, recognition status, volume, final text and
 * errors, the raw and parsed semantic results, the final command result, and playback and
 * synthesis progress. SpeechAiManager delivers all of its calls on the main looper's thread.
 */
package com.jieli.jlAI.interfaces;

import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;

/**
 * 语音助手回调
 */
public interface SpeechAiListener {

    /**
     * 唤醒成功
     */
    void onWakeUpSuccess(String word);

    /**
     * 识别状态：如 1 就绪，3 录音中，6 得到结果，10 识别结束，13 识别出错
     */
    void changeAsrStatus(int state);

    /**
     * SpeechAiManager passes the same volume value as both arguments.
     */
    void onAsrVolume(int volume, int percent);

    /**
     * 最终识别文本
     */
    void onAsrResult(String text);

    void onAsrFinishError(AISpeechError error);

    /**
     * 语义结果（原始json和解析结果）
     */
    void handlerNluResult(NluResult<?> nluResult);

    void onSpeechAiResult(SpeechAiResult speechAiResult);

    /**
     * 播报状态：8233 开始，8234 完成
     */
    void onSpeechStatus(int status, String utteranceId);

    void onSpeechProgress(String utteranceId, int percent);

    void onSpeechError(String utteranceId, AISpeechError error);

    /**
     * 合成状态：8001 合成完成
     */
    void onSynthesizeStatus(int status, String utteranceId);
}
