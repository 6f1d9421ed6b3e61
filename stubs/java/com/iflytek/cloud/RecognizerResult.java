// Stand-in for the iFly speech SDK's recognition result (com.iflytek.cloud.RecognizerResult).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String result;

    public RecognizerResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
