/*
 * Turns platform error codes into user-facing messages: the two known codes get fixed text, and
 * any other code yields an unknown-error message that embeds the code.
 */
package com.jieli.jl_ai_oldtree.util;

/**
 * 老树平台的错误码说明
 */
public class OldTreeCode {

    public static String translateCode(int code) {
        switch (code) {
            case 60981:
                return "获取专辑信息失败";
            case 60982:
                return "获取歌曲信息失败";
            default:
                return "未知错误(" + code + ")";
        }
    }
}
