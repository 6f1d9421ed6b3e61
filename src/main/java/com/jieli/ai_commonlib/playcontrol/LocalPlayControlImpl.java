/*
 * A PlayControl implementation that drives the phone's JL_MediaPlayer and uses AudioManager's
 * music stream for volume. Player events arrive through mMediaPlayerCallback and are passed on to
 * the single PlayControlCallback. While onStart has flagged the foreground and music plays,
 * mRunnable reports the current position every second, until onPause. The player can change after
 * construction: the bind-state listener swaps it in through setMediaPlayer, which moves the
 * callback registration, and release() detaches both.
 */
package com.jieli.ai_commonlib.playcontrol;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.jieli.ai_commonlib.R;
import com.jieli.ai_commonlib.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.audio.media_player.Music;
import com.jieli.component.Logcat;

/**
 * 手机播放控制（JL_MediaPlayer），音量为手机媒体音量
 */
class LocalPlayControlImpl implements PlayControl {
    private String tag = getClass().getSimpleName();
    private JL_MediaPlayer mJL_MediaPlayer;
    private PlayControlCallback mPlayControlCallback;
    private AudioManager mAudioManager;
    private Context mContext;
    private boolean isForeground = false;//是否是前台
    /**
     * new Handler() binds to the Looper of the constructing thread, so this object has to be
     * created on a thread that has one.
     */
    private Handler mHandler = new Handler();
    /**
     * 前台播放时每秒上报一次播放进度
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing first keeps a single tick chain alive even when onStart and onMusicPlay
            // both post the runnable.
            mHandler.removeCallbacks(mRunnable);
            // The chain stops by itself once playback pauses or the foreground flag is cleared;
            // onMusicPlay or onStart restarts it.
            if (!isForeground || !isPlay()) {
                return;
            }
            if (mPlayControlCallback != null) {
                mPlayControlCallback.onCurrentTimeChange(mJL_MediaPlayer.getCurrentPosition());
            }
            mHandler.postDelayed(mRunnable, 1000);
        }
    };

    public LocalPlayControlImpl(JL_MediaPlayer jl_mediaPlayer, Context context) {
        mContext = context.getApplicationContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        setMediaPlayer(jl_mediaPlayer);
        // 服务晚于此处绑定或重新绑定时换成新的播放器
        JL_MediaPlayerServiceManager.getInstance().registerOnBindStateChangeListener(mOnBindStateChangeListener);
    }

    /**
     * The same-instance guard avoids registering twice on repeated bind notifications. Otherwise
     * the callback moves from the old player to the new one, and null simply detaches it.
     */
    private void setMediaPlayer(JL_MediaPlayer jl_mediaPlayer) {
        if (mJL_MediaPlayer == jl_mediaPlayer) {
            return;
        }
        if (mJL_MediaPlayer != null) {
            mJL_MediaPlayer.unregisterMusicPlayerCallback(mMediaPlayerCallback);
        }
        mJL_MediaPlayer = jl_mediaPlayer;
        if (mJL_MediaPlayer != null) {
            mJL_MediaPlayer.registerMusicPlayerCallback(mMediaPlayerCallback);
        }
    }

    @Override
    public void setPlayControlCallback(PlayControlCallback playControlCallback) {
        mPlayControlCallback = playControlCallback;
    }

    @Override
    public void playNext() {
        if (mJL_MediaPlayer != null) {
            mJL_MediaPlayer.playNext();
        }
    }

    @Override
    public void playPre() {
        if (mJL_MediaPlayer != null) {
            mJL_MediaPlayer.playPrev();
        }
    }

    @Override
    public void play() {
        if (mJL_MediaPlayer != null) {
            mJL_MediaPlayer.play();
        }
    }

    @Override
    public void pause() {
        if (mJL_MediaPlayer != null) {
            mJL_MediaPlayer.pause();
        }
    }

    @Override
    public void playOrPause() {
        if (mJL_MediaPlayer != null) {
            mJL_MediaPlayer.playOrPause();
        }
    }

    @Override
    public void setVolume(int vol) {
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The value is clamped to 0..max; for example, current 13 with max 15 plus volumeUp's 6
        // gives 19, which is stored as 15. Flags 0 shows no system volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(vol, max)), 0);
        // The volume is read back from AudioManager, so the callback sees the clamped value.
        notifyVolume();
    }

