/*
 * Holds engine parameters in one mutable string-keyed map. getParams returns that live map, so
 * edits made through it change this Config directly.
 */
package com.jieli.jlAI.interfaces;

import java.util.HashMap;
import java.util.Map;

/**
 * 语音引擎参数配置
 */
public class Config {
    private final Map<String, Object> params = new HashMap<>();

    public Object getParam(String key) {
        return params.get(key);
    }

    public void setParam(String key, Object value) {
        params.put(key, value);
    }

    /**
     * @return 保存参数的map本身（不是副本）
     */
    public Map<String, Object> getParams() {
        return params;
    }
}
