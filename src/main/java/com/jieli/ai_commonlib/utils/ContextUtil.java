/*
 * Holds one application Context in a static field; getContext returns null until setContext has
 * run.
 */
package com.jieli.ai_commonlib.utils;

import android.content.Context;

/**
 * 保存应用上下文，BluetoothApplication.onCreate 设置
 */
public class ContextUtil {
    private static Context mContext;

    public static void setContext(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }
}