    private void changeVolume(int step) {
        setVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + step);
    }

    @Override
    public void volumeUp() {
        // Voice commands step by 6, while the by-hand variants step by 1.
        changeVolume(6);
    }

    @Override
    public void volumeDown() {
        changeVolume(-6);
    }

    @Override
    public void volumeDownByHand() {
        changeVolume(-1);
    }

    @Override
    public void volumeUpByHand() {
        changeVolume(1);
    }

    private void notifyVolume() {
        if (mPlayControlCallback != null) {
            mPlayControlCallback.onValumeChange(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                    mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }
    }

    @Override
    public void setPlaymode(JL_PlayMode mode) {
        if (mJL_MediaPlayer != null) {
            mJL_MediaPlayer.setPlayMode(mode);
        }
    }

    @Override
    public void setNextPlaymode() {
        if (mJL_MediaPlayer != null) {
            mJL_MediaPlayer.setNextPlayMode();
        }
    }

    @Override
    public void refresh() {
        if (mPlayControlCallback == null || mJL_MediaPlayer == null) {
            return;
        }
        // Pushes the whole current state at once; the cover is reported as null here, as it is in
        // onMusicChanged.
        mPlayControlCallback.onDownloadStateChange(false);
        mPlayControlCallback.onPlayStateChange(mJL_MediaPlayer.isPlaying());
        mPlayControlCallback.onTitleChange(mJL_MediaPlayer.getCurrentMusicName());
        mPlayControlCallback.onArtistChange(mJL_MediaPlayer.getCurrentMusicArtist());
        mPlayControlCallback.onPlayModeChange(mJL_MediaPlayer.getCurrentPlayMode());
        mPlayControlCallback.onDurationTimeChange(mJL_MediaPlayer.getDuration());
        mPlayControlCallback.onCurrentTimeChange(mJL_MediaPlayer.getCurrentPosition());
        mPlayControlCallback.onCoverChange(null);
        notifyVolume();
    }

    @Override
    public void release() {
        mHandler.removeCallbacks(mRunnable);
        JL_MediaPlayerServiceManager.getInstance().unregisterOnBindStateChangeListener(mOnBindStateChangeListener);
        // setMediaPlayer(null) unregisters the player callback through the same path used for
        // swaps.
        setMediaPlayer(null);
    }

    @Override
    public void seekTo(int progress) {
        if (mJL_MediaPlayer != null) {
            mJL_MediaPlayer.setCurrentPosition(progress);
        }
    }

    @Override
    public boolean isPlay() {
        return mJL_MediaPlayer != null && mJL_MediaPlayer.isPlaying();
    }

    @Override
    public void onStart() {
        isForeground = true;
        // Starts the progress ticker, which stops on its first run if nothing is playing.
        mHandler.post(mRunnable);
    }

    @Override
    public void onPause() {
        isForeground = false;
        mHandler.removeCallbacks(mRunnable);
    }

    private JL_MediaPlayerCallback mMediaPlayerCallback = new JL_MediaPlayerCallback() {
        @Override
        public void onMusicPlay() {
            if (mPlayControlCallback != null) {
                mPlayControlCallback.onPlayStateChange(true);
                // The duration is sent on each play start because the track may have changed.
                mPlayControlCallback.onDurationTimeChange(mJL_MediaPlayer.getDuration());
            }
            if (isForeground) {
                mHandler.post(mRunnable);
            }
        }

        @Override
        public void onMusicPause() {
            // Progress ticks stop while playback is paused.
            mHandler.removeCallbacks(mRunnable);
            if (mPlayControlCallback != null) {
                mPlayControlCallback.onPlayStateChange(false);
            }
        }

        @Override
        public void onMusicChanged(Music music) {
            if (mPlayControlCallback != null) {
                mPlayControlCallback.onTitleChange(music.getTitle());
                mPlayControlCallback.onArtistChange(music.getArtist());
                mPlayControlCallback.onCoverChange(null);
            }
        }

        @Override
        public void onMusicPlayMode(JL_PlayMode playMode) {
            if (mPlayControlCallback != null) {
                mPlayControlCallback.onPlayModeChange(playMode);
            }
        }

        @Override
        public void onError(int code, String msg) {
            Logcat.e(tag, "play error : " + code + ", " + msg);
            if (mPlayControlCallback != null) {
                // Error details go only to the log; the callback gets a fixed localized message.
                mPlayControlCallback.onFailed(mContext.getString(R.string.play_local_music_failed));
            }
        }
    };

    private JL_MediaPlayerServiceManager.OnBindStateChangeListener mOnBindStateChangeListener = new JL_MediaPlayerServiceManager.OnBindStateChangeListener() {
        @Override
        public void onSuccess(JL_MediaPlayer jl_mediaPlayer, ComponentName name) {
            setMediaPlayer(jl_mediaPlayer);
        }

        @Override
        public void onFailed(ComponentName name) {
        }
    };
}
