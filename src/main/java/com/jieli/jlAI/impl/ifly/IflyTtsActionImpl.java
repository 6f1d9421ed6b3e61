/*
 * Wraps a speech synthesizer. init creates it and applies either the parameters already set or the
 * defaults; speak plays text aloud and synthesize writes it to a file, each reporting events under
 * the caller's utteranceId. pause, resume and stop act on the current playback. setTtsCallback
 * must be called before speak or synthesize, because their listeners call the callback directly.
 */
package com.jieli.jlAI.impl.ifly;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.tts.TtsAction;
import com.jieli.jlAI.interfaces.tts.TtsCallback;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;

import java.util.Map;

/**
 * 讯飞语音合成
 */
public class IflyTtsActionImpl implements TtsAction {
    private static String tag = "IflyTtsActionImpl";

    /**
     * Kept so that parameters set before init are not lost; init applies them once the synthesizer
     * exists.
     */
    private Config config;
    private SpeechSynthesizer mSynthesizer;
    private TtsCallback mCallback;

    @Override
    public void init() {
        mSynthesizer = SpeechSynthesizer.createSynthesizer(CommonUtil.getContext(), new InitListener() {
            @Override
            public void onInit(int code) {
                Debug.i(tag, "init code=" + code);
            }
        });
        // 先设置的参数保留
        setParams(config == null ? IFlyConfig.createDefaultConfig() : config);
    }

    @Override
    public void speak(String content, final String utteranceId) {
        // Each call builds a fresh listener that captures utteranceId, so every event of this
        // utterance is reported under that id. Buffer progress is not passed on.
        mSynthesizer.startSpeaking(content, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                mCallback.onSpeakBegin(utteranceId);
            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            }

            @Override
            public void onSpeakPaused() {
                mCallback.onSpeakPaused(utteranceId);
            }

            @Override
            public void onSpeakResumed() {
                mCallback.onSpeakResumed(utteranceId);
            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {
                mCallback.onSpeakProgress(utteranceId, percent);
            }

            // A null error means normal completion; otherwise the code and description go to
            // onSpeakError instead of onSpeakCompleted.
            @Override
            public void onCompleted(SpeechError error) {
                if (error == null) {
                    mCallback.onSpeakCompleted(utteranceId);
                } else {
                    mCallback.onSpeakError(utteranceId, error.getErrorCode(), error.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void synthesize(String content, final String utteranceId, final String fileName) {
        // Writes the synthesized audio to fileName without playing it. Only completion is passed
        // on, and success reports the same fileName back.
        mSynthesizer.synthesizeToUri(content, fileName, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            }

            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onSpeakResumed() {
            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {
            }

            @Override
            public void onCompleted(SpeechError error) {
                if (error == null) {
                    mCallback.onSynthesizeCompleted(utteranceId, fileName);
                } else {
                    mCallback.onSynthesizeError(utteranceId, error.getErrorCode(), error.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void pauseTts() {
        mSynthesizer.pauseSpeaking();
    }

    @Override
    public void stopTts() {
        mSynthesizer.stopSpeaking();
    }

    @Override
    public void resumeTts() {
        mSynthesizer.resumeSpeaking();
    }

    @Override
    public void release() {
        // Playback is stopped before the synthesizer is destroyed; init creates a new one for any
        // further use.
        mSynthesizer.stopSpeaking();
        mSynthesizer.destroy();
    }

    @Override
    public void setTtsCallback(TtsCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setParams(Config config) {
        this.config = config;
        // Before init, only the config is stored for init to apply later. Non-null values go
        // through String.valueOf, so the string defaults pass through unchanged.
        if (mSynthesizer != null) {
            for (Map.Entry<String, Object> entry : config.getParams().entrySet()) {
                if (entry.getValue() != null) {
                    mSynthesizer.setParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
    }

    @Override
    public Config getParams() {
        return config;
    }
}
