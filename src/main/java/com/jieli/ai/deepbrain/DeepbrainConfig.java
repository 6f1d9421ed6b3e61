/*
 * Holds the speech client's parameters in the inherited Config store: cretaConfig seeds a default
 * city and a synthesis file path, and getExtParams reads back the extra request parameters.
 */
package com.jieli.ai.deepbrain;

import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.util.CommonUtil;

import java.io.File;
import java.util.Map;

/**
 * 深度智能的参数：location 城市，synthesize_save_path 合成文件，ext_params 请求的额外参数
 */
public class DeepbrainConfig extends Config {

    public static DeepbrainConfig cretaConfig() {
        DeepbrainConfig config = new DeepbrainConfig();
        config.setParam("location", "珠海");
        // Without a context no save path is set, so the synthesis file location stays unset.
        if (CommonUtil.getContext() != null) {
            config.setParam("synthesize_save_path", new File(CommonUtil.getContext().getCacheDir(), "synthesize.pcm").getPath());
        }
        return config;
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getExtParams() {
        return (Map<String, String>) getParam("ext_params");
    }
}
