/*
 * Static helpers that persist translation settings in shared preferences: the enable switch and
 * the input and output language codes. Reads return stored values or fixed defaults.
 */
package com.jieli.ai_commonlib.utils;

import com.jieli.component.Logcat;
import com.jieli.component.utils.PreferencesHelper;

public class TranslateUtil {

    private static final String tag = "TranslateUtil";
    private static final String INPUT_LAN = "aimate_input_lan";
    private static final String OUTPUT_LAN = "aimate_output_lan";
    private static final String TRANSLATE_ENABLE = "aimate_translate_enable";

    /**
     * Writes go through the application context, while the reads below pass ContextUtil's context
     * directly.
     */
    public static void saveEnableTranslan(boolean enable){
        PreferencesHelper.putBooleanValue(ContextUtil.getContext().getApplicationContext(),TRANSLATE_ENABLE,enable);
    }


    public static void saveInputLan(String lan){
        Logcat.i(tag,"saveInputLan:"+lan);
        PreferencesHelper.putStringValue(ContextUtil.getContext().getApplicationContext(),INPUT_LAN,lan);
    }

    public static void saveOutputLan(String lan){
        Logcat.i(tag,"saveOutputLan:"+lan);
        PreferencesHelper.putStringValue(ContextUtil.getContext().getApplicationContext(),OUTPUT_LAN,lan);
    }

    /**
     * Returns "zh" when nothing has been saved. getOutputLan falls back to "en" and
     * isEnableTranslate to false.
     */
    public static String getInputLan(){
        return PreferencesHelper.getSharedPreferences(ContextUtil.getContext()).getString(INPUT_LAN,"zh");
    }

    public static String getOutputLan(){
        return PreferencesHelper.getSharedPreferences(ContextUtil.getContext()).getString(OUTPUT_LAN,"en");
    }

    public static boolean isEnableTranslate(){
        return PreferencesHelper.getSharedPreferences(ContextUtil.getContext()).getBoolean(TRANSLATE_ENABLE,false);
    }
}
