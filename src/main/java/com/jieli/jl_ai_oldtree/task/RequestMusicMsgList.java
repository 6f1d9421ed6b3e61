/*
 * Resolves a list of JL_Music into playable entries on a worker thread. run checks its inputs,
 * then getOldTreeSongInfo sends all ids to Analysis.playSong in one call. It keeps only results
 * that come back with a song URL and reports them through the listener. stopRun sets a flag that
 * is checked only after playSong returns, so a late result is turned into an error instead of a
 * success.
 */
package com.jieli.jl_ai_oldtree.task;

import android.text.TextUtils;

import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.interfaces.IDataListener;
import com.jieli.jlAI.util.Debug;
import com.jieli.jl_ai_oldtree.SpeechAiManager;
import com.jieli.jl_ai_oldtree.util.ImplUtil;
import com.jieli.jl_ai_oldtree.util.OldTreeCode;
import com.oldtree.talk.Analysis;
import com.oldtree.talk.AnalysisResult;

import java.util.ArrayList;
import java.util.List;

public class RequestMusicMsgList extends Thread{
    private String tag = getClass().getSimpleName();
    /**
     * Read from SpeechAiManager once, when this object is created, so a later change to that
     * static field does not reach this task.
     */
    private Analysis mAnalysis = SpeechAiManager.mAnalysis;
    private List<JL_Music> musicList;
    private IDataListener<List<JL_Music>> mMusicIDataListener;
    /**
     * Written by stopRun and read on the worker thread, hence volatile.
     */
    private volatile boolean isStop;
    public RequestMusicMsgList(List<JL_Music> musicList, IDataListener<List<JL_Music>> listener) {
        this.musicList = musicList;
        this.mMusicIDataListener = listener;
    }

    @Override
    public synchronized void start() {
        // Clears any stop request made before the thread starts.
        isStop = false;
        super.start();
    }

    @Override
    public void run() {
        if (mAnalysis == null || musicList == null || musicList.size() <= 0) {
            if (mMusicIDataListener != null) {
                mMusicIDataListener.onError(60982, OldTreeCode.translateCode(60982));
            }
            return;
        }
        getOldTreeSongInfo(musicList);
    }

    public synchronized void stopRun() {
        isStop = true;
    }

    private void getOldTreeSongInfo(List<JL_Music> musics) {
        Debug.i(tag, "------------------------------getOldTreeSongInfo-------------------------- music : " + musics.size());
        if (mAnalysis != null && musics != null && musics.size() > 0) {
            // Ids are sent in list order, with one entry per input music.
            String[] songIds = new String[musics.size()];
            for (int i = 0; i < songIds.length; i++) {
                songIds[i] = musics.get(i).getId();
            }
            AnalysisResult[] analysisResults = mAnalysis.playSong(songIds, 5000, 3);
            // The stop flag is checked here, after the blocking call returns, so stopping cannot
            // interrupt playSong itself.
            if (analysisResults == null || analysisResults.length < 1 || isStop) {
                if (mMusicIDataListener != null) {
                    mMusicIDataListener.onError(60982, OldTreeCode.translateCode(60982));
                }
                return;
            }
            List<JL_Music> musicList = new ArrayList<>();
            for (AnalysisResult result : analysisResults) {
                if (result == null || TextUtils.isEmpty(result.getSongUrl())) {
                    continue;
                }
                JL_Music music = new JL_Music();
                // An id made only of digits becomes a Long; any other id falls back to the result
                // object's hashCode.
                if (!TextUtils.isEmpty(result.getSongId()) && TextUtils.isDigitsOnly(result.getSongId())) {
                    music.setId(Long.valueOf(result.getSongId()));
                } else {
                    music.setId(result.hashCode());
                }
                music.setArtist(result.getSongAuthor());
                music.setCoverUrl(ImplUtil.getCoverUrl(result));
                music.setTitle(result.getSongName());
                music.setUrl(result.getSongUrl());
                music.setDuration(result.getSongTimeLen());
                Debug.i(tag, "request music info:" + music.toString());
                musicList.add(music);
            }

            // Results without a URL are dropped, so a non-empty response can still end in an error
            // when none of its results had a URL.
            if (mMusicIDataListener != null && musicList.size() < 1) {
                mMusicIDataListener.onError(60982, OldTreeCode.translateCode(60982));
            } else {
                if (mMusicIDataListener != null) {
                    mMusicIDataListener.onSuccess(musicList);
                }
            }
        } else {
            if (mMusicIDataListener != null) {
                mMusicIDataListener.onError(60982, OldTreeCode.translateCode(60982));
            }
        }
    }
}
