/*
 * Stores reminder events in one SQLite table of auto-numbered rows, each holding a date and event
 * text, behind a single process-wide helper. Callers get the helper from getInstance, insert
 * events (each receives its new row id), query a date range sorted oldest first, and delete rows
 * by id. closeDB drops the shared instance, so the next getInstance builds and opens a fresh
 * helper. The data methods lock the instance, while getInstance and the reset in closeDB lock the
 * class.
 */
package com.jieli.jl_ai_oldtree.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jieli.jl_ai_oldtree.bean.AlarmEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒事件数据库
 */
public class AlarmDBManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "oldtree_alarm.db";
    private static final String TABLE = "alarm_event";
    private static AlarmDBManager instance;

    private AlarmDBManager(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized AlarmDBManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton does not hold on to an
            // Activity.
            instance = new AlarmDBManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; _id is the key that insertAlarm
        // returns and deleteAlarm takes.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, event TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 保存事件，返回新的id
     */
    public synchronized long insertAlarm(AlarmEvent event) {
        ContentValues values = new ContentValues();
        values.put("date", event.getDate());
        values.put("event", event.getEvent());
        // SQLiteDatabase.insert returns the new row id, or -1 if the row could not be written, and
        // that value is stored on the event and returned.
        long id = getWritableDatabase().insert(TABLE, null, values);
        event.setId(id);
        return id;
    }

    /**
     * 按时间先后查询提醒时间不早于startTime的事件；endTime大于0时也不晚于endTime
     */
    public synchronized List<AlarmEvent> queryAlarmList(long startTime, long endTime) {
        List<AlarmEvent> list = new ArrayList<>();
        // Both bounds are inclusive, and an endTime of 0 or less means no upper limit; for example
        // (1000, 0) returns every event dated 1000 or later, in ascending date order.
        String where = endTime > 0 ? "date >= ? AND date <= ?" : "date >= ?";
        String[] args = endTime > 0 ? new String[]{String.valueOf(startTime), String.valueOf(endTime)}
                : new String[]{String.valueOf(startTime)};
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id", "date", "event"}, where, args,
                null, null, "date ASC");
        while (cursor.moveToNext()) {
            // Column indexes follow the projection order: 0 is _id, 1 is date, 2 is event.
            AlarmEvent event = new AlarmEvent(cursor.getLong(1), cursor.getString(2));
            event.setId(cursor.getLong(0));
            list.add(event);
        }
        cursor.close();
        return list;
    }

    public synchronized void deleteAlarm(long id) {
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * 关闭后再getInstance会重新打开
     */
    public void closeDB() {
        synchronized (AlarmDBManager.class) {
            // The field is cleared only while it still points to this object, so closing an older,
            // already replaced helper leaves the current one in place.
            if (instance == this) {
                instance = null;
            }
        }
        close();
    }
}
