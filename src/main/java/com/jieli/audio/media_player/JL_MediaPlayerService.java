/*
 * Service that owns the shared JL_MediaPlayer and returns a LocalBinder from onBind, so bound
 * clients reach that player directly.
 */
package com.jieli.audio.media_player;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 持有播放器的服务，绑定后通过 LocalBinder#getService() 取得播放器
 */
public class JL_MediaPlayerService extends Service {
    private JL_MediaPlayer mMediaPlayer;
    private final LocalBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        /**
         * Returns the player created in onCreate, which runs before any bind is answered.
         */
        public JL_MediaPlayer getService() {
            return mMediaPlayer;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 与 JL_MediaPlayer.instantiate(Context) 共用同一个实例
        mMediaPlayer = JL_MediaPlayer.instantiate(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
