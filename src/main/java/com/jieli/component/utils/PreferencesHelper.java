/*
 * Writes single values into one private SharedPreferences file shared by every caller. Each put
 * opens its own editor and uses apply, which updates memory at once and saves to disk in the
 * background, so no failure is reported back.
 */
package com.jieli.component.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写
 */
public class PreferencesHelper {
    /**
     * Every method reads and writes this one file name.
     */
    private static final String PREFERENCES_NAME = "jl_component_preferences";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putIntValue(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putStringValue(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }
}
