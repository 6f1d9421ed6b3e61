/*
 * Parses the JSON string attached to a recognition event into an error code, a description, a
 * result type and the array of recognised texts. Predicates then compare the type with three known
 * values. A null return means the input was null, empty or not valid JSON.
 */
package com.jieli.jlAI.impl.baidu.asr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度识别事件参数（json）的解析结果
 */
public class RecognizeResult {
    private static final String TYPE_PARTIAL_RESULT = "partial_result";
    private static final String TYPE_FINAL_RESULT = "final_result";
    private static final String TYPE_NLU_RESULT = "nlu_result";

    private String resultType;
    private String[] resultsRecognition;
    private int error;
    private String desc;

    /**
     * 参数为空或不是json时返回null
     */
    public static RecognizeResult parseJson(String jsonStr) {
        if (jsonStr == null || jsonStr.isEmpty()) {
            return null;
        }
        RecognizeResult result = new RecognizeResult();
        try {
            JSONObject json = new JSONObject(jsonStr);
            // Missing keys fall back to defaults: error 0, so hasError is false; desc ""; and
            // resultType null, so every is...Result check returns false.
            result.error = json.optInt("error", 0);
            result.desc = json.optString("desc", "");
            result.resultType = json.optString("result_type", null);
            JSONArray array = json.optJSONArray("results_recognition");
            // Without a results_recognition array the field stays null, not empty, so callers must
            // null-check getResultsRecognition.
            if (array != null) {
                result.resultsRecognition = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    // getString coerces non-string elements. A JSONException here abandons the
                    // whole parse and returns null.
                    result.resultsRecognition[i] = array.getString(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    public String[] getResultsRecognition() {
        return resultsRecognition;
    }

    public boolean hasError() {
        return error != 0;
    }

    public int getError() {
        return error;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isFinalResult() {
        // The constant comes first in equals, so a null resultType gives false instead of
        // throwing.
        return TYPE_FINAL_RESULT.equals(resultType);
    }

    public boolean isPartialResult() {
        return TYPE_PARTIAL_RESULT.equals(resultType);
    }

    public boolean isNluResult() {
        return TYPE_NLU_RESULT.equals(resultType);
    }
}
