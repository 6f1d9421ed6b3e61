/*
 * Holds one translation outcome: the source text, the translated text and a location string for
 * the translated audio. Each is set separately and is null until set.
 */
package com.jieli.jlAI.bean;

/**
 * 翻译结果：原文、译文和译文语音地址
 */
public class TranslateResultBean {
    private String sourceText;
    private String targetText;
    private String targetUrl;

    public String getSourceText() {
        return sourceText;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public String getTargetText() {
        return targetText;
    }

    public void setTargetText(String targetText) {
        this.targetText = targetText;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
