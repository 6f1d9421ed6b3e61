/*
 * Generic container keeping the raw JSON text of a semantic result next to the object parsed from
 * it. T is chosen by whoever fills it.
 */
package com.jieli.jlAI.bean;

/**
 * 语义结果：原始json和解析后的对象
 */
public class NluResult<T> {
    private String originalJson;
    private T parseResult;

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public T getParseResult() {
        return parseResult;
    }

    public void setParseResult(T parseResult) {
        this.parseResult = parseResult;
    }
}
