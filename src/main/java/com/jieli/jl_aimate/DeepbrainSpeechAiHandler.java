/*
 * Answers a wake-up event from the speech engine by playing a fixed reply clip, and otherwise
 * leaves the work to the shared base handler. Both constructors give the robot the name "小智",
 * passing it to the base class and to the deepbrain manager's static setting.
 */
package com.jieli.jl_aimate;

import com.jieli.ai.deepbrain.SpeechAiManager;
import com.jieli.ai_commonlib.BaseSpeechAiHandler;
import com.jieli.component.audio.PlayAudio;
import com.jieli.component.utils.SystemUtil;
import com.jieli.jlAI.interfaces.ISpeechAiFunc;
import com.youjing.aimate.R;

/**
 * 深度智能处理器
 */
public class DeepbrainSpeechAiHandler extends BaseSpeechAiHandler {
    private static String TAG = "DeepbrainSpeechAiHandler";

    private PlayAudio mPlayAudio;
    private ISpeechAiFunc mSpeechAiManager;

    /**
     * Both arguments are ignored; the manager comes from the application, which holds none until a
     * license has arrived.
     */
    public DeepbrainSpeechAiHandler(ISpeechAiFunc speechAiFunc, String printCmd) {
        this(MainApplication.getApplication().getSpeechAiManager());
    }

    public DeepbrainSpeechAiHandler(ISpeechAiFunc iSpeechAiFunc) {
        super(iSpeechAiFunc, "小智");
        SpeechAiManager.setRobotName("小智");
        mSpeechAiManager = iSpeechAiFunc;
    }

    @Override
    public void onWakeUpSuccess(String word) {
        playWakeUp();
    }

    /**
     * 播放唤醒回复
     */
    private void playWakeUp() {
        // The clip is read from the raw resources again on every wake-up.
        byte[] wakeupTts = SystemUtil.getFromRaw(MainApplication.getApplication(), R.raw.wakeup_reply);
        if (wakeupTts != null) {
            // A new player starts once the previous reply has finished. A wake-up with an
            // unreadable reply resource plays nothing.
            if (null == mPlayAudio || !mPlayAudio.isAlive()) {
                mPlayAudio = new PlayAudio(wakeupTts, null);
                mPlayAudio.start();
            }
        }
    }
}
