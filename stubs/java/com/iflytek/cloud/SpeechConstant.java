// Stand-in for the iFly speech SDK's parameter names (com.iflytek.cloud.SpeechConstant).
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String ENGINE_TYPE = "engine_type";
    public static final String TYPE_CLOUD = "cloud";
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    public static final String RESULT_TYPE = "result_type";
    public static final String ASR_PTT = "asr_ptt";
    /**
     * "1" 麦克风，"-1" writeAudio 写入的音频，"-2" ASR_SOURCE_PATH 指定的文件
     */
    public static final String AUDIO_SOURCE = "audio_source";
    public static final String ASR_SOURCE_PATH = "asr_source_path";
    public static final String VOICE_NAME = "voice_name";
    public static final String SPEED = "speed";
    public static final String VOLUME = "volume";
}
