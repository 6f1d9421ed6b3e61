/*
 * Turns a volume command into an instruction: up and down map to fixed codes, while set passes the
 * requested value on the instruction's object; anything else is reported as not understood.
 */
package com.jieli.ai.deepbrain.internal.impl;

import android.text.TextUtils;

import com.jieli.ai.deepbrain.SpeechAiManager;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;

/**
 * 音量调节：op 为 up（54 调大）、down（55 调小）或 set（66，value 为百分比）
 */
public class VolumeHandler implements INluHandler<DomainResult> {

    @Override
    public void onHandler(DomainResult domainResult, HandlerResultListener listener) {
        CommandData commandData = HandlerUtil.getCommandData(domainResult);
        String op = commandData.getParam("op");
        String value = commandData.getParam("value");
        if ("up".equals(op)) {
            listener.onResult(HandlerUtil.success(commandData.getAnswerText(), 54, null));
        } else if ("down".equals(op)) {
            listener.onResult(HandlerUtil.success(commandData.getAnswerText(), 55, null));
        } else if ("set".equals(op) && !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            SpeechAiResult result = HandlerUtil.success(commandData.getAnswerText(), 66, null);
            // getInstruction is non-null here because success attached one for code 66.
            result.getInstruction().setObject(value);
            listener.onResult(result);
        } else {
            listener.onResult(HandlerUtil.fail(SpeechAiManager.getRobotName() + "不理解你的话"));
        }
    }
}
