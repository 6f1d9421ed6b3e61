/*
 * A mutable bean for one conversation-history entry, filled through setters. Text entries use
 * userName and text, while song-list entries carry musicList; the speech handler sets type 2, the
 * song list and showLogo false for music it plays.
 */
package com.jieli.ai_commonlib.bean;

import com.jieli.audio.media_player.Music;

import java.util.List;

/**
 * 对话记录：type 0 用户说的话，1 回答，2 歌曲列表(musicList)
 */
public class SpeechRecord {
    private int type;
    private String userName;
    private String text;
    private long time;
    private List<Music> musicList;
    /**
     * This defaults to true, and the song-list records made by the speech handler turn it off.
     */
    private boolean showLogo = true;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<Music> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<Music> musicList) {
        this.musicList = musicList;
    }

    public boolean isShowLogo() {
        return showLogo;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }
}
