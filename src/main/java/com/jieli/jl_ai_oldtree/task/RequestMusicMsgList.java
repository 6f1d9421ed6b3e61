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
import java.util.Date;
import java.util.List;

/**
 * Background task that resolves playable details for a list of songs in a single playSong call.
 */
public class RequestMusicMsgList extends Thread{
    private String tag = getClass().getSimpleName();
    /**
     * Captured when the task is constructed, so later changes to SpeechAiManager.mAnalysis are not
     * seen.
     */
    private Analysis mAnalysis = SpeechAiManager.mAnalysis;
    private List<JL_Music> musicList;
    private IDataListener<List<JL_Music>> mMusicIDataListener;
    /**
     * Written by stopRun from another thread and read only once, after playSong returns. A stop
     * after that point does not suppress the success callback.
     */
    private volatile boolean isStop;
    public RequestMusicMsgList(List<JL_Music> musicList, IDataListener<List<JL_Music>> mIDataListener) {
        this.musicList = musicList;
        this.mMusicIDataListener = mIDataListener;
    }

    @Override
    public synchronized void start() {
        // Clears any stopRun call made before the thread started.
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

    private void getOldTreeSongInfo(List<JL_Music> music) {
        Debug.i(tag, "------------------------------getOldTreeSongInfo-------------------------- music : " + music.size());
        long startTime = new Date().getTime();
        if (mAnalysis != null && music != null && music.size() > 0) {
            String[] songIdStr = new String[music.size()];
            for (int i = 0; i < songIdStr.length; i++) {
                songIdStr[i] = music.get(i).getId();
            }
            AnalysisResult[] analysisResult = mAnalysis.playSong(songIdStr, 5000, 3);
            // A stop requested during the query discards the results and reports error 60982.
            if (analysisResult == null || analysisResult.length < 1 || isStop) {
                if (mMusicIDataListener != null) {
                    mMusicIDataListener.onError(60982, OldTreeCode.translateCode(60982));
                }
                return;
            }
            List<JL_Music> musicList = new ArrayList<>();
            for (AnalysisResult result : analysisResult) {
                // Results without a song URL are dropped, so the output may be shorter than the
                // input and positions need not line up.
                if (result == null || TextUtils.isEmpty(result.getSongUrl())) {
                    continue;
                }
                JL_Music music1 = new JL_Music();
                // Numeric song ids become the id. Otherwise the result object's hashCode is used
                // as the id.
                if (!TextUtils.isEmpty(result.getSongId()) && TextUtils.isDigitsOnly(result.getSongId())) {
                    music1.setId(Long.valueOf(result.getSongId()));
                } else {
                    music1.setId(result.hashCode());
                }
                music1.setArtist(result.getSongAuthor());
                music1.setCoverUrl(ImplUtil.getCoverUrl(result));
                music1.setTitle(result.getSongName());
                music1.setUrl(result.getSongUrl());
                music1.setDuration(result.getSongTimeLen());
                Debug.i(tag, "request music info:" + music1.toString());
                musicList.add(music1);
            }

            // If every result was filtered out, this reports error 60982 instead of an empty
            // success.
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
