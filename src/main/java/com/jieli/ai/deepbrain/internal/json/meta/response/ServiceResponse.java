/*
 * Top-level service response, pairing the response head, whose status code signals success, with
 * the command data.
 */
package com.jieli.ai.deepbrain.internal.json.meta.response;

/**
 * nlp服务的回复
 */
public class ServiceResponse {
    private ResponseHead responseHead;
    private CommandData commandData;

    public ResponseHead getResponseHead() {
        return responseHead;
    }

    public CommandData getCommandData() {
        return commandData;
    }
}
