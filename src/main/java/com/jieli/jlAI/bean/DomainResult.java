/*
 * Mutable holder for one semantic-parse outcome: domain and intent strings, a float score, and an
 * untyped payload. The payload's actual class depends on whoever fills it, so readers must cast
 * it.
 */
package com.jieli.jlAI.bean;

/**
 * 语义解析出的领域和意图
 */
public class DomainResult {
    private String domain;
    private String intent;
    private float score;
    private Object object;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
