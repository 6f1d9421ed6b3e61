/*
 * Schedules a repeating wake-up alarm that polls stored alarm events and announces the one that is
 * due. startAlarmTask loads events from AlarmDBManager and sets a repeating broadcast. The inner
 * receiver is registered in the constructor and handles each tick: it checks the cached list
 * against the current time, sends a notify broadcast for a due event and deletes that event from
 * the database. The cached list and the isUpdate flag carry state between ticks, and isUpdate asks
 * the next tick to reload from the database. release closes the database, cancels the alarm and
 * unregisters the receiver; after that, startAlarmTask does nothing because the context is
 * cleared.
 */
package com.jieli.jl_ai_oldtree.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;
import com.jieli.jl_ai_oldtree.bean.AlarmEvent;
import com.jieli.jl_ai_oldtree.database.AlarmDBManager;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmTaskManager {
    private Context mContext;
    private AlarmDBManager alarmDBManager;
    private AlarmManager mAlarmManager;
    /**
     * Holds the events read from the database. It is refreshed on start and on any tick that finds
     * isUpdate set.
     */
    private ArrayList<AlarmEvent> eventArrayList;
    private PendingIntent timerTaskIntent;
    private AlarmBroadCastReceiver mReceiver;
    private volatile boolean isInit;
    /**
     * Marks the cache as stale. It is only read and written inside the receiver.
     */
    private boolean isUpdate;

    public AlarmTaskManager(Context context) {
        if (isInit) {
            throw new RuntimeException("AlarmTaskManager already exist,must release it.");
        }
        this.mContext = context;
        if (mContext != null) {
            alarmDBManager = AlarmDBManager.getInstance(mContext);
            mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            registerBroadCast();
            isInit = true;
        }
    }

    public void startAlarmTask(int intervalMs, int requestCode) {
        if (mContext != null && mAlarmManager != null) {
            // Events are loaded before scheduling, and a null list means no alarm is set at all.
            eventArrayList = (ArrayList<AlarmEvent>) alarmDBManager.queryAlarmList(Calendar.getInstance().getTimeInMillis(), 0L);
            if (eventArrayList == null) {
                return;
            }
            Debug.i("zzc", "startAlarmTask");
            Intent intent = new Intent("ai_speech_cmd_alarm_timer_task");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Because of FLAG_UPDATE_CURRENT, the same requestCode yields an equal PendingIntent,
            // so calling this again replaces the earlier repeating alarm instead of adding a
            // second one.
            timerTaskIntent = PendingIntent.getBroadcast(mContext, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // The first tick fires at once, at the current time, and then every intervalMs.
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), intervalMs, timerTaskIntent);
        }
    }

    public void stopAlarmTask() {
        Debug.i("zzc", "stopAlarmTask");
        if (mAlarmManager != null && timerTaskIntent != null) {
            mAlarmManager.cancel(timerTaskIntent);
            // Clearing the intent makes any further stop call do nothing.
            timerTaskIntent = null;
        }
    }

    private void registerBroadCast() {
        if (mReceiver == null) {
            mReceiver = new AlarmBroadCastReceiver();
        }
        IntentFilter commandFilter = new IntentFilter("ai_speech_cmd_alarm_timer_task");
        mContext.registerReceiver(mReceiver, commandFilter);
    }

    private void unregisterBroadCast() {
        if (mReceiver != null && mContext != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public void release() {
        isInit = false;
        if (alarmDBManager != null) {
            alarmDBManager.closeDB();
            alarmDBManager = null;
        }
        // The alarm is cancelled before the receiver goes away. The context is cleared last
        // because unregisterBroadCast needs it.
        stopAlarmTask();
        unregisterBroadCast();
        mContext = null;
    }

    public class AlarmBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                Debug.i("zzc", "AlarmBroadCastReceiver onReceive call.");
                switch (action) {
                    case "ai_speech_cmd_alarm_timer_task":
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        // The reload happens on the tick after a change and uses the same query as
                        // startAlarmTask.
                        if (isUpdate) {
                            if (alarmDBManager != null) {
                                eventArrayList = (ArrayList<AlarmEvent>) alarmDBManager.queryAlarmList(currentTime, 0L);
                            }
                            isUpdate = false;
                        }
                        if (eventArrayList != null && eventArrayList.size() > 0) {
                            AlarmEvent dueEvent = null;
                            // Only the first due event is handled on each tick; any other due
                            // events wait for later ticks.
                            for (int i = 0; i < eventArrayList.size(); i++) {
                                AlarmEvent event = eventArrayList.get(i);
                                long eventTime = event.getDate();
                                // When the last cached event is at least two minutes past, the
                                // next tick reloads. For example, if the last event is at
                                // 10:00:00, a tick at 10:02:00 sets isUpdate.
                                if (i == (eventArrayList.size() - 1)) {
                                    if ((eventTime + 2*60000) <= currentTime) {
                                        isUpdate = true;
                                    }
                                }
                                // An event is due from 50 seconds before to 60 seconds after its
                                // time, with both ends excluded. For an event at time T, ticks at
                                // T-40s and T+59s match, while ticks at T-50s and T+60s do not.
                                if (((eventTime-50000) < currentTime && currentTime < (eventTime+60000))) {
                                    dueEvent = event;
                                    break;
                                }
                            }
                            if (dueEvent != null) {
                                Debug.w("zzc", "handler alarm event : " + dueEvent.toString());
                                Intent reintent = new Intent("ai_speech_cmd_alarm_task_notify");
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("alarm_event", dueEvent);
                                bundle.putString("alarm_event_text", dueEvent.getEvent());
                                reintent.putExtra("alarm_data", bundle);
                                CommonUtil.getContext().sendBroadcast(reintent);
                                // The fired event is removed from the database and the cache is
                                // marked stale, so the next tick reloads before checking again.
                                alarmDBManager.deleteAlarm(dueEvent.getId());
                                isUpdate = true;
                            }
                        } else {
                            // With no cached events the repeating alarm is cancelled, and only
                            // another startAlarmTask call schedules it again.
                            stopAlarmTask();
                        }
                        break;
                }
            }
        }
    }
}
