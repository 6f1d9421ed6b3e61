/*
 * Numeric conversions: dp to pixels rounded to the nearest pixel, and lenient parsing of a string
 * into a long.
 */
package com.jieli.component.utils;

import android.content.Context;

/**
 * 数值转换工具
 */
public class ValueUtil {

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 gives 27.5, then
        // 28.0, then 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 数字字符串转long，不是数字时返回0
     */
    public static long stringNumToNum(String num) {
        try {
            return Long.parseLong(num.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
