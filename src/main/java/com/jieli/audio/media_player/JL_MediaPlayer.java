/*
 * Wraps one Android MediaPlayer as a process-wide music player. It plays Music items from a list
 * or raw URLs, moves through the list by play mode when a track ends, and reports play, pause,
 * completion, errors and mode changes to registered callbacks on the main thread. Every play path
 * runs reset, then setDataSource, then prepare or prepareAsync; onPrepared starts playback, sets
 * the prepared state to 1 and asks for audio focus, while a 10-second watchdog handles sources
 * that never prepare. URLs containing ".m3u8" are fetched on a worker thread, and their entries
 * are played one after another from onCompletion. A media session and an audio-focus listener turn
 * hardware buttons and focus changes into play, pause, next and previous.
 */
package com.jieli.audio.media_player;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.jieli.audio.base.Logcat;
import com.jieli.audio.base.PlaylistFile;
import com.jieli.audio.media_player.proxy.MediaPlayerProxy2;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

/**
 * The object is its own prepared, completion and error listener, so every event of mMediaPlayer
 * arrives here. onPrepared and onCompletion return early for any other player instance; onError
 * does not check which player sent the event.
 */
public class JL_MediaPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Shared instance. instantiate(Context) sets it directly, the service connection sets it from
     * the bound service, and release clears it only when it is the releasing object.
     */
    private static JL_MediaPlayer mJLMusicPlayer = null;
    private static final String TAG = JL_MediaPlayer.class.getSimpleName();
    /**
     * Static, so each constructor overwrites it. requestAudioFocus, onCompletion and the focus
     * listener all rely on it being set before playback starts.
     */
    private static AudioManager mAudioManager;
    /**
     * Main-looper handler that delivers every posted callback and schedules the watchdog. Because
     * it is static, release on any instance drops the pending posts of all instances.
     */
    private static Handler mUIHandler = new Handler(Looper.getMainLooper()); // UI Thread Handler;
    /**
     * Listeners waiting for the service-bound instance. onServiceConnected drains and clears this
     * list, so each listener is notified once.
     */
    private static List<OnMusicPlayerInstListener> mMusicPlayerInstListeners = new ArrayList<>();
    private JL_MusicDbManager mJl_musicDbManager;

    private Music mCurrentPlayMusic;
    private MediaPlayer mMediaPlayer;
    /**
     * Default mode. handlerPlayCompletion, playNext and playPrev all branch on this value.
     */
    private JL_PlayMode playMode = JL_PlayMode.ALL_LOOP;

    private ContentResolver mContentResolver;
    private JL_LocalMusicLoader mLocalMusicLoader;
    /**
     * List used by index-based play, next, previous and completion. setData stores the caller's
     * list by reference, and musicObserver may later replace it.
     */
    private List<Music> mDataList = new ArrayList<>();

    /**
     * When the service binds, this takes the player from the service's LocalBinder, hands it to
     * every queued listener and then empties the queue.
     */
    private static ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mJLMusicPlayer = ((JL_MediaPlayerService.LocalBinder) service).getService();
            for (OnMusicPlayerInstListener listener : mMusicPlayerInstListeners) {
                listener.onInstantiated(mJLMusicPlayer);
            }
            mMusicPlayerInstListeners.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private Context mContext;

    /**
     * Order matters here. initMediaPlayer creates the player before setMediaButtonEvent runs; that
     * call builds the session and calls updatePlaybackState, which reads isPlaying. The
     * AudioManager is cached for later focus requests.
     */
    public JL_MediaPlayer(Context context) {
        mContentResolver = context.getContentResolver();
        mLocalMusicLoader = new JL_LocalMusicLoader(mContentResolver);
        // musicObserver may replace mDataList when the loader reports a change in the phone's
        // music.
        mLocalMusicLoader.registerMusicObserver(musicObserver);
        mLocalMusicLoader.registerMusicObserver(new MusicObserver() {
            @Override
            public void onChange(List<Music> musicList) {
            }
        });
        mContext = context;
        mJl_musicDbManager = new JL_MusicDbManager(context);
        initMediaPlayer();
        mCurrentPlayMusic = null;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setMediaButtonEvent(context.getApplicationContext());
        // The broadcast receiver gets the same session callback, so media-button broadcasts and
        // session buttons follow one path.
        ActionBroadcastReceiver.setCallback(sessionCallback);
    }

    public void setData(List<Music> dataList) {
        mDataList = dataList;
    }

    public List<Music> getData() {
        return mDataList;
    }

    /**
     * Integer percent of the track played. For example, position 30000 ms with duration 120000 ms
     * gives 3000000 / 120000 = 25. Returns 0 while not prepared, or when the duration is 0, which
     * avoids dividing by zero. The product position * 100 stays within int only for positions
     * below 21,474,836 ms.
     */
    public int getPlayingProgress() {
        if(!isPrepareDone() || mMediaPlayer.getDuration() == 0){
            return 0;
        }
        return mMediaPlayer.getCurrentPosition() * 100 / mMediaPlayer.getDuration();
    }

    /**
     * -1 means no focus is held after a refused request. Any other value is the last focus value
     * granted or reported by the listener.
     */
    private int mediaPlayerFocusState = -1;

    /**
     * 抢占焦点
     */
    private boolean requestAudioFocus() {
        // Asks for permanent focus on the music stream. On a grant it records AUDIOFOCUS_GAIN and
        // forces MODE_NORMAL. If an earlier permanent loss set isNeedPauseOtherPlayer, it also
        // broadcasts a pause to other players. On refusal the state returns to -1.
        int state = mAudioManager
                .requestAudioFocus(onAudioFocusChangeListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
        Logcat.i(TAG, "requestAudioFocus: " + state + "\t" + Thread.currentThread().getName());
        boolean result = (state == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        if (result) {
            mediaPlayerFocusState = AudioManager.AUDIOFOCUS_GAIN;
            Logcat.i(TAG, "isNeedPauseOtherPlayer : " + isNeedPauseOtherPlayer);

            if (mAudioManager.getMode() != AudioManager.MODE_NORMAL) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
            }

            if (isNeedPauseOtherPlayer) {
                pauseAllMusicPlayer();
            }
        } else {
            mediaPlayerFocusState = -1;
        }
        return result;
    }

    public int getMediaPlayerFocusState() {
        return mediaPlayerFocusState;
    }

    /**
     * Simulates a press of the pause media key: an ACTION_DOWN broadcast, a 150 ms sleep on the
     * calling thread, then ACTION_UP. The second putExtra replaces the key event on the same
     * intent.
     */
    public void pauseAllMusicPlayer() { // 广播媒体暂停键，让其他播放器暂停
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        mContext.sendBroadcast(intent);
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        intent.putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE));
        mContext.sendBroadcast(intent);
    }

    /**
     * Setting isFirst lets the very first play call through even though mPrepareDone still holds
     * 0, the value that otherwise makes play refuse.
     */
    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        isFirst = true;
    }

    /**
     * Prepare state. 0 means a source is being prepared (or nothing has played yet), 1 means
     * prepared and started by onPrepared, and 2 means failed. play(Music) and play(String) refuse
     * to start while the state is 0, except on the first call.
     */
    private AtomicInteger mPrepareDone = new AtomicInteger(0);

    private boolean isPrepareDone() {
        return mPrepareDone.get() == 1;
    }

    /**
     * Releases the media session, every pending main-thread callback, audio focus, the database,
     * the loader and the player itself, and gives up the shared instance. The same static handler
     * is shared by all instances.
     */
    public void release() {

        if (session != null) {
            session.release(); // 释放 session
        }
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(onAudioFocusChangeListener); // 释放焦点
        }
        // The database is closed only if getWritableDatabase reports it open.
        if (null != mJl_musicDbManager && mJl_musicDbManager.getWritableDatabase().isOpen()) {
            mJl_musicDbManager.close();
        }
        if (mContentResolver != null) {
            mLocalMusicLoader.unregisterMusicObserver(musicObserver);
        }
        if (mLocalMusicLoader != null) {
            mLocalMusicLoader.release();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        // The shared instance is cleared only when it points at this object, so releasing a second
        // instance leaves the first one reachable.
        if (mJLMusicPlayer == this) {
            mJLMusicPlayer = null;
        }
    }


    /**
     * Returns any existing instance and ignores the new context. It is synchronized on the class,
     * so concurrent first calls create a single instance.
     */
    public static synchronized JL_MediaPlayer instantiate(Context context) {
        if (mJLMusicPlayer != null)
            return mJLMusicPlayer;
        mJLMusicPlayer = new JL_MediaPlayer(context);
        return mJLMusicPlayer;
    }
    
    /**
     * Returns 0 while unprepared, and also when the player reports a position past the duration.
     */
    public synchronized int getCurrentPosition() {
        if (!isPrepareDone() || getDuration() < mMediaPlayer.getCurrentPosition()) {
            return 0;
        }
        return mMediaPlayer.getCurrentPosition();
    }

    
    public synchronized int getDuration() {
        if (!isPrepareDone()) {
            return 0;
        }
        return mMediaPlayer.getDuration();
    }


    
    /**
     * The three getters below return an empty string rather than null when nothing is current.
     */
    public String getCurrentMusicName() {
        if (mCurrentPlayMusic == null) {
            return "";
        } else {
            return mCurrentPlayMusic.getTitle();
        }
    }

    
    public String getCurrentMusicArtist() {
        if (mCurrentPlayMusic == null) {
            return "";
        } else {
            return mCurrentPlayMusic.getArtist();
        }
    }

    
    public String getCurrentMusicUrl() {
        if (mCurrentPlayMusic == null) {
            return "";
        } else {
            return mCurrentPlayMusic.getUrl();
        }
    }

    
    /**
     * Seeks by percent. For example, duration 200000 ms and progress 50 seek to 100000 ms. The
     * progress value is not clamped. Calls are ignored until onPrepared has set state 1.
     */
    public void setPlayProgress(int progress) {
        if (!isPrepareDone())
            return;
        mMediaPlayer.seekTo(mMediaPlayer.getDuration() * progress / 100);
    }

    
    public void setCurrentPosition(int pos) {
        if (!isPrepareDone())
            return;
        mMediaPlayer.seekTo(pos);
    }

    
    /**
     * Finds the track with indexOf, so it uses equals on Music. getIndexOfMusic instead compares
     * ids. Returns -1 when nothing is current or the item is not in the list.
     */
    public int getCurrentMusicIndex() {
        if (mCurrentPlayMusic == null) {
            return -1;
        } else {
            return mDataList.indexOf(mCurrentPlayMusic);
        }
    }

    
    public JL_PlayMode getCurrentPlayMode() {
        return playMode;
    }


    /**
     * Sets state 2 so a later play call passes the guard, and stops any playlist stepping.
     * Returning false makes Android also call onCompletion, which can then move to the next track
     * according to the play mode.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logcat.e(TAG, "play error: what=" + what + "  extra=" + extra);
        callbackOnError(what, "" + extra);
        mPrepareDone.set(2);
        isPlayM3U8 = false;
        return false;
    }

    /**
     * The asynchronous form. If an instance exists, the listener is called at once. Otherwise the
     * service is started and bound, and the listener waits in the queue for onServiceConnected. A
     * failed bind is only logged, and the method always returns 0.
     */
    public static synchronized int instantiate(Context context, OnMusicPlayerInstListener l) {
        if (mJLMusicPlayer != null) {
            l.onInstantiated(mJLMusicPlayer);
            return 0;
        }
        Intent serviceIntent = new Intent(context, JL_MediaPlayerService.class);
        context.startService(serviceIntent);
        boolean res = context.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        if (res == false) {
            Logcat.e(TAG, "onCreate: " + res + " = bindService");
        }
        mMusicPlayerInstListeners.add(l);
        return 0;
    }

    public interface OnMusicPlayerInstListener {
        void onInstantiated(JL_MediaPlayer musicPlayer);
    }
    
    public Music getCurrentPlayMusic() {
        return mCurrentPlayMusic;
    }

    public void setCurrentPlayMusic(Music mCurrentPlayMusic) {
        this.mCurrentPlayMusic = mCurrentPlayMusic;
    }

    
    /**
     * Focus is given up before the player check, so a completion from any player releases it.
     */
    public void onCompletion(MediaPlayer mp) {
        Logcat.i(TAG, "onCompletion -------------- >"+mCurrentPlayMusic);
        
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);

         if (!mMediaPlayer.equals(mp))
            return;
        // During an m3u8 playlist, completion moves to the next entry and returns early. After the
        // last entry the flag is cleared and normal track completion follows.
        if (isPlayM3U8) {
            currentPlaylistItemNum++;
            if (currentPlaylistItemNum < playlistItems.size()) {  //播放列表中的下一项
                playFileItemUrl(((PlaylistFile) playlistItems.get(currentPlaylistItemNum)).getFilePath());
                return;
            } else {
                isPlayM3U8 = false;
            }
        }
        callbackOnCompletion(mCurrentPlayMusic);
        Logcat.i(TAG, "after callbackOnCompletion -------------- >"+mCurrentPlayMusic);
        
        // Every play path sets state 0 before reset, so 0 here means a new source is already being
        // prepared and no automatic advance happens.
        if (mPrepareDone.get() == 0) {
            Logcat.w(TAG, "mPrepareDone is false..... >");
            return;
        }
        if (JL_PlayMode.NONE == playMode) {
            Logcat.w(TAG, " play mode is none..... >");
            return;
        }
        // Items whose getLocal() is 2 never advance automatically.
        if (mCurrentPlayMusic != null && mCurrentPlayMusic.getLocal() != 2) {
            handlerPlayCompletion();
        }
    }

    
    public void onPrepared(MediaPlayer mp) {
        // The watchdog is cancelled first, so a preparation that succeeds late is not also
        // reported as a failure.
        mUIHandler.removeCallbacks(playOverTime);
        Logcat.i(TAG,"----------------onPrepared---------------- >");
        
        if (!mMediaPlayer.equals(mp))
            return;
        callbackOnMusicChanged(mCurrentPlayMusic);
        try {
            // Playback starts before the state becomes 1. The skip counter is then reset,
            // listeners hear about the play, and focus is requested last.
            mMediaPlayer.start();
            mPrepareDone.set(1);
            skippedNum = 0;
            callbackOnPlay();
            requestAudioFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String cachePath;
    /**
     * Turns on routing of non-local sources through MediaPlayerProxy2 in play(Music), play(String)
     * and PlayThread.
     */
    private boolean opeProxy = false;

    /**
     * When enabling the proxy and external storage is mounted, the proxy cache is set to external
     * storage, then the app label, then MusicCache. Without mounted storage the proxy is still
     * enabled, but no cache directory is set.
     */
    public void setOpenProxy(boolean openProxy) {
        opeProxy = openProxy;
        if (opeProxy) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 检查SD卡是否可用
                PackageManager pm = mContext.getApplicationContext().getPackageManager();
                String applicationName = mContext.getApplicationContext().getApplicationInfo().loadLabel(pm).toString();
                cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + applicationName + File.separator + "MusicCache";
                MediaPlayerProxy2.cacheDirectory(new File(cachePath));
            }
        }
    }

    /**
     * A new proxy is built for each source, and its errors are only logged.
     */
    private MediaPlayerProxy2 getMediaPlayerProxy2() {
        return new MediaPlayerProxy2.Builder()
                .setOnProxyListener(new MediaPlayerProxy2.ProxyListener() {
                    @Override
                    public void onError(int error,String msg) {
                        Logcat.e("@Proxy", "main: " + msg);
                    }
                }).build();
    }

    /**
     * Keeps only the newest requested music. It interrupts PlayThread so the thread wakes from its
     * long sleep and picks the music up.
     */
    private synchronized void addCacheMusic(Music music) {
        cacheList.clear();
        cacheList.add(music);
        if (mPlayThread != null) {
            mPlayThread.interrupt();
        }
    }

    private synchronized void cleanCacheMusic() {
        cacheList.clear();
    }

    /**
     * Returns the last entry, which addCacheMusic makes the only one.
     */
    private synchronized Music getCacheMusic() {
        if (cacheList.size() > 0) {
            return cacheList.get(cacheList.size() - 1);
        }
        return null;
    }

    /**
     * 根据参数来检索音乐，开始播放
     *
     * @param music 音乐
     *
     * @return 是否找到研指定歌曲并播放成功
     */
    public synchronized boolean play(Music music) {
        Logcat.w(TAG, "play music mPrepareDone >>> : " + mPrepareDone.get());
        // Rejects a null or empty URL, and any call while another preparation is still at state 0,
        // except the first call after initMediaPlayer.
        if (music == null || music.getUrl() == null || music.getUrl() == null
                || music.getUrl().length() == 0 || (!isFirst && mPrepareDone.get() == 0)) {
            return false;
        }
        if (isFirst) {
            isFirst = false;
        }
        String url = music.getUrl();
        // State 0 is set before reset, so overlapping play calls are refused and onCompletion will
        // not advance during this preparation.
        mPrepareDone.set(0);
        // Cancels a watchdog left over from an earlier preparation.
        mUIHandler.removeCallbacks(playOverTime);
        try {
            mMediaPlayer.reset();
            // History is written before the source is set, so a music is recorded even if
            // preparation then fails.
            callbackOnHistoryChange(music);
            // getLocal() of 0 uses synchronous prepare on the calling thread and posts no
            // watchdog.
            if (music.getLocal() == 0) {
                failedNum = 0;
                Logcat.e(TAG, "music url: " + url);
                mCurrentPlayMusic = music;
                mMediaPlayer.setDataSource(url);
                mMediaPlayer.prepare();
            } else {
                // Any other getLocal value is checked for ".m3u8" anywhere in the URL.
                isPlayM3U8 = url.contains(".m3u8");
                if (isPlayM3U8) {
                    mCurrentPlayMusic = music;
                    // An older parser thread is interrupted and dropped. Type 1 tells the parser
                    // to retry through play(Music). This path posts no watchdog, because ParseM3U8
                    // handles failures itself.
                    if (mParseM3U8 != null) {
                        mParseM3U8.interrupt();
                        mParseM3U8 = null;
                    }
                    mParseM3U8 = new ParseM3U8(1, url);
                    mParseM3U8.start();
                } else {
                    failedNum = 0;
                    mCurrentPlayMusic = music;
                    if (opeProxy && music.getLocal() != 0) {
                        MediaPlayerProxy2 proxy = getMediaPlayerProxy2();
                        Logcat.i(TAG, "music proxy url: " + url);
                        mMediaPlayer.setDataSource(proxy.startProxyUrl(url));
                    } else {
                        mMediaPlayer.setDataSource(url);
                    }
                    // Arms the 10-second watchdog just before asynchronous preparation; onPrepared
                    // removes it.
                    mUIHandler.postDelayed(playOverTime, 10000);
                    mMediaPlayer.prepareAsync();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logcat.i("sen log", "play exception: " + e.getMessage());
            // On a synchronous failure the watchdog runs immediately. Because the state is still
            // 0, it reports the error and calls playNext, unless the whole list failed in a row.
            mUIHandler.post(playOverTime);
            return false;
        }
        return true;
    }


    /**
     * 使用在数据表中的位置开始播放
     *
     * @param musicIndex 索引位置
     *
     * @return 是否播放成功
     */
    public boolean play(int musicIndex) {
        // Only the upper bound is checked, so callers must pass a non-negative index; get(-1)
        // throws.
        if (mDataList != null && mDataList.size() > musicIndex
                && mDataList.size() >= 1) {
            return play(mDataList.get(musicIndex));
        }
        return false;
    }

    /**
     * 根据文件的路径来播放音乐
     *
     * @param url URL
     *
     * @return 是否播放成功
     */
    public boolean play(String url) {
        Logcat.w(TAG, "play url  mPrepareDone >>> : " + mPrepareDone.get());

        // Same guard as play(Music). Unlike play(Music), this path records no history, leaves the
        // current music unchanged and posts no watchdog.
        if (url == null || url.length() == 0 || (!isFirst && mPrepareDone.get() == 0))
            return false;
        if (isFirst) {
            isFirst = false;
        }
        mPrepareDone.set(0);
        try {
            mMediaPlayer.reset();
            if (!url.startsWith("http://") && !url.startsWith("https://")) { // 本地音乐文件
                failedNum = 0;
                Logcat.e(TAG, "--->> music url: " + url);
                mMediaPlayer.setDataSource(url);
                mMediaPlayer.prepare();
            } else {
                isPlayM3U8 = url.contains(".m3u8");
                if (isPlayM3U8) {
                    if (mParseM3U8 != null) {
                        mParseM3U8.interrupt();
                        mParseM3U8 = null;
                    }
                    // Type 0 makes the parser retry through play(String) with the same URL.
                    mParseM3U8 = new ParseM3U8(0, url);
                    mParseM3U8.start();
                } else {
                    failedNum = 0;
                    if (opeProxy) {
                        MediaPlayerProxy2 proxy = getMediaPlayerProxy2();
                        Logcat.i(TAG, "--->>> music proxy url: " + url);
                        mMediaPlayer.setDataSource(proxy.startProxyUrl(url));
                    } else {
                        mMediaPlayer.setDataSource(url);
                    }
                    mMediaPlayer.prepareAsync();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logcat.i(TAG, "--->> play exception: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The running playlist request. The next ParseM3U8 cancels it before starting its own.
     */
    private Call call;

    /**
     * Returns 1 when entries were found and the first one started, 0 for a null URL, a missing
     * body or no entries, and -1 for a non-2xx status or any exception. The playlist is fetched
     * with a POST carrying an empty body.
     */
    private int parsePlaylistFile(String playlistUrl) {
        if (playlistUrl == null) {
            return 0;
        }
        // Created lazily and cleared on every call, so entries from an earlier playlist never mix
        // in.
        if (playlistItems == null) {
            playlistItems = new Vector();
        }
        playlistItems.clear();
        Response currentResp = null;
        ResponseBody responseBody;
        Request request = new Request.Builder().url(playlistUrl).post(Util.EMPTY_REQUEST).build();
        try {
            call = httpClient.newCall(request);
            currentResp = call.execute();
            responseBody = currentResp.body();
            // A -1 result here counts toward the parser's retry limit of two attempts.
            if (currentResp.code() < 200 || 300 <= currentResp.code()) {
                Logcat.i("HTTP ERROR", currentResp.message());
                currentResp.close();
                return -1;
            }
            if (responseBody == null) {
                currentResp.close();
                return 0;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseBody.byteStream()));
            for (String line = ""; line != null; ) {
                line = reader.readLine();
                if (line != null) {
                    // Comment and tag lines starting with # and blank lines are skipped.
                    if (line.startsWith("#")) {
                        continue;
                    }
                    if (line.length() > 0) {
                        // Relative entries are resolved against the playlist URL. For example, a
                        // playlist at .../a/list.m3u8 with the line seg1.ts yields .../a/seg1.ts.
                        // If resolve returns null, the line becomes empty and is dropped.
                        if (!line.startsWith("http://") && !line.startsWith("https://")) {
                            HttpUrl resolved;
                            line = (resolved = request.url().resolve(line)) != null ? resolved.toString() : "";
                        }
                        if (line != null && line.length() > 0) {
                            playlistItems.add(new PlaylistFile(line));
                        }
                    }
                }
            }
            responseBody.close();
            currentResp.close();
            if (playlistItems.size() > 0) {
                // Playback of the first entry starts on this worker thread.
                playPlaylistItems();
                return 1;
            } else {
                return 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (currentResp != null) {
                currentResp.close();
            }
            return -1;
        }
    }

    /**
     * Restarts at entry 0; onCompletion then advances currentPlaylistItemNum.
     */
    private void playPlaylistItems() {
        currentPlaylistItemNum = 0;
        if (playlistItems != null) {
            if (playlistItems.size() > 0) {
                PlaylistFile fileItem = (PlaylistFile) playlistItems.get(currentPlaylistItemNum);
                playFileItemUrl(fileItem.getFilePath());
            }

        }
    }

    /**
     * Each entry gets its own 10-second watchdog. If setting the source throws, the watchdog is
     * posted at once and, with state still 0, reports an error and calls playNext, which moves to
     * the next list track, not the next entry.
     */
    private synchronized void playFileItemUrl(String listItemUrl) {

        try {
            mPrepareDone.set(0);
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(listItemUrl);
            mUIHandler.removeCallbacks(playOverTime);
            mUIHandler.postDelayed(playOverTime, 10000);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            mUIHandler.post(playOverTime);
        }
    }

    /**
     * 关闭播放
     */
    public void stopPlayMusic() {
        // Pause only acts when prepared. Clearing the current music means a later play() starts
        // from the first list entry.
        mUIHandler.removeCallbacks(playOverTime);
        pause();
        mCurrentPlayMusic = null;
        isPlayM3U8 = false;
        currentPlaylistItemNum = 0;
        if (playlistItems != null) {
            playlistItems.clear();
        }
    }


    /**
     * @return 是否播放成功
     */
    public boolean play() {
        // With nothing current, this starts list entry 0. It then returns false unless that
        // preparation has already finished, because only onPrepared sets state 1.
        if (mCurrentPlayMusic == null) {
            if (mDataList == null || mDataList.size() <= 0) {
                return false;
            }
            mCurrentPlayMusic = mDataList.get(0);
            play(mCurrentPlayMusic);
        }
        if(!isPrepareDone()){
            return false;
        }
        // Already playing, so it only re-announces play.
        if (mMediaPlayer.isPlaying()) {
            callbackOnPlay();
            return true;
        }
        try {
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        callbackOnPlay();
        requestAudioFocus();
        return true;
    }

    /**
     * 暂停音乐的播放
     */
     
    public boolean pause() {
        // Unprepared returns false. An already paused player still triggers the pause callbacks
        // and returns true.
        if (!isPrepareDone()) {
            return false;
        }
        if(!mMediaPlayer.isPlaying()){
            callbackOnPause();
            return true;
        }
        try {
            mMediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        callbackOnPause();
        return true;
    }

    /**
     * 判断是否在播放音乐
     *
     * @return 是否播放音乐
     */
    public boolean isPlaying() {
        if (!isPrepareDone())
            return false;
        return mMediaPlayer.isPlaying();

    }

    /**
     * 控制音乐的播放与暂停
     */
    public boolean playOrPause() {
        boolean result = false;
        // Reads mMediaPlayer.isPlaying directly instead of the prepared state.
        if (!mMediaPlayer.isPlaying()) {
            result = play();
        } else {
            result = pause();
        }
        return result;
    }

    /**
     * 完成音乐后的播放
     */
    private void handlerPlayCompletion() {
        // Worked case with a list of 5. Current index 2 gives 3. Index 4 wraps to 0 in ALL_LOOP,
        // while SEQUENCE reports a pause and stops. An id not found in the list (-1) gives 0, and
        // a null current also maps to 0 through getIndexOfMusic.
        if (mDataList == null || mDataList.size() < 1) {
            Logcat.i("zzc", "mDataList is null or empty ");
            return;
        }
        boolean result = false;
        switch (playMode) {
            // ONE_LOOP replays the same music, which still goes through play's state-0 guard.
            case ONE_LOOP:
                result = play(mCurrentPlayMusic);
                break;
            case ALL_LOOP:
            case SEQUENCE:
                int current = getIndexOfMusic(mCurrentPlayMusic);
                int nextIndex = -1 != current ? ((mDataList.size() - 1 > current) ? (current + 1)
                        : ((JL_PlayMode.SEQUENCE == playMode) ? (current) : 0)) : 0;
                if (JL_PlayMode.SEQUENCE == playMode && current == mDataList.size() - 1) {
                    callbackOnPause();
                    return;
                }
                result = play(nextIndex);
                break;
            case ALL_RANDOM:
                // Draws until the index differs from the current one, which indexOf finds, unless
                // the list has a single item. For example, size 4 and random 0.6 give 2.
                int randomIndex = 0;
                do {
                    randomIndex = ((int) (mDataList.size() * Math.random())
                            % mDataList.size());
                    if (mDataList.indexOf(mCurrentPlayMusic) != randomIndex || mDataList.size() == 1) {
                        break;
                    }
                } while (true);

                result = play(randomIndex);
                break;
            default:
                break;
        }
        // A false result is retried through a recursive call. The counter returns to 0 only after
        // a success, so once three retries are used, later completions get none until one
        // succeeds.
        if (!result && completionTimes < 3) {
            completionTimes++;
            handlerPlayCompletion();
        } else if (result) {
            completionTimes = 0;
            Logcat.i("zzc", "handlerPlayCompletion failed ");
        }
    }

    private int completionTimes = 0;


    private MediaSessionCompat session;

    /**
     * The session is built once, with ActionBroadcastReceiver as the media-button target, and it
     * handles buttons and transport controls. Every call marks it active again; the focus listener
     * relies on this after a permanent loss.
     */
    public void setMediaButtonEvent(Context context) {
        if (null == session) {
            ComponentName componentName = new ComponentName(context.getApplicationContext().getPackageName(), ActionBroadcastReceiver.class.getName());
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setClass(context.getApplicationContext(), ActionBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 19088760, mediaButtonIntent, 1);
            session = new MediaSessionCompat(context.getApplicationContext(), "JL_Mdiaplayer", componentName, pendingIntent);
            session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            updatePlaybackState();
            session.setCallback(sessionCallback);

        }

        if (session != null) {
            session.setActive(true);
        }
    }

    /**
     * Advertises play, pause, toggle, next, previous and play-from-media-id. It reports PLAYING or
     * PAUSED from isPlaying(). The session must already exist.
     */
    private void updatePlaybackState() {
        PlaybackStateCompat playbackstate = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                            | PlaybackStateCompat.ACTION_PLAY_PAUSE
                            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                            | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)
                    .setState(isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, 10, 10.f, SystemClock.elapsedRealtime())
                    .build();
            session.setPlaybackState(playbackstate);
    }

    /**
     * Turns session and receiver commands into the player's own play, pause, next and previous.
     */
    private MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
            Logcat.e(TAG, "MediaSessionCompat PLAY");
            play();
        }

        @Override
        public void onPause() {
            super.onPause();
            Logcat.e(TAG, "MediaSessionCompat onPause, isNeedPauseOtherPlayer : " + isNeedPauseOtherPlayer);
            // requestAudioFocus broadcasts a pause while isNeedPauseOtherPlayer is set. The first
            // pause received while the flag is set only clears it, and resumes playback if
            // isResume is set.
            if (isNeedPauseOtherPlayer) {
                isNeedPauseOtherPlayer = false;
                if (isResume) {
                    play();
                }
            } else {
                pause();
            }
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            Logcat.e(" sen ", "MediaSessionCompat onSkipToNext");
            playNext();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            Logcat.e(TAG, "MediaSessionCompat onSkipToPrevious");
            playPrev();
        }

        // Only logs; media-id playback has no effect.
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            Logcat.e(TAG, "MediaSessionCompat onPlayFromMediaId");

        }
    };



    /**
     * Set when focus was lost while playing. A later focus gain, or the flagged pause in the
     * session callback, reads it to resume.
     */
    private boolean isResume = false;
    /**
     * 当焦点状态改变  onAudioFocusChange返回当前焦点状态
     */
    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // The raw focus value is recorded before the switch, so getMediaPlayerFocusState
            // reflects losses too.
            mediaPlayerFocusState = focusChange;
            switch (focusChange) {

                case AudioManager.AUDIOFOCUS_GAIN: //获得焦点
                    Logcat.e(TAG, "gain focus sco=" + mAudioManager.isBluetoothScoOn()
                            + "\tA2dp=" + mAudioManager.isBluetoothA2dpOn()
                            + "\t phone=" + mAudioManager.isSpeakerphoneOn()
                    );
                    if (mAudioManager.getMode() != AudioManager.MODE_NORMAL) {
                        mAudioManager.setMode(AudioManager.MODE_NORMAL);
                    }
                //继续播放
                    if (isResume) {
                        isResume = false;
                        play();
                    }
                    break;

                // On permanent loss it remembers whether music was playing, pauses, makes the next
                // grant pause other players, and reactivates the session.
                case AudioManager.AUDIOFOCUS_LOSS: //失去焦点
                    if (isPlaying()) {
                        isResume = true;
                    }
                    pause();
                    isNeedPauseOtherPlayer = true;
                    Logcat.e(TAG, "loss focus");
                    setMediaButtonEvent(mContext);
                    break;

                // On transient loss it pauses only when playing.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: //短暂失去焦点
                    Logcat.e(TAG, "loss focus tansient");

                    if (isPlaying()) {
                        isResume = true;
                        pause();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: //短暂失去带降低声音焦点
                    Logcat.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK focus");
                    break;
            }
        }
    };
    /**
     * Replaces the list with the loader's list only when the current list's first item has
     * getLocal() of 0. Lists of other sources given to setData are therefore kept.
     */
    private MusicObserver musicObserver = new MusicObserver() {

        @Override
        public void onChange(List<Music> musicList) {
            if (mDataList != null && mDataList.size() > 0 && mDataList.get(0).getLocal() == 0) {
                Logcat.i(TAG, "-----musicObserver----------");
                mDataList = musicList;
            }
        }

    };

    /**
     * True until the first play starts. PlayThread also reads it to accept its first cached music.
     */
    private boolean isFirst;

    /**
     * 播放下一首音乐
     *
     * @return 播放器有没找到数据源
     */
    public boolean playNext() {
        // Here ONE_LOOP also moves forward, and the last index always wraps to 0, SEQUENCE
        // included. Random mode may pick the current track again.
        boolean result = false;
        switch (playMode) {
            case ONE_LOOP:
            case ALL_LOOP:
            case SEQUENCE:
                int current = getIndexOfMusic(mCurrentPlayMusic);
                int nextIndex = -1 != current ? (mDataList.size() - 1 > current) ? (current + 1)
                        : 0 : 0;
                result = play(nextIndex);
                break;

            case ALL_RANDOM:
                float fraction = (float) Math.random();
                if (mDataList != null && mDataList.size() > 0) {
                    result = play((int) (fraction * mDataList.size()));
                }
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * 播放上一首音乐
     *
     * @return 播放器有没找到数据源
     */
    public boolean playPrev() {
        // Index 0 wraps to the last item, so a list of 5 gives 4. A current not found by id gives
        // 0.
        boolean result = false;
        switch (playMode) {
            case ONE_LOOP:
            case ALL_LOOP:
            case SEQUENCE:
                int current = getIndexOfMusic(mCurrentPlayMusic);
                int prevIndex = 0;
                if (-1 != current) {
                    if (0 == current) {
                        prevIndex = mDataList.size() - 1;
                    } else {
                        prevIndex = current - 1;
                    }
                }
                result = play(prevIndex);
                break;
            case ALL_RANDOM:
                float fraction = (float) Math.random();
                if (mDataList != null && mDataList.size() > 0) {
                    result = play((int) (fraction * mDataList.size()));
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 已经播放了的时间
     */
    @Deprecated
    
    public int getPlayedTime() {
        // Like getCurrentPosition, but without the duration check or lock, and with exceptions
        // turned into 0.
        try {
            if(!isPrepareDone()){
                return 0;
            }
            return mMediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Matches by getId. A null music returns 0, so callers treat it as the first item; no match
     * returns -1.
     */
    private int getIndexOfMusic(Music music) {
        int ret = -1;
        if (music == null) {
            return 0;
        }
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getId() == music
                    .getId()) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    public void setPlayMode(JL_PlayMode playMode) {
        // Listeners hear about the new mode through a main-thread post.
        this.playMode = playMode;
        callbackOnMusicPlayMode(playMode);
    }

    /**
     * NONE, and anything unmatched, gives "none".
     */
    public String modeToString(JL_PlayMode mode) {
        String modeString = "none";
        switch (mode) {
            case ONE_LOOP:
                modeString = "单曲循环";
                break;
            case ALL_LOOP:
                modeString = "循环播放";
                break;
            case SEQUENCE:
                modeString = "顺序播放";
                break;
            case ALL_RANDOM:
                modeString = "随机播放";
            default:
                break;
        }
        return "mode is -->" + modeString;
    }


    @Deprecated
    
    public void setPlayPosition(int percent) {
        if (!isPrepareDone())
            return;
        int position = mMediaPlayer.getDuration() * percent / 100;
        mMediaPlayer.seekTo(position);
    }

    /**
     * Cycles ONE_LOOP, SEQUENCE, ALL_LOOP, ALL_RANDOM, then back to ONE_LOOP. NONE goes to
     * ALL_LOOP.
     */
    public void setNextPlayMode() {
        switch (playMode) {
            case ONE_LOOP:
                playMode = JL_PlayMode.SEQUENCE;
                break;
            case SEQUENCE:
                playMode = JL_PlayMode.ALL_LOOP;
                break;
            case ALL_LOOP:
                playMode = JL_PlayMode.ALL_RANDOM;
                break;
            case ALL_RANDOM:
                playMode = JL_PlayMode.ONE_LOOP;
                break;
            case NONE:
                playMode = JL_PlayMode.ALL_LOOP;
                break;
            default:
                playMode = JL_PlayMode.ALL_LOOP;
                break;
        }
        callbackOnMusicPlayMode(playMode);
    }

    /**
     * The session state and the callbacks are both updated on the main thread.
     */
    private void callbackOnPlay() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                updatePlaybackState();
                for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                    callback.onMusicPlay();
                }
            }
        });
    }


    /**
     * Unlike play, the session state is updated on the caller's thread, and only the callbacks are
     * posted.
     */
    private void callbackOnPause() {
        updatePlaybackState();
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                    callback.onMusicPause();
                }
            }
        });
    }


    private void callbackOnCompletion(final Music music) {
        // Runs inline when already on the thread named "main", otherwise posts to it. Each
        // callback gets both completion overloads, the plain one first.
        if (Thread.currentThread().getName().equalsIgnoreCase("main")) {
            for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                callback.onMusicCompletion();
                callback.onMusicCompletion(music);
            }
        } else {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                        callback.onMusicCompletion();
                        callback.onMusicCompletion(music);
                    }
                }
            });
        }
    }


    /**
     * The database insert runs on the caller's thread, and the notification is posted.
     */
    private void callbackOnHistoryChange(final Music music) {
        mJl_musicDbManager.insertHistoryMusic(music);
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                    callback.onHistoryChange();
                }
            }
        });
    }

    private void callbackOnError(final int what, final String extra) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                    callback.onError(what, extra);
                }
            }
        });
    }

    /**
     * Marks the music selected before announcing it. A null music is skipped entirely.
     */
    private void callbackOnMusicChanged(final Music music) {
        if (music == null) {
            return;
        }
        music.setSelected(true);
        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                    callback.onMusicChanged(music);
                }
            }
        });
    }

    private void callbackOnMusicPlayMode(final JL_PlayMode playMode) {

        mUIHandler.post(new Runnable() {

            @Override
            public void run() {
                for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                    callback.onMusicPlayMode(playMode);
                }
            }
        });
    }

    /**
     * A plain list. The posted runnables iterate it on the main thread.
     */
    private List<JL_MediaPlayerCallback> musicPlayerCallbackList = new ArrayList<>();

    /**
     * Duplicates are refused. A new registration replays the current music, mode and play/pause
     * state, and these posts reach every registered callback, not only the new one.
     */
    public boolean registerMusicPlayerCallback(JL_MediaPlayerCallback callback) {
        if (musicPlayerCallbackList.contains(callback)) {
            return false;
        } else {
            musicPlayerCallbackList.add(callback);
            callbackOnMusicChanged(mCurrentPlayMusic);
            callbackOnMusicPlayMode(playMode);
            if (isPlaying()) {
                callbackOnPlay();
            } else {
                callbackOnPause();
            }
            return true;
        }
    }

    public boolean unregisterMusicPlayerCallback(JL_MediaPlayerCallback callback) {
        Logcat.e(TAG, callback.toString());
        if (!musicPlayerCallbackList.contains(callback)) {
            return false;
        } else {
            musicPlayerCallbackList.remove(callback);
            return true;
        }
    }

    /**
     * 获得手机音乐歌单
     */
    public List<Music> getPhoneMusicList() {
        // Loads all phone tracks, marks the current one by id, and sets each track's collected
        // flag with one database lookup per track.
        List<Music> datas = mLocalMusicLoader.loadAll();
        setSelectedMusic(datas);
        for (Music music : datas) {
            music.setCollect(mJl_musicDbManager.isCollected(music));
        }
        return datas;
    }

    /**
     * 标记当前播放的歌曲为选中
     */
    private List<Music> setSelectedMusic(List<Music> datas) {
        // Only sets the flag to true and never clears it on other items.
        if (datas == null) {
            return null;
        }
        for (Music music : datas) {
            if (mCurrentPlayMusic != null && mCurrentPlayMusic.getId() == music.getId()) {
                music.setSelected(true);
            }
        }
        return datas;
    }

    /**
     * 收藏的歌单，插入收藏
     */
    public void insertCollectMusic(Music music) {
        // Unlike the posted callbacks, these notifications run synchronously on the caller's
        // thread.
        mJl_musicDbManager.insertCollectMusic(music);
        for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
            callback.onCollectedChange();
        }

    }

    /**
     * 收藏的歌单，删除收藏
     */
    public void deleteCollectedMusic(Music music) {
        mJl_musicDbManager.deleteCollectedMusic(music);
        for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
            callback.onCollectedChange();
        }
    }


    /**
     * 历史歌单，删除历史记录
     */
    public void deleteHistoryMusicByTime(Date date) {
        // Listeners are notified synchronously after the database delete.
        mJl_musicDbManager.deleteHistoryMusicByTime(date);
        for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
            callback.onHistoryChange();
        }
    }

    /**
     * 获得历史播放歌单
     */
    public List<Music> findHistoryMusic(int count) {
        return mJl_musicDbManager.findHistoryMusic(count);
    }

    /**
     * 获得收藏的歌单
     */
    public List<Music> findCollectedMusic(int count) {
        return mJl_musicDbManager.findCollectedMusic(count);
    }

    /**
     * 获得历史记录数量
     */
    public int getHistoryCount() {
        return mJl_musicDbManager.getHistoryCount();
    }

    /**
     * 获得收藏数量
     */
    public int getCollectCount() {
        return mJl_musicDbManager.getCollectCount();
    }


    public void registerMusicObserver(MusicObserver musicObserver) {
        mLocalMusicLoader.registerMusicObserver(musicObserver);
    }

    public void unregisterMusicObserver(MusicObserver musicObserver) {
        mLocalMusicLoader.unregisterMusicObserver(musicObserver);
    }


    public void cleanMusicLoadCache() {
        mLocalMusicLoader.clean();
    }

    /**
     * Set on permanent focus loss. It makes the next focus grant pause other players and changes
     * how the session handles the next pause.
     */
    private boolean isNeedPauseOtherPlayer;

    /**
     * Counts consecutive failed playlist fetches. Direct plays reset it to 0.
     */
    private int failedNum = 0;

    private ParseM3U8 mParseM3U8;
    private PlayThread mPlayThread;
    /**
     * Holds PlaylistFile entries of the active m3u8, indexed by currentPlaylistItemNum.
     */
    private Vector playlistItems;
    private int currentPlaylistItemNum = 0;

    /**
     * Watchdog for preparation. If the source is still not prepared when this runs, it reports an
     * error, marks the state failed and skips ahead, until every song of the list has failed in a
     * row. If the source is already prepared, it does nothing.
     */
    private Runnable playOverTime = new Runnable() {
        @Override
        public void run() {
            // Removes any other queued copy, so one failure is handled once.
            mUIHandler.removeCallbacks(playOverTime);
            if (!isPrepareDone()) {
                callbackOnError(61129, "播放器访问资源失败");
                mPrepareDone.set(2);
                isPlayM3U8 = false;
                // A list whose every song fails stops after one round instead of looping.
                if (mDataList != null && ++skippedNum < mDataList.size()) {
                    playNext();
                } else {
                    skippedNum = 0;
                }
            }
        }
    };

    /**
     * Songs the watchdog has skipped since one last played.
     */
    private int skippedNum;

    private boolean isPlayM3U8 = false;
    /**
     * Holds at most one music, the one addCacheMusic stored last.
     */
    private List<Music> cacheList = new ArrayList<>();
    private List<Music> historyList = new ArrayList<>();
    private List<Music> collectedList = new ArrayList<>();
    /**
     * Used only for playlist fetches, with 5-second connect, read and write timeouts and no retry
     * on connection failure.
     */
    private OkHttpClient httpClient =
            new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .build();

    /**
     * Fetches and parses one playlist off the calling thread. Type 1 came from play(Music), type 0
     * from play(String).
     */
    private class ParseM3U8 extends Thread {
        private String url;
        private int type;

        ParseM3U8(int type, String url) {
            this.type = type;
            this.url = url;
        }

        @Override
        public void run() {
            // Cancels the previous playlist request before starting a new one.
            if (call != null) {
                call.cancel();
                call = null;
            }
            int status = parsePlaylistFile(url);
            Logcat.i("zzc", "parsePlaylistFile : " + status);
            // An empty playlist sets state 2, then advances only if the current track, found by
            // id, is not the last one. For example, with a list of 3, index 2 reports an error,
            // while index -1 or 0 calls playNext.
            if (status == 0) {
                mPrepareDone.set(2);
                failedNum = 0;
                if (mDataList.size() - 1 > getIndexOfMusic(mCurrentPlayMusic)) {
                    if (!playNext()) {
                        callbackOnError(61128, "播放资源列表失败");
                    }
                } else {
                    callbackOnError(61128, "播放资源列表失败");
                }
            } else if (status == -1) {
                mPrepareDone.set(2);
                failedNum++;
                if (failedNum >= 2) {
                    failedNum = 0;
                    if (mDataList.size() - 1 > getIndexOfMusic(mCurrentPlayMusic)) {
                        if (!playNext()) {
                            callbackOnError(61128, "播放资源列表失败");
                        }
                    } else {
                        callbackOnError(61128, "播放资源列表失败");
                    }
                    return;
                }
                // Type 1 came from play(Music) and retries the same music; type 0 came from
                // play(String) and retries with the same URL.
                if (type == 1) {
                    JL_MediaPlayer.this.play(mCurrentPlayMusic);
                } else {
                    JL_MediaPlayer.this.play(url);
                }
            } else {
                // Success clears the failure count.
                failedNum = 0;
            }
            mParseM3U8 = null;
        }
    }

    /**
     * Loops forever. When a cached music exists and the player is prepared, or nothing has played
     * yet, it plays that music; otherwise it sleeps 300 s until addCacheMusic interrupts it. Setup
     * runs under the object's lock, but prepare runs outside it, so other synchronized methods are
     * not blocked while it waits.
     */
    private class PlayThread extends Thread {

        @Override
        public void run() {
            super.run();
            while (true) {
                try {
                    Music music = getCacheMusic();
                    Logcat.e(TAG, "-------------PlayThread------------" + (music != null ? music.toString() : "null"));
                    Logcat.e(TAG, "-------------PlayThread------------mPrepareDone:" + isPrepareDone() +"\tisFirst:"+isFirst);
                    if (music != null && (isPrepareDone() || isFirst)) {
                        synchronized (JL_MediaPlayer.this) {
                            isFirst = false;
                            cleanCacheMusic();
                            mPrepareDone.set(0);
                            mMediaPlayer.reset();
                            callbackOnHistoryChange(music);
                            if (opeProxy && music.getLocal() != 0) {
                                MediaPlayerProxy2 proxy = getMediaPlayerProxy2();
                                Logcat.i(TAG, "music proxy url: " + music.getUrl());
                                mMediaPlayer.setDataSource(proxy.startProxyUrl(music.getUrl()));
                            } else {
                                Logcat.e(TAG,"music url: "+ music.getUrl());
                                mMediaPlayer.setDataSource(music.getUrl());
                            }
                            // During an m3u8 playlist the current music is not replaced.
                            if (!isPlayM3U8) {
                                mCurrentPlayMusic = music;
                            }
                        }
                        mMediaPlayer.prepare();
                    } else {
                        Thread.sleep(300000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logcat.i("sen log", "play exception: " + e.getMessage());
                    // A setup or prepare failure hands control to the watchdog, which reports the
                    // error and skips ahead.
                    mUIHandler.post(playOverTime);
                }
            }
        }
    }
}
