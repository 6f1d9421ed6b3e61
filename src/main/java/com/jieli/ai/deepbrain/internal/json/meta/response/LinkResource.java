/*
 * One linked song from a response or a push message; toJL_Music copies its fields one to one into
 * the player's song type (name to title, singer to artist, picUrl to cover) without checking for
 * missing values.
 */
package com.jieli.ai.deepbrain.internal.json.meta.response;

import com.jieli.jlAI.bean.JL_Music;

/**
 * 回复中带的资源（歌曲）
 */
public class LinkResource {
    private String id;
    private String name;
    private String singer;
    private String album;
    private String url;
    private String picUrl;
    private int duration;

    public JL_Music toJL_Music() {
        JL_Music music = new JL_Music();
        music.setId(id);
        music.setTitle(name);
        music.setArtist(singer);
        music.setAlbum(album);
        music.setUrl(url);
        music.setCoverUrl(picUrl);
        music.setDuration(duration);
        return music;
    }

    @Override
    public String toString() {
        return "LinkResource{id=" + id + ", name=" + name + ", singer=" + singer + ", url=" + url + "}";
    }
}
