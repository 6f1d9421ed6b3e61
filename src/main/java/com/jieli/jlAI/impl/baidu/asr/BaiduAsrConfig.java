package com.jieli.jlAI.impl.baidu.asr;

import com.jieli.jlAI.interfaces.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * 百度语音识别参数
 */
public class BaiduAsrConfig implements Config {
    private Map<String, Object> params = new HashMap<>();

    public static BaiduAsrConfig createDefaultConfig() {
        BaiduAsrConfig config = new BaiduAsrConfig();
        config.setParam("pid", 1537); //普通话
        config.setParam("accept-audio-volume", true);
        config.setParam("disable-punctuation", true);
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
