/*
 * Turns an alarm broadcast into a spoken reminder. The receiver reacts only to its two alarm
 * actions and needs an "alarm_data" bundle holding non-empty "alarm_event_text". Before speaking,
 * it blocks device input, locks the handler against device messages, and pauses audio playback. It
 * then builds the sentence from robotName and the event text and passes it to speakText with id
 * 233.
 */
package com.jieli.ai_commonlib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jieli.ai_commonlib.BaseSpeechAiHandler;
import com.jieli.ai_commonlib.communicaion.AiRcspManager;
import com.jieli.component.Logcat;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    private String robotName = "";
    private BaseSpeechAiHandler mBaseSpeechAiHandler;

    public AlarmBroadcastReceiver(BaseSpeechAiHandler baseSpeechAiHandler) {
        mBaseSpeechAiHandler = baseSpeechAiHandler;
    }

    /**
     * Null or empty names are ignored, so an earlier name is kept. Until a name is set, the
     * sentence starts with no name.
     */
    public void setName(String name) {
        if(!TextUtils.isEmpty(name)) {
            robotName = name;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logcat.i("AlarmBroadcastReceiver", "------------------------------alarm receiver---------------------");
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)
                && (action.equals("com.jieli.aimate.alarm_handler") || "ai_speech_cmd_alarm_task_notify".equals(action))) {
            Bundle bundle = intent.getBundleExtra("alarm_data");
            if (bundle != null) {
                String eventText = bundle.getString("alarm_event_text");
                // Returns before any device or audio state is touched, so a missing event text
                // leaves playback and input as they were.
                if (TextUtils.isEmpty(eventText)) return;
                AiRcspManager.getInstance().forbidDeviceInput(null);
                // Input is forbidden and the handler locked before audio is paused and speech
                // starts, so device messages cannot interrupt the reminder.
                mBaseSpeechAiHandler.setLockDevice(true);//播放闹钟事件，锁定不监听设备消息
                mBaseSpeechAiHandler.pauseAudioPlay();
                String notifyText = robotName + "提醒你,";
                if (!TextUtils.isEmpty(eventText)) {
                    if (eventText.equals("未知日程")) {
                        notifyText += (eventText + "的时间到了");
                    } else {
                        // "了" is appended only when missing. Event text "X" gives robotName +
                        // "提醒你,该X了", and "X了" gives the same sentence.
                        notifyText += ("该" + (eventText.endsWith("了") ? eventText : eventText + "了"));
                    }
                } else {
                    notifyText += "时间到了";
                }
                mBaseSpeechAiHandler.speakText(233, notifyText);
            }
        }
    }
}
