/*
 * Plain data holder for one song, filled from the media store by JL_LocalMusicLoader and from the
 * database by JL_MusicDbManager.
 */
package com.jieli.audio.media_player;

/**
 * 歌曲信息。local: 0 本地文件, 其他为网络资源（2 播完不自动切歌）
 */
public class Music {
    /**
     * For media store songs this is their _ID; together with url it identifies a row in
     * JL_MusicDbManager's tables.
     */
    private long id;
    private String title;
    private String artist;
    private String album;
    private String url;
    private String coverUrl;
    /**
     * From the media store this is its DURATION column, in milliseconds.
     */
    private long duration;
    /**
     * Stored in the database's local column and read back unchanged.
     */
    private int local;
    /**
     * selected and collect are not written to the database; collect is set again from the collect
     * table whenever songs are read back.
     */
    private boolean selected;
    private boolean collect;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getLocal() {
        return local;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    @Override
    public String toString() {
        return "Music{id=" + id + ", title='" + title + "', artist='" + artist + "', album='" + album
                + "', url='" + url + "', coverUrl='" + coverUrl + "', duration=" + duration
                + ", local=" + local + ", selected=" + selected + ", collect=" + collect + "}";
    }
}
