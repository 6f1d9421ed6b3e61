/*
 * Two regex helpers: stripping punctuation, symbols, separators and whitespace from a string, and
 * testing whether it is only ASCII letters and digits.
 */
package com.jieli.component.utils;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 去掉所有标点、符号和空白字符（含中文标点），null返回null
     */
    public static String removeAllMark(String text) {
        if (text == null) return null;
        // For example, "你好，world !" becomes "你好world".
        return text.replaceAll("[\\p{P}\\p{S}\\p{Z}\\s]", "");
    }

    /**
     * 是否全部由英文字母和数字组成（空串为false）
     */
    public static boolean isAllLetterAndNum(String text) {
        return text != null && text.matches("[a-zA-Z0-9]+");
    }
}
