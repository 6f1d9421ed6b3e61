/* Stand-in for the oldtree language-understanding SDK's album query result (com.oldtree.talk.AlbumResult):
   an album of the stand-in catalog (stubs/resources/oldtree_catalog.json). */
package com.oldtree.talk;

public class AlbumResult {
    private String name;
    private String author;
    private String smallPicUrl;
    private String bigPicUrl;
    private String[] songId;

    AlbumResult(String name, String author, String smallPicUrl, String bigPicUrl, String[] songId) {
        this.name = name;
        this.author = author;
        this.smallPicUrl = smallPicUrl;
        this.bigPicUrl = bigPicUrl;
        this.songId = songId;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getSmallPicUrl() {
        return smallPicUrl;
    }

    public String getBigPicUrl() {
        return bigPicUrl;
    }

    public String[] getSongId() {
        return songId;
    }
}
