/*
 * Handles results for the oldtree platform on top of the shared base handler. It plays a reply
 * clip on wake-up, sends recognition input to translation when global translation is on or the
 * input asks for it, plays the audio of translation results, and loads album results into the
 * inherited music player. When an album has tracks without URLs, a background request fetches the
 * track details and swaps them into the player when done. The manager is cast to the oldtree
 * SpeechAiManager, so the handler must be built with that type, as MainApplication's oldtree path
 * does.
 */
package com.jieli.jl_aimate;

import android.text.TextUtils;
import android.util.Log;

import com.jieli.ai_commonlib.BaseSpeechAiHandler;
import com.jieli.ai_commonlib.bean.SpeechRecord;
import com.jieli.ai_commonlib.communicaion.InputInfo;
import com.jieli.ai_commonlib.utils.AsrQueue;
import com.jieli.ai_commonlib.utils.CommonlibUtil;
import com.jieli.ai_commonlib.utils.RecordUtil;
import com.jieli.ai_commonlib.utils.TranslateRecoder;
import com.jieli.ai_commonlib.utils.TranslateUtil;
import com.jieli.audio.media_player.Music;
import com.jieli.component.Logcat;
import com.jieli.component.audio.PlayAudio;
import com.jieli.component.audio.ShortAudioPlayer;
import com.jieli.component.utils.SystemUtil;
import com.jieli.jlAI.bean.JL_Album;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.bean.TranslateResultBean;
import com.jieli.jlAI.interfaces.IDataListener;
import com.jieli.jlAI.interfaces.ISpeechAiFunc;
import com.jieli.jlAI.util.Debug;
import com.jieli.jl_ai_oldtree.SpeechAiManager;
import com.jieli.jl_ai_oldtree.task.RequestMusicMsgList;
import com.jieli.jl_ai_oldtree.util.OldtreeUtil;
import com.youjing.aimate.R;

import java.util.ArrayList;
import java.util.List;

// 老树的处理器
public class OldtreeSpeechAiHandler extends BaseSpeechAiHandler {
    private MainApplication mApplication;
    private static String TAG = "SpeechAiHandler";

    private PlayAudio mPlayAudio;
    private SpeechAiManager mSpeechAiManager;
    /**
     * At most one fetch is tracked: a new album stops and replaces it, and both success and error
     * clear the field.
     */
    private RequestMusicMsgList mRequestMusicMsgList;//请求音乐信息

    /**
     * Takes the application's current manager; if that manager is not the oldtree type, the cast
     * in the other constructor throws ClassCastException.
     */
    public OldtreeSpeechAiHandler() {
        this(MainApplication.getApplication().getSpeechAiManager());
    }

    public OldtreeSpeechAiHandler(ISpeechAiFunc iSpeechAiFunc) {
        super(iSpeechAiFunc, "小杰");
        mSpeechAiManager = (SpeechAiManager) iSpeechAiFunc;
        mApplication = MainApplication.getApplication();
    }

    @Override
    public void onWakeUpSuccess(String word) {
        playWakeUp();
    }

    /**
     * 播放唤醒回复
     */
    private void playWakeUp() {
        byte[] wakeupTts = SystemUtil.getFromRaw(MainApplication.getApplication(), R.raw.wakeup_reply);
        if (wakeupTts != null) {
            // A new player starts only when none exists or the previous reply has finished
            // playing.
            if (null == mPlayAudio || !mPlayAudio.isAlive()) {
                mPlayAudio = new PlayAudio(wakeupTts, null);
                mPlayAudio.start();
            }
        }
    }

    @Override
    public void changeAsrStatus(int state) {
        Logcat.w(TAG, "-changeAsrStatus- status : " + state);
        // State 2 resets the speech person to 0 instead of reaching the base handler; every other
        // state goes to the base class.
        if (state == 2) {
            mSpeechAiManager.setTtsPerson(0);
        } else {
            super.changeAsrStatus(state);
        }
    }

    @Override
    protected void onAsrStart(InputInfo info) {
        // Global translation: the file path is queued and then translated between the languages
        // set in TranslateUtil.
        if (TranslateUtil.isEnableTranslate()) {
            Logcat.i(TAG, "oldtree translate:" + TranslateUtil.getInputLan() + "\t" + TranslateUtil.getOutputLan());
            AsrQueue.getInstance().put(info.getFilePath());
            mSpeechAiManager.translate(info.getFilePath(), TranslateUtil.getInputLan(), TranslateUtil.getOutputLan());
        } else if (TranslateUtil.isEnableTranslate() | (info.getInputWay() == 1 && info.getFunCode() == 4)) {
            AsrQueue.getInstance().put(info.getFilePath());
            mSpeechAiManager.translate(info.getFilePath(), convertCodeToLanTag(info.getExtendOne()), convertCodeToLanTag(info.getExtendTwo()));
        } else {
            super.onAsrStart(info);
        }
    }

