/*
 * Maps the command's op parameter to a playback instruction code and replies with the server's
 * answer text; an unknown or missing op gives a not-understood failure.
 */
package com.jieli.ai.deepbrain.internal.impl;

import com.jieli.ai.deepbrain.SpeechAiManager;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.interfaces.INluHandler;

/**
 * 播放控制：op 为 stop（0）、next（1）、prev（4）、play（5）、pause（6）、single_loop（19）、random（20）
 */
public class PlayControlHandler implements INluHandler<DomainResult> {
    /**
     * OPS and CODES are parallel arrays and must keep the same length and order; for example prev
     * is index 2 and yields code 4.
     */
    private static final String[] OPS = {"stop", "next", "prev", "play", "pause", "single_loop", "random"};
    private static final int[] CODES = {0, 1, 4, 5, 6, 19, 20};

    @Override
    public void onHandler(DomainResult domainResult, HandlerResultListener listener) {
        CommandData commandData = HandlerUtil.getCommandData(domainResult);
        String op = commandData.getParam("op");
        for (int i = 0; i < OPS.length; i++) {
            if (OPS[i].equals(op)) {
                listener.onResult(HandlerUtil.success(commandData.getAnswerText(), CODES[i], null));
                return;
            }
        }
        listener.onResult(HandlerUtil.fail(SpeechAiManager.getRobotName() + "不理解你的话"));
    }
}
