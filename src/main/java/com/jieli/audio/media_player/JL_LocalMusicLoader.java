/*
 * Loads every phone song that the system media store marks as music, sorted by title, and caches
 * the list until clean() or a media store change. The constructor registers a ContentObserver on
 * external audio; when it fires, the cache is dropped, the list is queried again and each
 * MusicObserver receives the fresh copy. release undoes the registration and drops observers and
 * cache.
 */
package com.jieli.audio.media_player;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.jieli.audio.base.Logcat;

import java.util.ArrayList;
import java.util.List;

/**
 * 从系统媒体库加载手机里的歌曲，媒体库变化时重新加载并通知 MusicObserver
 */
public class JL_LocalMusicLoader {
    private static final String TAG = "JL_LocalMusicLoader";
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION
    };

    private ContentResolver mContentResolver;
    private List<Music> mCache;
    private final List<MusicObserver> mObservers = new ArrayList<>();

    /**
     * Its Handler is bound to the main looper, so onChange and the re-query inside it run on the
     * main thread.
     */
    private ContentObserver mMediaObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            Logcat.i(TAG, "media store changed, reload");
            clean();
            List<Music> musicList = loadAll();
            // A copy is iterated so an observer may unregister itself while being notified.
            for (MusicObserver observer : new ArrayList<>(mObservers)) {
                observer.onChange(musicList);
            }
        }
    };

    public JL_LocalMusicLoader(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
        // true also reports changes to single-song URIs below this one.
        mContentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mMediaObserver);
    }

    /**
     * 加载全部歌曲，结果缓存到 clean() 或媒体库变化为止
     */
    public synchronized List<Music> loadAll() {
        if (mCache == null) {
            mCache = query();
        }
        // Callers get their own copy, so changing it leaves the cache untouched.
        return new ArrayList<>(mCache);
    }

    private List<Music> query() {
        List<Music> list = new ArrayList<>();
        Cursor cursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"},
                MediaStore.Audio.Media.TITLE);
        // A null cursor gives an empty list, which loadAll caches like any result until the next
        // clean.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                Music music = new Music();
                // Column indexes follow the PROJECTION order; reordering that array means changing
                // these reads too.
                music.setId(cursor.getLong(0));
                music.setTitle(cursor.getString(1));
                music.setArtist(cursor.getString(2));
                music.setAlbum(cursor.getString(3));
                music.setUrl(cursor.getString(4));
                music.setDuration(cursor.getLong(5));
                // Every song from the media store is marked with local 0.
                music.setLocal(0);
                list.add(music);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized void clean() {
        mCache = null;
    }

    public void registerMusicObserver(MusicObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregisterMusicObserver(MusicObserver observer) {
        mObservers.remove(observer);
    }

    public void release() {
        mContentResolver.unregisterContentObserver(mMediaObserver);
        mObservers.clear();
        clean();
    }
}
