/*
 * SQLite store for two lists of songs, collected and recently played, kept in two tables with the
 * same columns. Writes go through insert, which stamps the current time and replaces any row with
 * the same music_id and url, so collecting or playing a song again moves it to the top instead of
 * adding a row. Reads go through find, newest first and limited to a count; history rows get their
 * collect flag from a lookup in the collect table.
 */
package com.jieli.audio.media_player;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 收藏歌单和播放历史的数据库。一首歌按 (music_id, url) 区分，重复写入时替换旧记录（时间更新）
 */
public class JL_MusicDbManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "jl_music.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_COLLECT = "collect_music";
    private static final String TABLE_HISTORY = "history_music";

    public JL_MusicDbManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{TABLE_COLLECT, TABLE_HISTORY}) {
            // UNIQUE(music_id, url) is what CONFLICT_REPLACE in insert matches on; _id is only a
            // row id and find never selects it.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, music_id INTEGER,"
                    + " title TEXT, artist TEXT, album TEXT, url TEXT, cover_url TEXT, duration INTEGER,"
                    + " local INTEGER, time INTEGER, UNIQUE(music_id, url))");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables, so every collected song and all history are lost
        // on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COLLECT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        onCreate(db);
    }

    private void insert(String table, Music music) {
        ContentValues values = new ContentValues();
        values.put("music_id", music.getId());
        values.put("title", music.getTitle());
        values.put("artist", music.getArtist());
        values.put("album", music.getAlbum());
        // A null url is stored as an empty string, because SQLite treats NULLs as distinct in a
        // UNIQUE constraint and repeated inserts would otherwise pile up rows.
        values.put("url", keyOf(music)[1]);
        values.put("cover_url", music.getCoverUrl());
        values.put("duration", music.getDuration());
        values.put("local", music.getLocal());
        values.put("time", System.currentTimeMillis());
        // REPLACE deletes the clashing row and inserts a new one, so the song gets the new time
        // and a new _id.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String[] keyOf(Music music) {
        // Must match what insert stored: a song with id 12 and no url gives ["12", ""], which
        // finds the row saved with an empty url.
        return new String[]{String.valueOf(music.getId()), music.getUrl() == null ? "" : music.getUrl()};
    }

    private static final String KEY_WHERE = "music_id = ? AND url = ?";

    private List<Music> find(String table, int count) {
        List<Music> list = new ArrayList<>();
        // time DESC with the count as LIMIT returns the newest rows first; a count of 0 returns
        // nothing.
        Cursor cursor = getReadableDatabase().query(table,
                new String[]{"music_id", "title", "artist", "album", "url", "cover_url", "duration", "local"},
                null, null, null, null, "time DESC", String.valueOf(count));
        try {
            while (cursor.moveToNext()) {
                Music music = new Music();
                music.setId(cursor.getLong(0));
                music.setTitle(cursor.getString(1));
                music.setArtist(cursor.getString(2));
                music.setAlbum(cursor.getString(3));
                music.setUrl(cursor.getString(4));
                music.setCoverUrl(cursor.getString(5));
                music.setDuration(cursor.getLong(6));
                music.setLocal(cursor.getInt(7));
                list.add(music);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void insertHistoryMusic(Music music) {
        insert(TABLE_HISTORY, music);
    }

    /**
     * 删除该时间及以前的播放记录
     */
    public void deleteHistoryMusicByTime(Date date) {
        // The date is compared as milliseconds since the epoch, the same unit insert writes into
        // time.
        getWritableDatabase().delete(TABLE_HISTORY, "time <= ?", new String[]{String.valueOf(date.getTime())});
    }

    /**
     * 最近播放的 count 首，新的在前
     */
    public List<Music> findHistoryMusic(int count) {
        List<Music> list = find(TABLE_HISTORY, count);
        for (Music music : list) {
            // One extra query per row decides the collect flag.
            music.setCollect(isCollected(music));
        }
        return list;
    }

    public int getHistoryCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_HISTORY);
    }

    public void insertCollectMusic(Music music) {
        insert(TABLE_COLLECT, music);
    }

    public void deleteCollectedMusic(Music music) {
        getWritableDatabase().delete(TABLE_COLLECT, KEY_WHERE, keyOf(music));
    }

    public boolean isCollected(Music music) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_COLLECT, KEY_WHERE, keyOf(music)) > 0;
    }

    /**
     * 最近收藏的 count 首，新的在前
     */
    public List<Music> findCollectedMusic(int count) {
        List<Music> list = find(TABLE_COLLECT, count);
        for (Music music : list) {
            // Every row of this table is a collected song.
            music.setCollect(true);
        }
        return list;
    }

    public int getCollectCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_COLLECT);
    }
}
