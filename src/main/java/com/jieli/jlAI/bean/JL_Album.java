/*
 * Album bean holding an id, a name and a track list. getMusicList returns the stored list itself,
 * so changes made through it change the album, and it is null until set.
 */
package com.jieli.jlAI.bean;

import java.util.ArrayList;

/**
 * 专辑
 */
public class JL_Album {
    private String id;
    private String name;
    private ArrayList<JL_Music> musicList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<JL_Music> getMusicList() {
        return musicList;
    }

    public void setMusicList(ArrayList<JL_Music> musicList) {
        this.musicList = musicList;
    }
}
