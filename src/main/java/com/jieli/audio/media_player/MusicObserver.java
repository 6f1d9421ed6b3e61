/*
 * Receives the full reloaded song list after each media store change.
 */
package com.jieli.audio.media_player;

import java.util.List;

/**
 * 手机歌曲变化监听，媒体库变化后由 JL_LocalMusicLoader 重新加载并回调
 */
public interface MusicObserver {
    void onChange(List<Music> musicList);
}
