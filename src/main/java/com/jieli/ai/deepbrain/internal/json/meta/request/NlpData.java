/*
 * Wraps the single text field sent as a request's nlpData.
 */
package com.jieli.ai.deepbrain.internal.json.meta.request;

/**
 * 识别出的文本
 */
public class NlpData {
    private String inputText;

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }
}
