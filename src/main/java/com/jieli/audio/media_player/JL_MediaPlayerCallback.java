/*
 * Base class whose every method is an empty hook, so a listener overrides only the player events
 * it needs; onMusicCompletion exists both with and without the finished Music.
 */
package com.jieli.audio.media_player;

/**
 * 播放器回调，按需重写
 */
public abstract class JL_MediaPlayerCallback {

    public void onMusicPlay() {
    }

    public void onMusicPause() {
    }

    public void onMusicCompletion() {
    }

    public void onMusicCompletion(Music music) {
    }

    public void onMusicChanged(Music music) {
    }

    public void onMusicPlayMode(JL_PlayMode playMode) {
    }

    public void onError(int code, String msg) {
    }

    public void onHistoryChange() {
    }

    public void onCollectedChange() {
    }
}
