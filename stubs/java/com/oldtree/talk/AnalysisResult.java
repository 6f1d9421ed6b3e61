/* Stand-in for the oldtree language-understanding SDK's answer (com.oldtree.talk.AnalysisResult):
   field and intention of the text, the answer text, the song picked and the intention parameters.
   Fields: 0 answer (intention 0 chat, 1 reminder: param1 event, param2 "yyyy-MM-dd HH:mm:ss",
   2 translation), 1 music, 2 play control (0 play, 1 pause, 2 stop, 3 previous, 4 next,
   5 single loop, 6 random), 3 volume (0 up, 1 down), 4 set volume (param1 percent). */
package com.oldtree.talk;

import org.json.JSONObject;

public class AnalysisResult {
    private String text;
    private String outputText;
    private int field;
    private int intention;
    private String intentionParam1;
    private String intentionParam2;
    private String songId = "";
    private String songName = "";
    private String songAuthor = "";
    private String songUrl = "";
    private String songSmallPicUrl = "";
    private String songBigPicUrl = "";
    private int songTimeLen;
    private String albumId = "";

    AnalysisResult(String text, int field, int intention, String outputText) {
        this.text = text;
        this.field = field;
        this.intention = intention;
        this.outputText = outputText;
    }

    void setIntentionParams(String param1, String param2) {
        intentionParam1 = param1;
        intentionParam2 = param2;
    }

    /**
     * 填入目录中的歌曲
     */
    void setSong(JSONObject song) {
        songId = song.optString("id");
        songName = song.optString("name");
        songAuthor = song.optString("author");
        songUrl = song.optString("url");
        songSmallPicUrl = song.optString("smallPic");
        songBigPicUrl = song.optString("bigPic");
        songTimeLen = song.optInt("timeLen");
        albumId = song.optString("albumId");
    }

    void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getOutputText() {
        return outputText;
    }

    public int getField() {
        return field;
    }

    public int getIntention() {
        return intention;
    }

    public String getIntentionParam1() {
        return intentionParam1;
    }

    public String getIntentionParam2() {
        return intentionParam2;
    }

    public String getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    public String getSongAuthor() {
        return songAuthor;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public String getSongSmallPicUrl() {
        return songSmallPicUrl;
    }

    public String getSongBigPicUrl() {
        return songBigPicUrl;
    }

    public int getSongTimeLen() {
        return songTimeLen;
    }

    public String getAlbumId() {
        return albumId;
    }

    @Override
    public String toString() {
        return "AnalysisResult{text='" + text + "', field=" + field + ", intention=" + intention + ", output='" + outputText
                + "', param1=" + intentionParam1 + ", param2=" + intentionParam2 + ", songId=" + songId + ", songName=" + songName
                + ", albumId=" + albumId + "}";
    }
}
