/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into the text "null"
 * before logging.
 */
package com.jieli.jlAI.util;

import android.util.Log;

/**
 * 日志
 */
public class Debug {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