    @Override
    public void onSpeechAiResult(SpeechAiResult speechAiResult) {
        super.onSpeechAiResult(speechAiResult);
        // The base class sees the result first; code 2335 is treated as a translation, so its
        // object is cast, its target audio played and the result stored.
        if (speechAiResult.getCode() == 2335) {
            TranslateResultBean result = (TranslateResultBean) speechAiResult.getObject();
            ShortAudioPlayer.getInstance().play(result.getTargetUrl());
            TranslateRecoder.getInstance().setTranslateResultBean(result);
        }
    }

    @Override
    protected boolean handlerMusicResult(SpeechAiResult speechAiResult) {
        Logcat.e(TAG, "handlerMusicResult-- >");
        // Only album results are handled here; a null object or any other type goes to the base
        // class.
        if (speechAiResult.getObject() != null) {
            if (speechAiResult.getObject() instanceof JL_Album) {
                JL_Album album = (JL_Album) speechAiResult.getObject();
                ArrayList<JL_Music> jlMusics = album.getMusicList();
                List<Music> musics = CommonlibUtil.convertJl_musicToMusic(jlMusics);
                // mJL_MusicPlayer is inherited from the base handler.
                mJL_MusicPlayer.setData(musics);
                //设置播放源
                int index = CommonlibUtil.getIndexOfFirstNotEmptyUrl(musics);
                mJL_MusicPlayer.play(index);
                musics.get(index).setSelected(true);
                // An album with every URL filled gets a record only when its first title is not
                // empty; otherwise track details are fetched.
                if (!OldtreeUtil.albumHasEmptyUrl(album)) {
                    if (musics.size() > 0 && !TextUtils.isEmpty(musics.get(0).getTitle()))//有名字的话显示
                    {
                        SpeechRecord speechRecord = new SpeechRecord();
                        speechRecord.setMusicList(musics);
                        speechRecord.setType(2);
                        speechRecord.setShowLogo(false);
                        RecordUtil.getInstance().addRecord(speechRecord);
                    }
                } else {
                    // Stops and drops the earlier fetch before a new one starts for this album.
                    if (mRequestMusicMsgList != null) {
                        mRequestMusicMsgList.stopRun();
                        mRequestMusicMsgList = null;
                    }
                    mRequestMusicMsgList = new RequestMusicMsgList(jlMusics, new IDataListener<List<JL_Music>>() {
                        @Override
                        public void onSuccess(List<JL_Music> jl_musics) {
                            Debug.w("zzc", "onSuccess");
                            for (JL_Music jlMusic : jl_musics) {
                                Log.e(TAG, "------------------------------RequestMusicMsgList-------------------------- JL_Music : " + jlMusic.toString());
                            }
                            List<Music> musics = CommonlibUtil.convertJl_musicToMusic(jl_musics);
                            for (Music music : musics) {
                                Log.e(TAG, "------------------------------RequestMusicMsgList-------------------------- Music : " + music.toString());
                            }
                            // The fetched tracks replace the player's list without a new play
                            // call, and then the album record is added.
                            mJL_MusicPlayer.setData(musics);//设置数据源
                            SpeechRecord speechRecord = new SpeechRecord();
                            speechRecord.setMusicList(musics);
                            speechRecord.setType(2);
                            speechRecord.setShowLogo(false);
                            RecordUtil.getInstance().addRecord(speechRecord);
                            mRequestMusicMsgList = null;
                        }

                        @Override
                        public void onError(int code, String message) {
                            Debug.w("zzc", "code : " + code + " ,message : " + message);
                            mRequestMusicMsgList = null;
                        }
                    });
                    mRequestMusicMsgList.start();
                }
                return true;
            }
        }
        return super.handlerMusicResult(speechAiResult);
    }


    /**
     * Maps codes 0 to 8 onto the table and anything else to "zh": 2 gives "jp", while 9 or -1
     * gives "zh".
     */
    private String convertCodeToLanTag(int langCode) {
        String[] lanTags = {"zh", "en", "jp", "kor", "spa", "ru", "de", "cht", "fra"};
        if (langCode >= 0 && langCode < 9) {
            return lanTags[langCode];
        }
        return lanTags[0];
    }
}
