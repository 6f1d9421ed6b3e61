/*
 * Error record from the speech assistant made of a type, a numeric code and a message. All three
 * are set only in the constructor, and there are no setters.
 */
package com.jieli.jlAI.bean;

/**
 * 语音助手错误
 */
public class AISpeechError {
    private int type;
    private int code;
    private String message;

    public AISpeechError(int type, int code, String message) {
        this.type = type;
        this.code = code;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AISpeechError{type=" + type + ", code=" + code + ", message='" + message + "'}";
    }
}
