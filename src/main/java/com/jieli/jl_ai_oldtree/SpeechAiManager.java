/*
 * Drives the assistant end to end. A caller-supplied recognition engine produces text. That text
 * is either sent to the Analysis semantic service and turned into an Instruction-based
 * SpeechAiResult, or, after translate, translated and synthesized into an audio file reported with
 * code 2335. mAsrCallback and mTtsCallback receive engine events and relay them to registered
 * SpeechAiListeners through dispatch on the main thread, while blocking Analysis calls run on new
 * threads. Spoken reminders are saved to the alarm database and watched by an AlarmTaskManager
 * started in the constructor. mTranslateLan, mTranslateId and mTranslateResult carry translation
 * state from recognition through translation to synthesis.
 */
package com.jieli.jl_ai_oldtree;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.tts.client.SpeechSynthesizer;
import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Album;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.bean.TranslateResultBean;
import com.jieli.jlAI.impl.baidu.tts.BaiduTtsActionImpl;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.IDataListener;
import com.jieli.jlAI.interfaces.ISpeechAiFunc;
import com.jieli.jlAI.interfaces.SpeechAiListener;
import com.jieli.jlAI.interfaces.asr.AsrCallback;
import com.jieli.jlAI.interfaces.tts.TtsAction;
import com.jieli.jlAI.interfaces.tts.TtsCallback;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;
import com.jieli.jl_ai_oldtree.bean.AlarmEvent;
import com.jieli.jl_ai_oldtree.database.AlarmDBManager;
import com.jieli.jl_ai_oldtree.task.GetOldTreeMusicList;
import com.jieli.jl_ai_oldtree.util.AlarmTaskManager;
import com.jieli.jl_ai_oldtree.util.ImplUtil;
import com.jieli.jl_ai_oldtree.util.OldTreeCode;
import com.oldtree.talk.Analysis;
import com.oldtree.talk.AnalysisResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 老树语音助手：识别 -> 老树语义 -> 指令结果
 */
public class SpeechAiManager implements ISpeechAiFunc {
    /**
     * 30000 ms. It is passed with ALARM_REQUEST_CODE to startAlarmTask both in the constructor and
     * after each saved reminder.
     */
    private static final int ALARM_TICK = 30 * 1000; //提醒检查间隔
    private static final int ALARM_REQUEST_CODE = 0x0A1A;
    /**
     * Values for the voice_name parameter of any engine that is not a BaiduTtsActionImpl, chosen
     * by index in setTtsPerson.
     */
    private static final String[] IFLY_VOICES = {"vixy", "vixf", "nannan", "xiaoxin"};

    /**
     * This field is public and static, so all instances share it. Each constructor replaces it and
     * release sets it to null. After that, requestNlp and requestTranslate report failure.
     */
    public static Analysis mAnalysis;

    private String tag = this.getClass().getSimpleName();
    private Context mContext;
    private SpeechAiFactory mSpeechAiFactory;
    /**
     * Read once in the constructor. It stays null when the engine returns no Config or the key is
     * unset.
     */
    private Object mDefaultPerson; //发音人0：创建时配置的发音人
    /**
     * A copy-on-write list, so dispatch can iterate on the main thread while listeners are added
     * or removed from other threads without a ConcurrentModificationException.
     */
    private List<SpeechAiListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper. It carries dispatches, alarm restarts and the start of translation
     * synthesis, and release clears it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private AlarmTaskManager mAlarmTaskManager;

    /**
     * Volatile, so a value written by startAsr or translate is visible to the recognition callback
     * whichever thread runs it. A non-null value sends the next recognition result to translation
     * instead of semantic analysis.
     */
    private volatile String[] mTranslateLan; //翻译中：输入、输出语言
    /**
     * The utteranceId of the pending translation synthesis. The TTS callbacks compare against it
     * to tell the translation apart from ordinary synthesize calls, and clear it when the
     * translation completes or fails.
     */
    private String mTranslateId;
    /**
     * Filled just before translation synthesis starts, and delivered as the object of the 2335
     * result once synthesis completes.
     */
    private TranslateResultBean mTranslateResult;

