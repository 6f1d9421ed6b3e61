/*
 * Maps known result and error codes to Chinese descriptions, with one switch case per code. Any
 * other code gets an unknown-error text with the number appended, so 42 gives 未知错误(42).
 */
package com.jieli.jlAI.util;

/**
 * 错误码/结果码说明
 */
public class CodeUtil {

    public static String translateCode(int code) {
        switch (code) {
            case 2335:
                return "翻译结果";
            case 2336:
                return "没有使用权限";
            case 60981:
                return "获取专辑信息失败";
            case 60982:
                return "语义理解失败或获取歌曲信息失败";
            case 61128:
                return "歌曲播放失败";
            case 61129:
                return "歌曲地址无效";
            default:
                return "未知错误(" + code + ")";
        }
    }
}
