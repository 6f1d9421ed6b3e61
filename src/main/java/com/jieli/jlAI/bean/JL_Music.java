/*
 * Song bean filled through setters with an id, display texts, two link strings and a duration.
 * Every field is null or 0 until set, and toString prints them all.
 */
package com.jieli.jlAI.bean;

/**
 * 语音助手返回的歌曲
 */
public class JL_Music {
    private String id;
    private String title;
    private String artist;
    private String album;
    private String coverUrl;
    private String url;
    private long duration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Overload for numeric ids: the long is stored as its decimal string, so 42 becomes "42".
     * getId therefore returns a String whichever setter was used.
     */
    public void setId(long id) {
        this.id = String.valueOf(id);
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

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "JL_Music{id='" + id + "', title='" + title + "', artist='" + artist + "', album='" + album
                + "', coverUrl='" + coverUrl + "', url='" + url + "', duration=" + duration + "}";
    }
}
