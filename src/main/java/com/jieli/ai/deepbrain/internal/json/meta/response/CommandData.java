/*
 * Parsed command part of a service response, from which handlers read the answer text, named
 * parameters and linked songs. It has no setters, so its fields can only be filled when the
 * response is deserialized.
 */
package com.jieli.ai.deepbrain.internal.json.meta.response;

import java.util.List;
import java.util.Map;

/**
 * 指令数据：领域、指令码、回复文本、参数和资源
 */
public class CommandData {
    private String functionCode;
    private String commandCode;
    private String answerText;
    private Map<String, String> commandParams;
    private List<LinkResource> linkResources;

    public String getFunctionCode() {
        return functionCode;
    }

    public String getCommandCode() {
        return commandCode;
    }

    public String getAnswerText() {
        return answerText;
    }

    /**
     * 取参数，没有时返回null
     */
    public String getParam(String key) {
        return commandParams == null ? null : commandParams.get(key);
    }

    public List<LinkResource> getLinkResources() {
        return linkResources;
    }
}
