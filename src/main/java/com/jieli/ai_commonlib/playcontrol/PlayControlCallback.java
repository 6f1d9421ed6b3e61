/*
 * Base class for playback notifications in which every hook has an empty body, so a listener
 * overrides only the events it needs and ignores the rest. Nothing in it is abstract, so the
 * abstract modifier only forces an anonymous or named subclass.
 */
package com.jieli.ai_commonlib.playcontrol;

import android.graphics.Bitmap;

import com.jieli.audio.media_player.JL_PlayMode;

/**
 * 播放控制回调，按需重写。时间单位为毫秒
 */
public abstract class PlayControlCallback {

    public void onTitleChange(String title) {
    }

    public void onArtistChange(String artist) {
    }

    public void onPlayStateChange(boolean isPlay) {
    }

    public void onPlayModeChange(JL_PlayMode playMode) {
    }

    public void onDurationTimeChange(int time) {
    }

    public void onCurrentTimeChange(int time) {
    }

    /**
     * @param current 当前音量
     * @param max     最大音量
     */
    public void onValumeChange(int current, int max) {
    }

    public void onCoverChange(Bitmap cover) {
    }

    public void onFailed(String message) {
    }

    public void onDownloadStateChange(boolean isDownloading) {
    }

    /**
     * @param mode 1 设备播放，0 手机播放
     */
    public void onModeChange(int mode) {
    }
}
