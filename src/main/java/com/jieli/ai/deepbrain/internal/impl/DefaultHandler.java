/*
 * Fallback handler that speaks the server's answer text with instruction 56, or replies that the
 * robot did not understand when the answer is empty.
 */
package com.jieli.ai.deepbrain.internal.impl;

import android.text.TextUtils;

import com.jieli.ai.deepbrain.SpeechAiManager;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.interfaces.INluHandler;

/**
 * 默认处理：播报服务端的回答（聊天等，指令56只播报）
 */
public class DefaultHandler implements INluHandler<DomainResult> {

    @Override
    public void onHandler(DomainResult domainResult, HandlerResultListener listener) {
        CommandData commandData = HandlerUtil.getCommandData(domainResult);
        String answer = commandData.getAnswerText();
        // Empty and null answers both take the failure branch, so instruction 56 is only ever sent
        // with text.
        if (TextUtils.isEmpty(answer)) {
            listener.onResult(HandlerUtil.fail(SpeechAiManager.getRobotName() + "不理解你的话"));
        } else {
            listener.onResult(HandlerUtil.success(answer, 56, null));
        }
    }
}
