/*
 * Default parameters shared by the iFlytek recognizer and synthesizer: cloud engine, Chinese with
 * a Mandarin accent, plain-text results and no punctuation, plus a voice, speed and volume for
 * synthesis. Values are strings, though both implementations still pass each through
 * String.valueOf before setParameter.
 */
package com.jieli.jlAI.impl.ifly;

import com.iflytek.cloud.SpeechConstant;
import com.jieli.jlAI.interfaces.Config;


/**
 * 讯飞识别/合成参数（值都是字符串）
 */
public class IFlyConfig extends Config {

    public static IFlyConfig createDefaultConfig() {
        IFlyConfig config = new IFlyConfig();
        config.setParam(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        config.setParam(SpeechConstant.LANGUAGE, "zh_cn");
        config.setParam(SpeechConstant.ACCENT, "mandarin");
        config.setParam(SpeechConstant.RESULT_TYPE, "plain");
        config.setParam(SpeechConstant.ASR_PTT, "0"); //不要标点
        config.setParam(SpeechConstant.VOICE_NAME, "vixy");
        config.setParam(SpeechConstant.SPEED, "50");
        config.setParam(SpeechConstant.VOLUME, "80");
        return config;
    }
}
