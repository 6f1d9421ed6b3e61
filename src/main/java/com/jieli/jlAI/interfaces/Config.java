package com.jieli.jlAI.interfaces;

import java.util.Map;

/**
 * 语音引擎参数配置
 */
public interface Config {

    Object getParam(String key);

    void setParam(String key, Object value);

    /**
     * @return 保存参数的map本身（不是副本）
     */
    Map<String, Object> getParams();
}