    public SpeechAiManager(Context context, String license, SpeechAiFactory speechAiFactory) {
        CommonUtil.setMainContext(context);
        mContext = context;
        mAnalysis = new Analysis(license);
        mSpeechAiFactory = speechAiFactory;
        Config ttsConfig = speechAiFactory.getTtsAction().getParams();
        // For a BaiduTtsActionImpl the default voice is read under the Baidu speaker key, and for
        // any other engine under voice_name. setTtsPerson(0) restores it.
        mDefaultPerson = ttsConfig == null ? null : ttsConfig.getParam(speechAiFactory.getTtsAction() instanceof BaiduTtsActionImpl
                ? SpeechSynthesizer.PARAM_SPEAKER : "voice_name");
        // Callbacks are attached before init, so any event an engine fires during init already
        // reaches this manager.
        mSpeechAiFactory.getAsrAction().setAsrCallback(mAsrCallback);
        mSpeechAiFactory.getTtsAction().setTtsCallback(mTtsCallback);
        mSpeechAiFactory.getAsrAction().init();
        mSpeechAiFactory.getTtsAction().init();
        mAlarmTaskManager = new AlarmTaskManager(context);
        // Starts the alarm task with the 30-second tick and the fixed request code. addAlarm
        // starts it again after each saved reminder.
        mAlarmTaskManager.startAlarmTask(ALARM_TICK, ALARM_REQUEST_CODE);
    }

    /**
     * Returns false for null or for a listener that is already registered, so each listener is
     * called at most once per event.
     */
    @Override
    public boolean registerSpeechAiListener(SpeechAiListener speechAiListener) {
        return speechAiListener != null && !mListeners.contains(speechAiListener) && mListeners.add(speechAiListener);
    }

    /**
     * Returns false when the listener was not registered. A null argument is simply not found.
     */
    @Override
    public boolean unregisterSpeechAiListener(SpeechAiListener speechAiListener) {
        return mListeners.remove(speechAiListener);
    }

    @Override
    public void startWakeup() {
    }

    @Override
    public void stopWakeup() {
    }

    @Override
    public void startAsr(String inFile) {
        // Clearing the languages ensures a plain recognition never goes to translation, even if an
        // earlier translate request is still pending.
        mTranslateLan = null;
        beginAsr(inFile);
    }

    /**
     * 识别语音文件并把结果从inLan翻译成outLan，结果以2335回调
     */
    public void translate(String path, String inLan, String outLan) {
        // Languages are stored before recognition starts, so onResult sees them when the text
        // arrives. inLan and outLan reach Analysis.translate unchanged.
        mTranslateLan = new String[]{inLan, outLan};
        beginAsr(path);
    }

    private void beginAsr(String input) {
        Debug.i(tag, "----------------------begin asr--------------- " + input);
        dispatch(new Event() {
            @Override
            public void on(SpeechAiListener listener) {
                // Reported before the engine starts. When called on the main thread, listeners
                // receive it before startAsr is even invoked.
                listener.changeAsrStatus(2);
            }
        });
        mSpeechAiFactory.getAsrAction().startAsr(input);
    }

    /**
     * 设置合成的发音人，0为创建时配置的发音人
     */
    public void setTtsPerson(int person) {
        TtsAction ttsAction = mSpeechAiFactory.getTtsAction();
        Config config = ttsAction.getParams();
        if (config == null) {
            return;
        }
        if (ttsAction instanceof BaiduTtsActionImpl) {
            // Baidu speakers are stored as strings, so person 3 becomes "3". Person 0 puts back
            // mDefaultPerson.
            config.setParam(SpeechSynthesizer.PARAM_SPEAKER, person == 0 ? mDefaultPerson : person + "");
        } else {
            // Person 0 restores the default. Otherwise the index picks a name: 2 picks "nannan",
            // while -1 or 9 fall back to index 0.
            config.setParam("voice_name", person == 0 ? mDefaultPerson : IFLY_VOICES[person >= 0 && person < IFLY_VOICES.length ? person : 0]);
        }
        // The edited Config is passed back through setParams so the engine can apply it.
        ttsAction.setParams(config);
    }

    @Override
    public void writeData(byte[] data) {
        // Audio bytes go straight to the engine. The interface documents this for recognition
        // started with "stream".
        mSpeechAiFactory.getAsrAction().writeAudioData(data);
    }

    @Override
    public void cancelAsr() {
        mSpeechAiFactory.getAsrAction().cancelAsr();
    }

    @Override
    public void stopAsr() {
        mSpeechAiFactory.getAsrAction().stopAsr();
    }

    @Override
    public void speak(String content, String utteranceId) {
        mSpeechAiFactory.getTtsAction().speak(content, utteranceId);
    }

    @Override
    public void synthesize(String text, String utteranceId) {
        // Audio is written to <cacheDir>/<utteranceId>.pcm, so reusing an utteranceId reuses the
        // same path. Completion arrives through onSynthesizeCompleted as status 8001.
        mSpeechAiFactory.getTtsAction().synthesize(text, utteranceId, new File(mContext.getCacheDir(), utteranceId + ".pcm").getPath());
    }

