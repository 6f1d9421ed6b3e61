/*
 * A handler takes one parsed domain result and reports the SpeechAiResult it builds asynchronously
 * through the nested listener.
 */
package com.jieli.jlAI.interfaces;

import com.jieli.jlAI.bean.SpeechAiResult;

/**
 * 语义结果处理
 */
public interface INluHandler<T> {

    void onHandler(T domainResult, HandlerResultListener listener);

    /**
     * 处理结果回调
     */
    interface HandlerResultListener {
        void onResult(SpeechAiResult result);
    }
}
