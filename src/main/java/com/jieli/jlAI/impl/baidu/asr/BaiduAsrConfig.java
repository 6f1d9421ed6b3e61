/*
 * Config subclass whose factory returns the default recognition parameters. Values keep their Java
 * types, an int and booleans, rather than being converted to strings.
 */
package com.jieli.jlAI.impl.baidu.asr;

import com.jieli.jlAI.interfaces.Config;


/**
 * 百度语音识别参数
 */
public class BaiduAsrConfig extends Config {

    public static BaiduAsrConfig createDefaultConfig() {
        BaiduAsrConfig config = new BaiduAsrConfig();
        config.setParam("pid", 1537); //普通话
        config.setParam("accept-audio-volume", true);
        config.setParam("disable-punctuation", true);
        return config;
    }
}
