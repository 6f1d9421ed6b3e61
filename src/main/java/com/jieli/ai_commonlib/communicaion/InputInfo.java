/*
 * Holds the parameters of a start-input event: parseCmd fills inputWay, funCode and the two extend
 * values from bytes 1 to 4 of an 0xA0 frame, then passes the object to onStartInput.
 */
package com.jieli.ai_commonlib.communicaion;

public class InputInfo {
    public final static int WAY_SC0_INPUT = 0;
    public final static int WAY_SPEEX_INPUT = 1;
    public final static int WAY_SPEEX_STREAM = 2;

    public final static int FUN_VOICE_CHAT = 0;
    public final static int FUN_WEIXIN_CHAT = 1;
    public final static int FUN_ZH_TO_EN = 2;
    public final static int FUN_EN_TO_ZH = 3;
    public final static int FUN_TRANSLATE = 4;

    /**
     * Unset int fields default to 0, which equals WAY_SC0_INPUT and FUN_VOICE_CHAT, so a fresh
     * object cannot be told apart from one that received zeros.
     */
    private int inputWay;
    private int funCode;
    private int extendOne;
    private int extendTwo;
    /**
     * parseCmd never fills this, so it stays null unless a caller sets it, and toString then
     * prints filePath='null'.
     */
    private String filePath;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getInputWay() {
        return inputWay;
    }

    public void setInputWay(int inputWay) {
        this.inputWay = inputWay;
    }

    public int getFunCode() {
        return funCode;
    }

    public void setFunCode(int funCode) {
        this.funCode = funCode;
    }

    public int getExtendOne() {
        return extendOne;
    }

    public void setExtendOne(int extendOne) {
        this.extendOne = extendOne;
    }

    public int getExtendTwo() {
        return extendTwo;
    }

    public void setExtendTwo(int extendTwo) {
        this.extendTwo = extendTwo;
    }

    @Override
    public String toString() {
        return "InputInfo{" +
                "inputWay=" + inputWay +
                ", funCode=" + funCode +
                ", extendOne=" + extendOne +
                ", extendTwo=" + extendTwo +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
