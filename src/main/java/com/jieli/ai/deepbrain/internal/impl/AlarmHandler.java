/*
 * Turns a reminder command into a one-shot system alarm. It parses the command's time parameter,
 * rejects a time that is missing, unparsable or already past, and schedules an in-app broadcast
 * carrying the event text for that moment. The spoken reply is the server's answer text, or a
 * confirmation built from the time and event.
 */
package com.jieli.ai.deepbrain.internal.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.util.Debug;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 提醒：time（yyyy-MM-dd HH:mm:ss）到时广播 com.jieli.aimate.alarm_handler，由AlarmBroadcastReceiver播报event
 */
public class AlarmHandler implements INluHandler<DomainResult> {
    private static final String tag = "AlarmHandler";
    private Context context;

    public AlarmHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onHandler(DomainResult domainResult, HandlerResultListener listener) {
        CommandData commandData = HandlerUtil.getCommandData(domainResult);
        String time = commandData.getParam("time");
        String event = commandData.getParam("event");
        Date date = null;
        // A missing or unparsable time leaves date null, and null is rejected the same way as a
        // time that has already passed.
        if (!TextUtils.isEmpty(time)) {
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
            } catch (ParseException e) {
                Debug.e(tag, "bad time: " + time);
            }
        }
        if (date == null || date.getTime() <= System.currentTimeMillis()) {
            listener.onResult(HandlerUtil.fail("请告诉我提醒的时间"));
            return;
        }
        if (TextUtils.isEmpty(event)) {
            event = "未知日程";
        }
        Bundle bundle = new Bundle();
        bundle.putString("alarm_event_text", event);
        // setPackage keeps the broadcast inside this app, so only its own receiver gets it.
        Intent intent = new Intent("com.jieli.aimate.alarm_handler");
        intent.setPackage(context.getPackageName());
        intent.putExtra("alarm_data", bundle);
        // The request code is the alarm time in whole seconds, for example 90,500 ms gives 90.
        // With FLAG_UPDATE_CURRENT, two reminders in the same second share one PendingIntent, and
        // the later event text replaces the earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) (date.getTime() / 1000), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
        String message = commandData.getAnswerText();
        if (TextUtils.isEmpty(message)) {
            message = "好的，" + new SimpleDateFormat("M月d日HH:mm", Locale.CHINA).format(date) + "提醒你" + event;
        }
        listener.onResult(HandlerUtil.success(message, -1, null));
    }
}
