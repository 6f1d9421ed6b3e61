/*
 * Top-level request body holding the head, input text, location, a simpleView flag and extra
 * parameters, each filled by a setter. When Gson serializes it, field names become JSON keys, null
 * fields are left out, and simpleView defaults to false.
 */
package com.jieli.ai.deepbrain.internal.json.meta.request;

import java.util.Map;

/**
 * 发往nlp服务的请求
 */
public class ServiceRequest {
    private RequestHead requestHead;
    private NlpData nlpData;
    private RequestLocation location;
    private boolean simpleView;
    private Map<String, String> extParams;

    public void setRequestHead(RequestHead requestHead) {
        this.requestHead = requestHead;
    }

    public void setNlpData(NlpData nlpData) {
        this.nlpData = nlpData;
    }

    public void setLocation(RequestLocation location) {
        this.location = location;
    }

    public void setSimpleView(boolean simpleView) {
        this.simpleView = simpleView;
    }

    public void setExtParams(Map<String, String> extParams) {
        this.extParams = extParams;
    }
}
