/*
 * Mutable result of one assistant request: an outcome flag, a numeric code and type, a message, an
 * optional Instruction and an untyped extra payload. Each is set separately, and all appear in
 * toString.
 */
package com.jieli.jlAI.bean;

/**
 * 语音助手处理结果
 */
public class SpeechAiResult {
    private int result; //1 成功，0 失败
    /**
     * This class does not tie code, type or message to the result flag; each is stored exactly as
     * its setter receives it.
     */
    private int code;
    private int type;
    private String message;
    private Instruction instruction;
    private Object object;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Instruction getInstruction() {
        return instruction;
    }

    public void setInstruction(Instruction instruction) {
        this.instruction = instruction;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "SpeechAiResult{result=" + result + ", code=" + code + ", type=" + type + ", message='" + message
                + "', instruction=" + instruction + ", object=" + object + "}";
    }
}
