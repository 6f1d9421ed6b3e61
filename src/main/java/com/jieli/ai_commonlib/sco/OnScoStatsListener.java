package com.jieli.ai_commonlib.sco;

/**
 * Every callback has an empty default, so subclasses override only what they need.
 */
public abstract class OnScoStatsListener {
    /**
     * sco 已开启
     */
    public void onStarted() {
    }

    /**
     * sco 已停止
     */
    public void onStoped() {
    }

    /**
     * sco 异常回调
     */
    public void onError(int code, String message) {
    }
}