    @Override
    public void pauseTts() {
        mSpeechAiFactory.getTtsAction().pauseTts();
    }

    @Override
    public void stopTts() {
        mSpeechAiFactory.getTtsAction().stopTts();
    }

    @Override
    public void resumeTts() {
        mSpeechAiFactory.getTtsAction().resumeTts();
    }

    @Override
    public void release() {
        // Pending posted dispatches, alarm restarts and translation synthesis starts are dropped
        // first, so none of them run after the engines are released.
        mHandler.removeCallbacksAndMessages(null);
        mSpeechAiFactory.getTtsAction().release();
        mSpeechAiFactory.getAsrAction().release();
        if (mAlarmTaskManager != null) {
            mAlarmTaskManager.release();
            mAlarmTaskManager = null;
        }
        // Once the static Analysis is set to null, later requestNlp or requestTranslate calls
        // report failure. Threads already running keep their own local copy.
        mListeners.clear();
        mAnalysis = null;
    }

    /**
     * 老树语义理解（在子线程）
     */
    private void requestNlp(final String text) {
        // The static instance is copied into a local before the thread starts, so a release in the
        // meantime cannot null it mid-request.
        final Analysis analysis = mAnalysis;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking semantic call, which is why it runs on a worker thread. A null
                // result, or no Analysis at all, yields a 60982 failure.
                AnalysisResult result = analysis == null ? null : analysis.analysis(text, 5000, 3);
                Debug.i(tag, "analysis : " + result);
                if (result == null) {
                    dispatchSpeechAiResult(failResult(60982, "我没有理解你的话"));
                    return;
                }
                final NluResult<AnalysisResult> nluResult = new NluResult<>();
                nluResult.setOriginalJson(result.toString());
                nluResult.setParseResult(result);
                // The raw semantic result is dispatched before conversion. Both dispatches are
                // posted in order from this thread, so listeners see handlerNluResult before
                // onSpeechAiResult.
                dispatch(new Event() {
                    @Override
                    public void on(SpeechAiListener listener) {
                        listener.handlerNluResult(nluResult);
                    }
                });
                handlerAnalysisResult(analysis, result);
            }
        }).start();
    }

    private void handlerAnalysisResult(Analysis analysis, AnalysisResult result) {
        // A null Instruction is reported as a 60982 failure, and no further result is sent.
        Instruction instruction = ImplUtil.covertInstruction(result);
        if (instruction == null) {
            dispatchSpeechAiResult(failResult(60982, "我没有理解你的话"));
            return;
        }
        final SpeechAiResult speechAiResult = new SpeechAiResult();
        // Result 1 here, against 0 in failResult, separates success from failure. Both use type 5.
        speechAiResult.setResult(1);
        speechAiResult.setType(5);
        speechAiResult.setInstruction(instruction);
        // ImplUtil.getOutput receives "好的" as the fallback message.
        speechAiResult.setMessage(ImplUtil.getOutput(result.getOutputText(), "好的"));
        // Field 0 with intention 1 goes through addAlarm. The reminder is saved before anything is
        // dispatched, and a save failure replaces the whole result with a failure.
        if (result.getField() == 0 && result.getIntention() == 1 && !addAlarm(result)) {
            dispatchSpeechAiResult(failResult(60982, "提醒设置失败"));
            return;
        }
        // Instruction code 31 carries music. Without an album id, the single converted track is
        // wrapped in a one-item list. With an album id, GetOldTreeMusicList fetches the album, and
        // its callback dispatches the result.
        if (instruction.getCode() == 31) {
            if (TextUtils.isEmpty(result.getAlbumId())) {
                //没有专辑的单曲
                JL_Music music = ImplUtil.covertJL_Music(result);
                if (music == null) {
                    dispatchSpeechAiResult(failResult(60982, OldTreeCode.translateCode(60982)));
                    return;
                }
                List<JL_Music> list = new ArrayList<>();
                list.add(music);
                speechAiResult.setObject(list);
            } else {
                new GetOldTreeMusicList(analysis, result, new IDataListener<JL_Album>() {
                    @Override
                    public void onSuccess(JL_Album album) {
                        speechAiResult.setObject(album);
                        dispatchSpeechAiResult(speechAiResult);
                    }

                    @Override
                    public void onError(int code, String message) {
                        dispatchSpeechAiResult(failResult(code, message));
                    }
                }).start();
                // Returns early because the album callback dispatches the result itself. Falling
                // through would send the result twice, the first time without the album.
                return;
            }
        }
        dispatchSpeechAiResult(speechAiResult);
    }

    /**
     * 保存语音设置的提醒，由AlarmTaskManager到时广播
     */
    private boolean addAlarm(AnalysisResult result) {
        try {
            // Parses intentionParam2 as yyyy-MM-dd HH:mm:ss in the device's default time zone. A
            // null or malformed value, or an insert failure, is caught and returns false.
            long date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(result.getIntentionParam2()).getTime();
            AlarmDBManager.getInstance(mContext).insertAlarm(new AlarmEvent(date, result.getIntentionParam1()));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Posted to the main thread because addAlarm runs on the semantic worker thread. The null
        // check covers a release that happens in between.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAlarmTaskManager != null) {
                    mAlarmTaskManager.startAlarmTask(ALARM_TICK, ALARM_REQUEST_CODE);
                }
            }
        });
        return true;
    }

    /**
     * 翻译识别结果，再把译文合成为语音文件
     */
    private void requestTranslate(final String text, final String[] lan) {
        // A local copy, as in requestNlp. onResult has already detached lan from mTranslateLan, so
        // lan[0] is the input language and lan[1] the output language.
        final Analysis analysis = mAnalysis;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null or empty translation ends with a 60982 failure, and no synthesis starts.
                final String target = analysis == null ? null : analysis.translate(text, lan[0], lan[1], 5000, 3);
                if (TextUtils.isEmpty(target)) {
                    dispatchSpeechAiResult(failResult(60982, "翻译失败"));
                    return;
                }
                // The id comes from the current time, as translate_<millis>, and the audio path is
                // <cacheDir>/<id>.pcm. A second translation that starts before the first completes
                // replaces both fields, so only the newest one is reported as 2335.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTranslateId = "translate_" + System.currentTimeMillis();
                        mTranslateResult = new TranslateResultBean();
                        mTranslateResult.setSourceText(text);
                        mTranslateResult.setTargetText(target);
                        mTranslateResult.setTargetUrl(new File(mContext.getCacheDir(), mTranslateId + ".pcm").getPath());
                        mSpeechAiFactory.getTtsAction().synthesize(target, mTranslateId, mTranslateResult.getTargetUrl());
                    }
                });
            }
        }).start();
    }

    private void dispatchSpeechAiResult(final SpeechAiResult speechAiResult) {
        dispatch(new Event() {
            @Override
            public void on(SpeechAiListener listener) {
                listener.onSpeechAiResult(speechAiResult);
            }
        });
    }

    /**
     * A single-method callback that applies one notification to each listener.
     */
    private interface Event {
        void on(SpeechAiListener listener);
    }

    /**
     * 在主线程回调所有监听器
     */
    private void dispatch(final Event event) {
        // Runs inline when already on the main thread and posts otherwise, so listeners are called
        // only on the main thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for (SpeechAiListener listener : mListeners) {
                    event.on(listener);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    /**
     * Builds a failure result with result 0, the given code and message, and type 5. No
     * instruction or object is set.
     */
    private SpeechAiResult failResult(int code, String message) {
        SpeechAiResult speechAiResult = new SpeechAiResult();
        speechAiResult.setResult(0);
        speechAiResult.setCode(code);
        speechAiResult.setMessage(message);
        speechAiResult.setType(5);
        return speechAiResult;
    }

    private AsrCallback mAsrCallback = new AsrCallback() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            dispatch(new Event() {
                @Override
                public void on(SpeechAiListener listener) {
                    // The volume fills both arguments, and the raw audio bytes are not forwarded.
                    listener.onAsrVolume(volume, volume);
                }
            });
        }

        @Override
        public void onBeginOfAsr() {
            dispatch(new Event() {
                @Override
                public void on(SpeechAiListener listener) {
                    // One begin event raises two status changes for each listener, 1 and then 3.
                    listener.changeAsrStatus(1);
                    listener.changeAsrStatus(3);
                }
            });
        }

        @Override
        public void onEndOfAsr() {
            dispatch(new Event() {
                @Override
                public void on(SpeechAiListener listener) {
                    listener.changeAsrStatus(10);
                }
            });
        }

        @Override
        public void onResult(final String text) {
            Debug.i(tag, "----------------------asr result-------------- " + text);
            // The plain text is wrapped as a string NluResult, so listeners get it through
            // handlerNluResult too. requestNlp later sends a second handlerNluResult carrying the
            // parsed AnalysisResult.
            final NluResult<String> nluResult = new NluResult<>();
            nluResult.setOriginalJson(text);
            nluResult.setParseResult(text);
            dispatch(new Event() {
                @Override
                public void on(SpeechAiListener listener) {
                    listener.changeAsrStatus(6);
                    listener.onAsrResult(text);
                    listener.handlerNluResult(nluResult);
                }
            });
            // The pending languages are read and cleared together, so one translate request
            // applies to exactly one recognition result.
            String[] lan = mTranslateLan;
            mTranslateLan = null;
            if (lan != null) {
                requestTranslate(text, lan);
            } else {
                requestNlp(text);
            }
        }

        @Override
        public void onError(int code, String desc) {
            // An error drops any pending translation, so the next recognition goes to semantic
            // analysis.
            mTranslateLan = null;
            AISpeechError error = new AISpeechError(-1, code, desc);
            dispatch(new Event() {
                @Override
                public void on(SpeechAiListener listener) {
                    listener.onAsrFinishError(error);
                    // Listeners get the error before status 13.
                    listener.changeAsrStatus(13);
                }
            });
        }

        @Override
        public void onStopOfAsr() {
            // A stop reports the same status 10 as the end of speech.
            dispatch(new Event() {
                @Override
                public void on(SpeechAiListener listener) {
                    listener.changeAsrStatus(10);
                }
            });
        }

        @Override
        public void onCancelOfAsr() {
            // Cancel only drops a pending translation. No listener event is sent.
            mTranslateLan = null;
        }
    };

    private TtsCallback mTtsCallback = new TtsCallback() {
        @Override
        public void onSpeakBegin(String utteranceId) {
            dispatch(new Event() {
                @Override
                public void on(SpeechAiListener listener) {
                    listener.onSpeechStatus(8233, utteranceId);
                }
            });
        }

        @Override
        public void onSpeakProgress(String utteranceId, int percent) {
            dispatch(new Event() {
                @Override
                public void on(SpeechAiListener listener) {
                    listener.onSpeechProgress(utteranceId, percent);
                }
            });
        }

        // Pause and resume events are not passed on to listeners.
        @Override
        public void onSpeakPaused(String utteranceId) {
        }

        @Override
        public void onSpeakResumed(String utteranceId) {
        }

        @Override
        public void onSpeakCompleted(String utteranceId) {
            dispatch(new Event() {
                @Override
                public void on(SpeechAiListener listener) {
                    listener.onSpeechStatus(8234, utteranceId);
                }
            });
        }

        @Override
        public void onSpeakError(String utteranceId, int errorCode, String description) {
            AISpeechError error = new AISpeechError(-1, errorCode, description);
            dispatch(new Event() {
                @Override
                public void on(SpeechAiListener listener) {
                    listener.onSpeechError(utteranceId, error);
                }
            });
        }

        @Override
        public void onSynthesizeCompleted(String utteranceId, String synthesizeSavePath) {
            dispatch(new Event() {
                @Override
                public void on(SpeechAiListener listener) {
                    listener.onSynthesizeStatus(8001, utteranceId);
                }
            });
            // Only the synthesis started by requestTranslate produces a 2335 result, with the
            // translated text as its message and the TranslateResultBean, including its audio
            // path, as its object. Ordinary synthesize calls get only status 8001.
            if (utteranceId != null && utteranceId.equals(mTranslateId)) {
                //翻译的语音已合成
                SpeechAiResult speechAiResult = new SpeechAiResult();
                speechAiResult.setResult(1);
                speechAiResult.setCode(2335);
                speechAiResult.setType(5);
                speechAiResult.setMessage(mTranslateResult.getTargetText());
                speechAiResult.setObject(mTranslateResult);
                // Cleared before dispatch, so a repeated completion for the same id does not
                // report the translation twice.
                mTranslateId = null;
                dispatchSpeechAiResult(speechAiResult);
            }
        }

        @Override
        public void onSynthesizeError(String utteranceId, int code, String desc) {
            AISpeechError error = new AISpeechError(-1, code, desc);
            dispatch(new Event() {
                @Override
                public void on(SpeechAiListener listener) {
                    listener.onSpeechError(utteranceId, error);
                }
            });
            // A failed translation synthesis is reported both as a speech error and as a 60982
            // translation failure.
            if (utteranceId != null && utteranceId.equals(mTranslateId)) {
                mTranslateId = null;
                dispatchSpeechAiResult(failResult(60982, "翻译失败"));
            }
        }
    };
}
