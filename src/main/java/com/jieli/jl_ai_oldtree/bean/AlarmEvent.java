/*
 * A reminder record created from a spoken request. It holds an id, the trigger time in epoch
 * milliseconds, and the reminder text. It implements Parcelable so it can be passed through
 * Android parcels. The id starts at 0 and is assigned only through setId.
 */
package com.jieli.jl_ai_oldtree.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 语音设置的提醒事件
 */
public class AlarmEvent implements Parcelable {
    private long id;
    private long date; //提醒时间，毫秒
    private String event;

    public AlarmEvent(long date, String event) {
        this.date = date;
        this.event = event;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (id, date, event). Changing one
     * order without the other corrupts the restored object.
     */
    protected AlarmEvent(Parcel in) {
        id = in.readLong();
        date = in.readLong();
        event = in.readString();
    }

    public static final Creator<AlarmEvent> CREATOR = new Creator<AlarmEvent>() {
        @Override
        public AlarmEvent createFromParcel(Parcel in) {
            return new AlarmEvent(in);
        }

        @Override
        public AlarmEvent[] newArray(int size) {
            return new AlarmEvent[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public String getEvent() {
        return event;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(date);
        dest.writeString(event);
    }

    @Override
    public String toString() {
        return "AlarmEvent{id=" + id + ", date=" + date + ", event='" + event + "'}";
    }
}
