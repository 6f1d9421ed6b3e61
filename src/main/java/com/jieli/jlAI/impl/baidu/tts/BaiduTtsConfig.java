/*
 * Config subclass whose factory fills the synthesizer's speaker, volume, speed and pitch keys,
 * taken from SpeechSynthesizer constants, with string values.
 */
package com.jieli.jlAI.impl.baidu.tts;

import com.baidu.tts.client.SpeechSynthesizer;
import com.jieli.jlAI.interfaces.Config;


/**
 * 百度语音合成参数（值都是字符串）
 */
public class BaiduTtsConfig extends Config {

    public static BaiduTtsConfig createDefaultConfig() {
        BaiduTtsConfig config = new BaiduTtsConfig();
        config.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        config.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        config.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        config.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        return config;
    }
}
