package com.jieli.jlAI.impl.baidu.tts;

import com.baidu.tts.client.SpeechSynthesizer;
import com.jieli.jlAI.interfaces.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * 百度语音合成参数（值都是字符串）
 */
public class BaiduTtsConfig implements Config {
    private Map<String, Object> params = new HashMap<>();

    public static BaiduTtsConfig createDefaultConfig() {
        BaiduTtsConfig config = new BaiduTtsConfig();
        config.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        config.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        config.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        config.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        return config;
    }

    @Override
    public Object getParam(String key) {
        return params.get(key);
    }

    @Override
    public void setParam(String key, Object value) {
        params.put(key, value);
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }
}
