/*
 * Bundles one recognition engine and one synthesis engine supplied by the caller, and records the
 * context for CommonUtil. SpeechAiManager reads both engines from this factory and attaches its
 * own callbacks to them.
 */
package com.jieli.jl_ai_oldtree;

import android.content.Context;

import com.jieli.jlAI.interfaces.asr.AsrAction;
import com.jieli.jlAI.interfaces.tts.TtsAction;
import com.jieli.jlAI.util.CommonUtil;

/**
 * 老树语音助手对外工厂：识别和合成的实现
 */
public class SpeechAiFactory {

    private TtsAction mTtsAction;
    private AsrAction mAsrAction;

    public SpeechAiFactory(Context context, AsrAction asrAction, TtsAction ttsAction) {
        CommonUtil.setMainContext(context);
        mTtsAction = ttsAction;
        mAsrAction = asrAction;
    }

    public AsrAction getAsrAction() {
        return mAsrAction;
    }

    public TtsAction getTtsAction() {
        return mTtsAction;
    }
}
