/*
 * Declares playback control for a music player: transport (play, pause, next, previous, seek),
 * volume and play-mode changes, page visibility hooks and release, with a PlayControlCallback
 * attached through setPlayControlCallback.
 */
package com.jieli.ai_commonlib.playcontrol;

import com.jieli.audio.media_player.JL_PlayMode;

/**
 * 播放控制
 */
public interface PlayControl {

    void setPlayControlCallback(PlayControlCallback playControlCallback);

    void playNext();

    void playPre();

    void play();

    void pause();

    void playOrPause();

    void setVolume(int vol);

    void volumeUp();

    void volumeDown();

    void volumeDownByHand();

    void volumeUpByHand();

    void setPlaymode(JL_PlayMode mode);

    void setNextPlaymode();

    void refresh();

    void release();

    void seekTo(int progress);

    boolean isPlay();

    /**
     * 界面可见
     */
    void onStart();

    /**
     * 界面不可见
     */
    void onPause();
}
