/*
 * Singleton that plays one short sound at a time. Each play first releases the previous
 * MediaPlayer. A path ending in .pcm is read whole into memory and handed to a PlayAudio thread.
 * Anything else goes to a new MediaPlayer, which starts once its asynchronous prepare finishes and
 * releases itself on completion or error. mediaPlayer tracks the latest player, and releasePlayer
 * clears it only when releasing that same player.
 */
package com.jieli.component.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.jieli.component.Logcat;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 播放短音频：网络地址或本地文件用MediaPlayer，新的播放会停止上一个；PCM文件用AudioTrack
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
        // Stops only the previous MediaPlayer; PCM playback runs on its own thread and is not
        // tracked.
        release();
        if (url != null && url.endsWith(".pcm")) {//合成的PCM语音（16k、单声道、16位）用AudioTrack播放
            try {
                RandomAccessFile file = new RandomAccessFile(url, "r");
                // The whole file is read into one array sized from the file's length.
                byte[] data = new byte[(int) file.length()];
                file.readFully(data);
                file.close();
                // No listener is passed, so PCM playback errors are only logged by PlayAudio.
                new PlayAudio(data, null).start();
            } catch (IOException e) {
                Logcat.e(TAG, "play failed : " + url + " " + e.getMessage());
            }
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        // Stored before preparing so that the next play, or a late callback, can tell whether this
        // is still the current player.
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
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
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
        // Listeners of a replaced player still release it but leave the newer mediaPlayer
        // reference alone.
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
