/*
 * Turns a millisecond duration into a zero-padded minutes:seconds string.
 */
package com.jieli.jl_aimate.util;

import java.util.Locale;

public class AppUtil {

    /**
     * 毫秒转 分:秒，如 65000 -> "01:05"
     */
    public static String formatTime(int timeMs) {
        int seconds = Math.max(timeMs, 0) / 1000;
        // Minutes are not wrapped into hours, so 3 600 000 ms gives "60:00". A negative input
        // gives "00:00".
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
