/*
 * Runs on its own thread to turn a speech analysis result into an album for an IDataListener. It
 * reads the album id from the AnalysisResult and rejects missing input or a zero id. It then
 * queries the album through Analysis, builds up to 15 JL_Music entries from the album's song ids,
 * and reports them as one JL_Album through onSuccess. Each failure branch reports onError with the
 * same code and returns, so a listener gets one callback per run.
 */
package com.jieli.jl_ai_oldtree.task;

import android.text.TextUtils;

import com.jieli.jlAI.bean.JL_Album;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.interfaces.IDataListener;
import com.jieli.jlAI.util.Debug;
import com.jieli.jl_ai_oldtree.util.ImplUtil;
import com.jieli.jl_ai_oldtree.util.OldTreeCode;
import com.oldtree.talk.AlbumResult;
import com.oldtree.talk.Analysis;
import com.oldtree.talk.AnalysisResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetOldTreeMusicList extends Thread {
    private Analysis mAnalysis;
    private AnalysisResult mAnalysisResult;
    private IDataListener<JL_Album> listener;
    private String[] songIdArray;
    private List<JL_Music> musicList;
    private int index = -1;
    private String albumName;

    public GetOldTreeMusicList(Analysis analysis, AnalysisResult analysisResult, IDataListener<JL_Album> listener) {
        this.mAnalysis = analysis;
        this.mAnalysisResult = analysisResult;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Both collaborators are required, because nothing can be queried without them, so the
        // listener is told at once.
        if (mAnalysis == null || mAnalysisResult == null) {
            if (listener != null) {
                listener.onError(60981, OldTreeCode.translateCode(60981));
            }
            return;
        }
        String albumId = mAnalysisResult.getAlbumId();
        Debug.i("zzc", "mAlbumId : " + albumId);

        long startTime = new Date().getTime();
        // Only all-digit ids get the zero check below. Other ids go straight to the album query.
        boolean isNumeric = TextUtils.isDigitsOnly(albumId);
        if (isNumeric) {
            // A numeric id of zero, or an empty id, is rejected before any query is made.
            if (albumId.matches("0*")) {
                if (listener != null) {
                    listener.onError(60981, OldTreeCode.translateCode(60981));
                }
                return;
            }
        }
        // Blocking call on this worker thread; a null result ends the run with the error code.
        AlbumResult albumResult = mAnalysis.queryAlbum(albumId, 5000, 3);
        if (albumResult == null) {
            if (listener != null) {
                listener.onError(60981, OldTreeCode.translateCode(60981));
            }
            return;
        }
        String author = albumResult.getAuthor();
        String bigPic = albumResult.getBigPicUrl();
        albumName = albumResult.getName();
        // This is the song the analysis picked to play. Its entry is the only one filled with full
        // details below.
        String playSongId = mAnalysisResult.getSongId();
        Debug.i("zzc", "author : " + author + " ,playSongId : " + playSongId + " ,bigPicUrl : " + bigPic + " ,albumName : " + albumName
                + "\ttake time =" + (new Date().getTime() - startTime));
        String[] albumSongIds = albumResult.getSongId();
        // An album with no song id array cannot yield a list, so it is reported as an error rather
        // than as an empty album.
        if (albumSongIds == null) {
            Debug.i("zzc", "-send error-");
            if (listener != null) {
                listener.onError(60981, OldTreeCode.translateCode(60981));
            }
            return;
        }
        musicList = new ArrayList<>();
        // Blank ids are skipped and do not count toward the cap of 15. For example, with 20 ids of
        // which the first is empty, ids 2 to 16 fill the 15 slots and the loop breaks on id 17.
        for (String songId : albumSongIds) {
            if (songId == null || songId.length() <= 0) {
                continue;
            }
            JL_Music music = new JL_Music();
            music.setAlbum(albumName);
            // Only the song chosen for playback gets its title, artist, cover, URL and duration
            // from the analysis result; every other entry carries just its id and the album name.
            if (songId.equals(playSongId)) {
                music.setId(mAnalysisResult.getSongId());
                music.setArtist(mAnalysisResult.getSongAuthor());
                music.setCoverUrl(ImplUtil.getCoverUrl(mAnalysisResult));
                music.setTitle(mAnalysisResult.getSongName());
                music.setUrl(mAnalysisResult.getSongUrl());
                music.setDuration(mAnalysisResult.getSongTimeLen());
            } else {
                music.setId(songId);
            }
            Debug.i("sen", "JL_Music : " + music.toString());
            if (musicList != null && musicList.size() < 15) {
                musicList.add(music);
            } else {
                break;
            }
        }
        // The list can be empty when every id was blank, and that case is reported as an error.
        if (musicList != null && musicList.size() > 0) {
            Debug.i("zzc", "-send result- size : " + musicList.size());
            JL_Music music = musicList.get(0);
            JL_Album album = new JL_Album();
            // The album's id is set to the first entry's song id, not to the queried album id.
            album.setId(music.getId());
            album.setName(music.getAlbum());
            // The cast holds because musicList is created as an ArrayList before the loop.
            album.setMusicList((ArrayList<JL_Music>) musicList);
            if (listener != null) {
                listener.onSuccess(album);
            }
        } else {
            Debug.i("zzc", "-send error-");
            if (listener != null) {
                listener.onError(60981, OldTreeCode.translateCode(60981));
            }
        }
    }

    private void getOldTreeSongInfo(String songId) {
        if (mAnalysis != null && !TextUtils.isEmpty(songId)) {
            Debug.i("zzc", "-getOldTreeSongInfo- songId : " + songId);
        }
        checkSongIdArray();
    }

    private synchronized void checkSongIdArray() {
        index++;
        if (songIdArray == null || index >= songIdArray.length) {
            if (musicList != null && musicList.size() > 0) {
                Debug.i("zzc", "-send result- size : " + musicList.size());
                JL_Music music = musicList.get(0);
                JL_Album album = new JL_Album();
                album.setId(music.getId());
                album.setName(music.getAlbum());
                album.setMusicList((ArrayList<JL_Music>) musicList);
                if (listener != null) {
                    listener.onSuccess(album);
                }
            } else {
                Debug.i("zzc", "-send error-");
                if (listener != null) {
                    listener.onError(60981, OldTreeCode.translateCode(60981));
                }
            }
        } else {
            getOldTreeSongInfo(songIdArray[index]);
        }
    }
}
