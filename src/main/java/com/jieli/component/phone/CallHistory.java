/*
 * Mutable record of one call-log entry, filled through setters and readable only through toString.
 */
package com.jieli.component.phone;

/**
 * 一条通话记录
 */
public class CallHistory {
    private int type;
    private String name;
    private String number;
    private long date;
    private int duration;
    private int news;
    private int via;

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setNews(int news) {
        this.news = news;
    }

    public void setVia(int via) {
        this.via = via;
    }

    @Override
    public String toString() {
        // Prints every field, with name and number in quotes; null strings show as 'null'.
        return "CallHistory{type=" + type + ", name='" + name + "', number='" + number + "', date=" + date
                + ", duration=" + duration + ", news=" + news + ", via=" + via + '}';
    }
}
