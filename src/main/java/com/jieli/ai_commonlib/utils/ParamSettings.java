/*
 * Process-wide singleton holding six app parameters backed by shared preferences: an enable
 * switch, three integer selectors and two playback flags. The constructor reads every key once,
 * with defaults false or 0. Getters return those cached fields, and each setter updates its field
 * and then writes the preference. Field and storage therefore stay in step as long as changes go
 * through this class.
 */
package com.jieli.ai_commonlib.utils;

import com.jieli.component.utils.PreferencesHelper;

public class ParamSettings {
    private static ParamSettings mInstance;


    /**
     * Created lazily on the first call, and that call triggers the preference load.
     */
    public static ParamSettings getInstance() {
        if (mInstance == null) {
            mInstance = new ParamSettings();
        }
        return mInstance;
    }

    /**
     * Preference keys. Renaming any of them loses values saved under the old key, since reads then
     * fall back to the defaults.
     */
    private static final String KEY_ENABLE_APP_PARAM = "ENABLE_APP_PARAM";
    private static final String KEY_ASR_TTS_PLATFORM_PARAM = "ASR_TTS_PLATFORM_PARAM";
    private static final String KEY_NLP_PLATFORM_PARAM = "NLP_PLATFORM_PARAM";
    private static final String KEY_TTS_TYPE_PARAM = "TTS_TYPE_PARAM";
    private static final String KEY_PLAY_FILE = "PLAY_FILE";
    private static final String KEY_PLAY_STREAM = "PLAY_STREAM";
    private boolean enableAppParam;
    private int asrAnaTtsPlatform;
    private int nlpPlatform;
    private int ttsType;
    private boolean playFile;
    private boolean playStream;


    /**
     * ContextUtil must return a usable context at the first getInstance call, because all values
     * are loaded here and never reloaded.
     */
    private ParamSettings() {
        enableAppParam = PreferencesHelper.getSharedPreferences(ContextUtil.getContext()).getBoolean(KEY_ENABLE_APP_PARAM, false);
        asrAnaTtsPlatform = PreferencesHelper.getSharedPreferences(ContextUtil.getContext()).getInt(KEY_ASR_TTS_PLATFORM_PARAM, 0);
        nlpPlatform = PreferencesHelper.getSharedPreferences(ContextUtil.getContext()).getInt(KEY_NLP_PLATFORM_PARAM, 0);
        ttsType = PreferencesHelper.getSharedPreferences(ContextUtil.getContext()).getInt(KEY_TTS_TYPE_PARAM, 0);
        playFile = PreferencesHelper.getSharedPreferences(ContextUtil.getContext()).getBoolean(KEY_PLAY_FILE, false);
        playStream = PreferencesHelper.getSharedPreferences(ContextUtil.getContext()).getBoolean(KEY_PLAY_STREAM, false);
    }

    /**
     * Updates the field first and then the preference; later reads use the field, not storage.
     */
    public void setPlayFile(boolean playFile) {
        this.playFile = playFile;
        PreferencesHelper.putBooleanValue(ContextUtil.getContext(), KEY_PLAY_FILE, playFile);
    }

    public void setPlayStream(boolean playStream) {
        this.playStream = playStream;
        PreferencesHelper.putBooleanValue(ContextUtil.getContext(), KEY_PLAY_STREAM, playStream);
    }

    public boolean isPlayFile() {
        return playFile;
    }

    public boolean isPlayStream() {
        return playStream;
    }

    public boolean isEnableAppParam() {
        return enableAppParam;
    }

    public void setEnableAppParam(boolean enableAppParam) {
        this.enableAppParam = enableAppParam;
        PreferencesHelper.putBooleanValue(ContextUtil.getContext(), KEY_ENABLE_APP_PARAM, enableAppParam);
    }

    public int getAsrAnaTtsPlatform() {
        return asrAnaTtsPlatform;
    }

    public void setAsrAnaTtsPlatform(int asrAnaTtsPlatform) {
        this.asrAnaTtsPlatform = asrAnaTtsPlatform;
        PreferencesHelper.putIntValue(ContextUtil.getContext(), KEY_ASR_TTS_PLATFORM_PARAM, asrAnaTtsPlatform);
    }

    public int getNlpPlatform() {
        return nlpPlatform;
    }

    public void setNlpPlatform(int nlpPlatform) {
        this.nlpPlatform = nlpPlatform;
        PreferencesHelper.putIntValue(ContextUtil.getContext(), KEY_NLP_PLATFORM_PARAM, nlpPlatform);
    }

    public int getTtsType() {
        return ttsType;
    }

    public void setTtsType(int ttsType) {
        this.ttsType = ttsType;
        PreferencesHelper.putIntValue(ContextUtil.getContext(), KEY_TTS_TYPE_PARAM, ttsType);
    }


    /**
     * Lists the enable flag and the three integer selectors; the two playback flags are not
     * included.
     */
    @Override
    public String toString() {
        return "ParamSettings{" +
                "enableAppParam=" + enableAppParam +
                ", asrAnaTtsPlatform=" + asrAnaTtsPlatform +
                ", nlpPlatform=" + nlpPlatform +
                ", ttsType=" + ttsType +
                '}';
    }
}
