package com.jieli.component.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.jieli.component.Logcat;

/**
 * 播放短音频（网络地址或本地文件），新的播放会停止上一个
 */
public class ShortAudioPlayer {
    private static final String TAG = "ShortAudioPlayer";
    private static ShortAudioPlayer instance;
    private MediaPlayer mediaPlayer;

    private ShortAudioPlayer() {
    }

    public static ShortAudioPlayer getInstance() {
        if (instance == null) {
            instance = new ShortAudioPlayer();
        }
        return instance;
    }

    public synchronized void play(String url) {
        release();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                releasePlayer(mp);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logcat.e(TAG, "play error : what=" + what + " extra=" + extra);
                releasePlayer(mp);
                return true;
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            Logcat.e(TAG, "play failed : " + url + " " + e.getMessage());
            releasePlayer(player);
        }
    }

    private synchronized void releasePlayer(MediaPlayer mp) {
        if (mp == mediaPlayer) {
            mediaPlayer = null;
        }
        mp.release();
    }

    private void release() {
        if (mediaPlayer != null) {
            releasePlayer(mediaPlayer);
        }
    }
}
