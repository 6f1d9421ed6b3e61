package com.jieli.audio.media_player;

/**
 * 播放模式，本地播放按 ONE_LOOP → SEQUENCE → ALL_LOOP → ALL_RANDOM 切换。
 * value 是设备端的模式位（1 全部循环, 2 设备循环, 4 单曲, 8 随机, 16 文件夹循环），SEQUENCE 只用于本地。
 */
public enum JL_PlayMode {
    NONE(0),
    ONE_LOOP(4),
    SEQUENCE(32),
    ALL_LOOP(1),
    ALL_RANDOM(8),
    DEVICE_LOOP(2),
    FOLDER_LOOP(16);

    private final int value;

    JL_PlayMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
