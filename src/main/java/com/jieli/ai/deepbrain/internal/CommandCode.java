/*
 * Maps each command the server can return to the string it sends in the command code field;
 * getCode gives that string for matching.
 */
package com.jieli.ai.deepbrain.internal;

/**
 * 服务端回复的指令码（CommandData.commandCode）
 */
public enum CommandCode {
    VOLUME("volume"),
    MUSIC_FACTION("music_fraction"),
    STAR_MUSIC("star_music"),
    MUSIC_CONTROL("music_control"),
    PHONE_CALL("phone_call"),
    APP_OPEN("app_open"),
    ALARM("alarm");

    private String code;

    CommandCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
