/*
 * Runs one voice conversation per device button press. Device input arrives through the
 * VoiceInteractionCallback methods and is routed by input way to a Speex file handler, to a Speex
 * stream decoder feeding the shared VoiceStream, or to phone-microphone SCO capture. Recognition
 * is then started on the ISpeechAiFunc. The SpeechAiListener callbacks record text and speak the
 * answer under a tracked utterance id, holding any instruction until that speech ends; onSpeakEnd
 * then closes the session and runs the instruction. mInputInfo marks a live session and most
 * callbacks return early when it is null, while isLockDevice, set during alarm playback, makes the
 * device input handlers return early.
 */
package com.jieli.ai_commonlib;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jieli.ai_commonlib.communicaion.AiRcspManager;
import com.jieli.ai_commonlib.communicaion.InputInfo;
import com.jieli.ai_commonlib.communicaion.VoiceInteractionCallback;
import com.jieli.ai_commonlib.playcontrol.PlayControlImpl;
import com.jieli.ai_commonlib.receivers.AlarmBroadcastReceiver;
import com.jieli.ai_commonlib.sco.CheckAudioSource;
import com.jieli.ai_commonlib.utils.CommonlibUtil;
import com.jieli.ai_commonlib.utils.ContextUtil;
import com.jieli.ai_commonlib.utils.JL_MediaPlayerServiceManager;
import com.jieli.ai_commonlib.utils.ParamSettings;
import com.jieli.ai_commonlib.utils.RecordUtil;
import com.jieli.ai_commonlib.utils.VoiceStream;
import com.jieli.ai_commonlib.bean.SpeechRecord;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.audio.media_player.Music;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.component.Logcat;
import com.jieli.component.utils.ToastUtil;
import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Album;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.NavigationBean;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.bean.TranslateResultBean;
import com.jieli.jlAI.interfaces.IDataListener;
import com.jieli.jlAI.interfaces.ISpeechAiFunc;
import com.jieli.jlAI.interfaces.SpeechAiListener;
import com.jieli.jlAI.util.CodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音对话：设备按键输入 -> 识别 -> 语义结果 -> 播报回答并执行指令 -> 通知设备会话结束
 */
public class BaseSpeechAiHandler implements SpeechAiListener, VoiceInteractionCallback {
    private static final String TAG = "BaseSpeechAiHandler";
    /**
     * 回答的播报id，闹钟提醒用 233
     */
    private static final int ID_ANSWER = 1;
    /**
     * onSpeakEnd treats the end of an utterance with this id as the end of an alarm reminder,
     * unlocking the device instead of closing a session.
     */
    private static final int ID_ALARM = 233;
    /**
     * 流模式的识别输入：百度sdk调用 getVoiceStream() 读取解码后的PCM
     */
    private static final String VOICE_STREAM = "#" + BaseSpeechAiHandler.class.getName() + ".getVoiceStream()";
    /**
     * This is static so the recognizer can reach it through the static getVoiceStream(). It is
     * reset at each stream-mode start and written by the stream decoder's onStream callback.
     */
    private static final VoiceStream sVoiceStream = new VoiceStream();
    /**
     * This static flag is captured from the device's music-mode state at each input start and
     * cleared in finishSession. It decides whether the device is told to resume its own playback.
     */
    private static boolean isTfMode = false;

    private ISpeechAiFunc mSpeechAiFunc;
    private String robotName;
    private Context mContext;
    protected JL_MediaPlayer mJL_MusicPlayer;
    /**
     * SCO source-check results are posted to this main-looper handler before they touch the
     * session fields.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private AudioManager mAudioManager;
    private SpeexHandler mSpeexHandler;
    private SpeexStreamHandler mSpeexStreamHandler;
    private CheckAudioSource mCheckAudioSource;
    private AlarmBroadcastReceiver mAlarmBroadcastReceiver;

    private boolean isLockDevice;//播放闹钟时不处理设备消息
    private InputInfo mInputInfo;//当前会话的输入，null 表示没有会话
    private boolean isInputting;//设备正在发送语音
    /**
     * The value -1 matches no utterance id used here, so stray speech-end events are ignored while
     * nothing is awaited.
     */
    private int mSpeakingId = -1;//等待播报完成的id
    /**
     * This is cleared whenever an error or not-heard message is spoken, so only a successful
     * answer's instruction runs after speech.
     */
    private SpeechAiResult mPendingResult;//回答播报完再执行的指令
    private boolean isMusicPaused;//会话时暂停了手机播放

    /**
     * Grabs the currently bound player and listens for rebinds, attaches the callbacks of both
     * Speex handlers, registers the alarm receiver for two actions and subscribes to device voice
     * events; release() undoes these registrations.
     */
    public BaseSpeechAiHandler(ISpeechAiFunc speechAiFunc, String robotName) {
        mSpeechAiFunc = speechAiFunc;
        this.robotName = robotName;
        mContext = ContextUtil.getContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mJL_MusicPlayer = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
        JL_MediaPlayerServiceManager.getInstance().registerOnBindStateChangeListener(mOnBindStateChangeListener);

        mSpeexHandler = new SpeexHandler(mContext);
        mSpeexHandler.setOnSeexHandlerListener(new SpeexHandler.OnSeexHandlerListener() {
            @Override
            public void onAsrStart(String outPath) {
                // The decoded file is ignored if the session was cancelled while it was being
                // decoded; otherwise its path is stored on the session's input and recognition
                // starts on it.
                if (mInputInfo != null) {
                    mInputInfo.setFilePath(outPath);
                    BaseSpeechAiHandler.this.onAsrStart(mInputInfo);
                }
            }

            @Override
            public void onAsrError() {
                onInputFailed();
            }
        });
        mSpeexStreamHandler = new SpeexStreamHandler();
        mSpeexStreamHandler.setSaveOut(ParamSettings.getInstance().isPlayStream());
        mSpeexStreamHandler.setOnSeexStreamHandlerListener(new SpeexStreamHandler.OnSeexStreamHandlerListener() {
            @Override
            public void onStream(byte[] data) {
                // Decoded PCM goes into the shared stream, which the recognizer reads through
                // VOICE_STREAM.
                sVoiceStream.write(data);
            }

            @Override
            public void onAsrError() {
                onInputFailed();
            }
        });

        mAlarmBroadcastReceiver = new AlarmBroadcastReceiver(this);
        mAlarmBroadcastReceiver.setName(robotName);
        IntentFilter filter = new IntentFilter("com.jieli.aimate.alarm_handler");
        filter.addAction("ai_speech_cmd_alarm_task_notify");
        mContext.registerReceiver(mAlarmBroadcastReceiver, filter);
        // From here on, device start, data, end and cancel events arrive in the input callbacks
        // below.
        AiRcspManager.getInstance().registerVoiceInteractionCallback(this);
    }

    public static VoiceStream getVoiceStream() {
        return sVoiceStream;
    }

    public static boolean isTfMode() {
        return isTfMode;
    }

    public static void setTfMode(boolean tfMode) {
        isTfMode = tfMode;
    }

    public void setLockDevice(boolean lockDevice) {
        isLockDevice = lockDevice;
    }

    /**
     * 暂停手机播放，会话结束后恢复
     */
    public void pauseAudioPlay() {
        // isMusicPaused becomes true only when this method actually paused playback, so
        // resumeAudioPlay never starts music that was already stopped.
        if (mJL_MusicPlayer != null && mJL_MusicPlayer.isPlaying()) {
            mJL_MusicPlayer.pause();
            isMusicPaused = true;
        }
    }

    public void speakText(int id, String text) {
        Logcat.i(TAG, "speakText : " + id + ", " + text);
        // The id is stored before speaking so onSpeakEnd can match the finished utterance; a later
        // call replaces it, so only the latest utterance counts.
        mSpeakingId = id;
        // Type 1 marks an answer record and type 0 a user record.
        RecordUtil.getInstance().addRecord(1, robotName, text, System.currentTimeMillis());
        mSpeechAiFunc.speak(text, String.valueOf(id));
    }

    /**
     * Undoes the constructor's registrations, stops any device input and clears the session.
     */
    public void release() {
        AiRcspManager.getInstance().unregisterVoiceInteractionCallback(this);
        mSpeechAiFunc.unregisterSpeechAiListener(this);
        JL_MediaPlayerServiceManager.getInstance().unregisterOnBindStateChangeListener(mOnBindStateChangeListener);
        mContext.unregisterReceiver(mAlarmBroadcastReceiver);
        stopInput();
        mSpeexHandler.release();
        // Dropping pending posts, together with clearing mInputInfo, keeps a late SCO check result
        // from acting after release.
        mHandler.removeCallbacksAndMessages(null);
        mInputInfo = null;
    }

    /**
     * 开始识别（文件模式，info 带解码后的PCM文件路径）
     */
    protected void onAsrStart(InputInfo info) {
        // This overridable hook by default starts recognition on the decoded PCM file.
        mSpeechAiFunc.startAsr(info.getFilePath());
    }

    /*---------------设备输入---------------*/

    @Override
    public void onStartInput(byte byteCommand) {
        // 旧接口，输入方式等由 onStartInput(InputInfo) 给出
        Logcat.i(TAG, "onStartInput : " + byteCommand);
    }

    /**
     * Starts a session. An existing session is abandoned first, with its input discarded and
     * recognition cancelled, and any speech or pending instruction is dropped. Then phone music is
     * paused, the device's music mode is captured into isTfMode, and capture begins by input way.
     * mInputInfo and isInputting are set before capture starts because startScoInput and the data
     * callback read them.
     */
    @Override
    public void onStartInput(InputInfo inputInfo) {
        Logcat.i(TAG, "onStartInput : " + inputInfo + ", lock : " + isLockDevice);
        if (isLockDevice) {
            return;
        }
        // 新的输入打断上一次会话
        if (mInputInfo != null) {
            cancelInput();
            mSpeechAiFunc.cancelAsr();
        }
        // Resetting the awaited id means a late end event from the interrupted answer no longer
        // matches, so it cannot close the new session.
        mSpeakingId = -1;
        mPendingResult = null;
        mSpeechAiFunc.stopTts();
        pauseAudioPlay();
        JL_BluetoothRcsp rcsp = JL_BluetoothRcsp.instantiate(mContext);
        setTfMode(rcsp.isDeviceMusicMode());
        PlayControlImpl.getInstance().setDeviceSpeak(true);
        mInputInfo = inputInfo;
        isInputting = true;
        onWakeUpSuccess(robotName);//按下对话键即唤醒
        // Any way other than the two Speex ways falls back to phone-microphone SCO capture.
        switch (inputInfo.getInputWay()) {
            case InputInfo.WAY_SPEEX_INPUT:
                mSpeexHandler.startFileThread();
                break;
            case InputInfo.WAY_SPEEX_STREAM:
                // The stream is reset before decoding so the recognizer does not read audio left
                // from the previous stream session.
                sVoiceStream.reset();
                mSpeexStreamHandler.startDecodeVoice();
                mSpeechAiFunc.startAsr(VOICE_STREAM);
                break;
            default:
                startScoInput();
                break;
        }
    }

    @Override
    public void onSpeexDataReceive(byte[] data) {
        // Data that arrives before a start, after an end, or while an alarm locks the device is
        // dropped.
        if (isLockDevice || !isInputting) {
            return;
        }
        if (mInputInfo.getInputWay() == InputInfo.WAY_SPEEX_INPUT) {
            mSpeexHandler.saveFile(data);
        } else if (mInputInfo.getInputWay() == InputInfo.WAY_SPEEX_STREAM) {
            mSpeexStreamHandler.decodeVoiceStream(data);
        }
    }

    @Override
    public void onEndInput() {
        Logcat.i(TAG, "onEndInput : " + isInputting);
        if (isLockDevice || !isInputting) {
            return;
        }
        // 文件模式：保存线程写完文件后解码，再回调 onAsrStart
        boolean fileMode = mInputInfo.getInputWay() == InputInfo.WAY_SPEEX_INPUT;
        stopInput();
        // Only stream and SCO modes have recognition running at this point, and stopping it lets
        // them finish on what was captured.
        if (!fileMode) {
            mSpeechAiFunc.stopAsr();
        }
    }

    @Override
    public void onCancelInput() {
        Logcat.i(TAG, "onCancelInput");
        if (isLockDevice || mInputInfo == null) {
            return;
        }
        // finishSession(false, false) sends no finish command to the device but still resumes any
        // phone music paused for this session.
        cancelInput();
        mSpeechAiFunc.cancelAsr();
        finishSession(false, false);
    }

    @Override
    public void onExitChatMode() {
        Logcat.i(TAG, "onExitChatMode");
        if (isLockDevice || mInputInfo == null) {
            return;
        }
        // onCancelInput ends the session first, so the answer silenced by stopTts no longer
        // matches the cleared speaking id.
        onCancelInput();
        mSpeechAiFunc.stopTts();
    }

    /**
     * 丢弃正在接收的语音
     */
    private void cancelInput() {
        // In file mode the partial recording is cancelled before stopInput stops the save.
        if (isInputting && mInputInfo.getInputWay() == InputInfo.WAY_SPEEX_INPUT) {
            mSpeexHandler.cancelSaveFile();
        }
        stopInput();
    }

    /**
     * 停止接收设备语音（不操作识别）
     */
    private void stopInput() {
        // The flag guard lets the cancel, end, error and recognition-status paths all call this
        // without stopping a handler twice.
        if (!isInputting) {
            return;
        }
        isInputting = false;
        if (mInputInfo.getInputWay() == InputInfo.WAY_SPEEX_INPUT) {
            mSpeexHandler.stopSaveFile();
        } else if (mInputInfo.getInputWay() == InputInfo.WAY_SPEEX_STREAM) {
            mSpeexStreamHandler.stopDecodeVoice();
        } else {
            stopScoInput();
        }
    }

    /**
     * 手机麦克风（经SCO）输入：先检查哪个音源有声音，再开始识别
     */
    private void startScoInput() {
        // SCO is turned on before the audio-source check, and stopScoInput turns it off again.
        mAudioManager.startBluetoothSco();
        mAudioManager.setBluetoothScoOn(true);
        // The input is captured so the asynchronous results below can tell whether they still
        // belong to the session that started them; for a newer or finished session they do
        // nothing.
        final InputInfo info = mInputInfo;
        mCheckAudioSource = new CheckAudioSource(new IDataListener<Integer>() {
            @Override
            public void onSuccess(final Integer source) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logcat.i(TAG, "audio source : " + source);
                        if (mInputInfo != info) {
                            return;
                        }
                        // 检查完之前输入已经结束，没有录到语音
                        if (isInputting) {
                            mSpeechAiFunc.startAsr(null);
                        } else {
                            onInputFailed();
                        }
                    }
                });
            }

            @Override
            public void onError(final int code, final String message) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logcat.e(TAG, "check audio source : " + code + ", " + message);
                        if (mInputInfo == info) {
                            // SCO capture is stopped before the not-heard prompt is spoken.
                            stopInput();
                            onInputFailed();
                        }
                    }
                });
            }
        });
        mCheckAudioSource.start();
    }

    private void stopScoInput() {
        if (mCheckAudioSource != null) {
            mCheckAudioSource.stopRecord();
            mCheckAudioSource = null;
        }
        mAudioManager.setBluetoothScoOn(false);
        mAudioManager.stopBluetoothSco();
    }

    /**
     * 没有得到可识别的语音
     */
    private void onInputFailed() {
        // Without a session this does nothing. The prompt is spoken under ID_ANSWER with no
        // pending instruction, so its end closes the session without running anything.
        if (mInputInfo != null) {
            mPendingResult = null;
            speakText(ID_ANSWER, mContext.getString(R.string.speech_not_heard));
        }
    }

    /**
     * 会话结束：通知设备，恢复播放
     *
     * @param notifyDevice    是否发送会话结束命令
     * @param appControlMusic 回答的指令已经控制了播放
     */
    private void finishSession(boolean notifyDevice, boolean appControlMusic) {
        // Clearing mInputInfo first makes later recognition-result and error callbacks for this
        // session return early.
        Logcat.i(TAG, "finishSession : " + notifyDevice);
        mInputInfo = null;
        mSpeakingId = -1;
        PlayControlImpl.getInstance().setDeviceSpeak(false);
        // For example, with the device in music mode and an answer that has no instruction, true
        // is sent; with the same device and a pause (6) instruction, false is sent.
        if (notifyDevice) {
            // 设备原来在播放自己的音乐且这次没有播放指令时，让设备恢复播放
            AiRcspManager.getInstance().sendHandleSpeechFinishCmd(isTfMode() && !appControlMusic, null);
        }
        // The flag is cleared per session, and the next onStartInput reads the device mode again.
        setTfMode(false);
        resumeAudioPlay(appControlMusic);
    }

    private void resumeAudioPlay(boolean appControlMusic) {
        // When the answer's instruction controls playback, paused phone music is not resumed here,
        // but the flag is still cleared.
        if (isMusicPaused && !appControlMusic && mJL_MusicPlayer != null) {
            mJL_MusicPlayer.play();
        }
        isMusicPaused = false;
    }

    /*---------------语音助手回调---------------*/

    @Override
    public void onWakeUpSuccess(String word) {
        Logcat.i(TAG, "onWakeUpSuccess : " + word);
    }

    @Override
    public void changeAsrStatus(int state) {
        Logcat.i(TAG, "changeAsrStatus : " + state);
        // 6 得到结果，10 识别结束，13 出错：设备还在录音时让它停止采集
        if ((state == 6 || state == 10 || state == 13) && isInputting
                && mInputInfo.getInputWay() != InputInfo.WAY_SPEEX_INPUT) {
            // File mode is excluded because its recognition runs on an already saved file. For
            // stream and SCO input, local capture stops and the device is told to stop recording.
            stopInput();
            AiRcspManager.getInstance().sendHandleSpeechStopCmd(null);
        }
    }

    @Override
    public void onAsrVolume(int volume, int percent) {
        // 不显示音量
    }

    @Override
    public void onAsrResult(String text) {
        Logcat.i(TAG, "onAsrResult : " + text);
        // Type 0 records the user's words under a localized speaker label.
        RecordUtil.getInstance().addRecord(0, mContext.getString(R.string.speech_record_user), text, System.currentTimeMillis());
    }

    @Override
    public void onAsrFinishError(AISpeechError error) {
        Logcat.e(TAG, "onAsrFinishError : " + error);
        // Errors that arrive after the session ended, and null errors, are ignored.
        if (mInputInfo == null || error == null) {
            return;
        }
        // For the listed codes, a non-empty message is spoken as the answer; any other error falls
        // back to the generic not-heard prompt.
        if (isResultCode(error.getCode()) && !TextUtils.isEmpty(error.getMessage())) {
            mPendingResult = null;
            speakText(ID_ANSWER, error.getMessage());
        } else {
            onInputFailed();
        }
    }

    @Override
    public void handlerNluResult(NluResult<?> nluResult) {
        Logcat.i(TAG, "handlerNluResult : " + (nluResult == null ? null : nluResult.getOriginalJson()));
    }

    @Override
    public void onSpeechAiResult(SpeechAiResult speechAiResult) {
        Logcat.i(TAG, "onSpeechAiResult : " + speechAiResult);
        // 会话已取消或结束
        if (speechAiResult == null || mInputInfo == null) {
            return;
        }
        // 翻译的语音由平台处理器播放，这里只记录译文
        if (speechAiResult.getCode() == 2335) {
            if (speechAiResult.getObject() instanceof TranslateResultBean) {
                TranslateResultBean bean = (TranslateResultBean) speechAiResult.getObject();
                RecordUtil.getInstance().addRecord(1, robotName, bean.getTargetText(), System.currentTimeMillis());
            }
            // The session ends at once with a device notification, because no answer speech will
            // be awaited to close it.
            finishSession(true, false);
            return;
        }
        String message = speechAiResult.getMessage();
        // When the result is not 1, its message (or the code's translation if the message is
        // empty) is spoken as the answer and no instruction runs.
        if (speechAiResult.getResult() != 1) {
            mPendingResult = null;
            speakText(ID_ANSWER, TextUtils.isEmpty(message) ? CodeUtil.translateCode(speechAiResult.getCode()) : message);
            return;
        }
        // The result is kept only when it has an instruction to run after the answer is spoken.
        mPendingResult = speechAiResult.getInstruction() == null ? null : speechAiResult;
        if (TextUtils.isEmpty(message)) {
            // With nothing to speak, the end-of-speech path runs at once. noSpeak bypasses the id
            // check, which would fail here: mSpeakingId is still -1, and "-1" differs from "1".
            onSpeakEnd(String.valueOf(ID_ANSWER), true);
        } else {
            speakText(ID_ANSWER, message);
        }
    }

    @Override
    public void onSpeechStatus(int status, String utteranceId) {
        Logcat.i(TAG, "onSpeechStatus : " + status + ", " + utteranceId);
        // Only this status is treated as speech completion; other statuses are just logged.
        if (status == 8234) {
            onSpeakEnd(utteranceId, false);
        }
    }

    @Override
    public void onSpeechProgress(String utteranceId, int percent) {
        // 不显示播报进度
    }

    @Override
    public void onSpeechError(String utteranceId, AISpeechError error) {
        Logcat.e(TAG, "onSpeechError : " + utteranceId + ", " + error);
        // A failed utterance is handled like a finished one, so the session still closes and any
        // pending instruction still runs.
        ToastUtil.showToastShort(R.string.speech_tts_failed);
        onSpeakEnd(utteranceId, false);
    }

    @Override
    public void onSynthesizeStatus(int status, String utteranceId) {
        Logcat.i(TAG, "onSynthesizeStatus : " + status + ", " + utteranceId);
    }

    /**
     * 播报结束：闹钟提醒解锁设备；回答执行指令后结束会话
     */
    private void onSpeakEnd(String utteranceId, boolean noSpeak) {
        // The end of any utterance other than the awaited one is dropped; for example, with
        // mSpeakingId 1, an end for "233" is ignored.
        if (!noSpeak && !String.valueOf(mSpeakingId).equals(utteranceId)) {
            return;
        }
        // The end of alarm speech lifts the lock instead of closing a session: the device may send
        // input again and phone music resumes.
        if (String.valueOf(ID_ALARM).equals(utteranceId)) {
            mSpeakingId = -1;
            setLockDevice(false);
            AiRcspManager.getInstance().allowDeviceInput(null);
            resumeAudioPlay(false);
            return;
        }
        // The result is taken and cleared before finishSession, so its instruction runs once,
        // after the device has been told the session ended.
        SpeechAiResult result = mPendingResult;
        mPendingResult = null;
        // For example, a pending instruction with code 31 gives appControlMusic true, so
        // finishSession neither asks the device to resume nor resumes paused phone music.
        boolean appControlMusic = result != null && isPlayInstruction(result.getInstruction().getCode());
        finishSession(true, appControlMusic);
        if (result != null) {
            handlerInstruction(result);
        }
    }

    private boolean isResultCode(int code) {
        // onAsrFinishError speaks the message of an error with one of these codes verbatim.
        return code == 2336 || code == 60981 || code == 60982 || code == 61128 || code == 61129;
    }

    private boolean isPlayInstruction(int code) {
        // The play-mode codes 19 and 20 and the volume codes are not in this set, so paused music
        // is resumed after them.
        return code == 0 || code == 1 || code == 4 || code == 5 || code == 6 || code == 31;
    }

    /**
     * 指令码：0 停止，1 下一曲，4 上一曲，5 播放，6 暂停，19 单曲循环，20 随机播放，31 播放歌曲，
     * 54 音量加，55 音量减，66 音量设为参数的百分比，80 导航，56/88 只播报
     */
    private void handlerInstruction(SpeechAiResult speechAiResult) {
        Instruction instruction = speechAiResult.getInstruction();
        Logcat.i(TAG, "handlerInstruction : " + instruction);
        PlayControlImpl playControl = PlayControlImpl.getInstance();
        // Codes without a case fall through and do nothing.
        switch (instruction.getCode()) {
            case 0:
            case 6:
                playControl.pause();
                break;
            case 1:
                playControl.playNext();
                break;
            case 4:
                playControl.playPre();
                break;
            case 5:
                playControl.play();
                break;
            case 19:
                playControl.setPlaymode(JL_PlayMode.ONE_LOOP);
                break;
            case 20:
                playControl.setPlaymode(JL_PlayMode.ALL_RANDOM);
                break;
            case 31:
                if (!handlerMusicResult(speechAiResult)) {
                    Logcat.w(TAG, "no music to play");
                }
                break;
            case 54:
                playControl.volumeUp();
                break;
            case 55:
                playControl.volumeDown();
                break;
            case 66:
                // String.valueOf turns a null object into "null", which fails the digit check, so
                // no volume is set.
                String percent = String.valueOf(instruction.getObject());
                if (!TextUtils.isEmpty(percent) && TextUtils.isDigitsOnly(percent)) {
                    // 设备播放时按设备的最大音量换算，否则按手机媒体音量
                    JL_BluetoothRcsp rcsp = JL_BluetoothRcsp.instantiate(mContext);
                    int max = rcsp.isDeviceMusicMode() ? rcsp.getStateInfos().maxVolume
                            : mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // For example, percent 50 with a maximum of 15 gives 50*15/100 = 7 by integer
                    // division; values above 100 are capped at 100 first.
                    playControl.setVolume(Math.min(100, Integer.parseInt(percent)) * max / 100);
                }
                break;
            case 80:
                navigate((NavigationBean) speechAiResult.getObject());
                break;
        }
    }

    /**
     * 在手机播放器上播放结果里的歌曲（JL_Album、JL_Music 列表或单个 JL_Music）
     *
     * @return 是否处理了
     */
    protected boolean handlerMusicResult(SpeechAiResult speechAiResult) {
        // An album yields its own list, a single JL_Music gives a one-item list, and a raw List
        // gives only its JL_Music elements. Any other object leaves the list empty, and nothing
        // plays.
        Object object = speechAiResult.getObject();
        List<JL_Music> jl_musics = new ArrayList<>();
        if (object instanceof JL_Album) {
            jl_musics = ((JL_Album) object).getMusicList();
        } else if (object instanceof JL_Music) {
            jl_musics.add((JL_Music) object);
        } else if (object instanceof List) {
            for (Object o : (List<?>) object) {
                if (o instanceof JL_Music) {
                    jl_musics.add((JL_Music) o);
                }
            }
        }
        List<Music> musics = CommonlibUtil.convertJl_musicToMusic(jl_musics);
        // Returns false without touching the player when nothing was converted or no player is
        // bound.
        if (musics.isEmpty() || mJL_MusicPlayer == null) {
            return false;
        }
        mJL_MusicPlayer.setData(musics);
        int index = CommonlibUtil.getIndexOfFirstNotEmptyUrl(musics);
        mJL_MusicPlayer.play(index);
        SpeechRecord speechRecord = new SpeechRecord();
        speechRecord.setType(2);
        speechRecord.setMusicList(musics);
        speechRecord.setShowLogo(false);
        speechRecord.setTime(System.currentTimeMillis());
        RecordUtil.getInstance().addRecord(speechRecord);
        return true;
    }

    private void navigate(NavigationBean navigationBean) {
        // Only op 1 opens a map; other ops and a null bean are ignored.
        if (navigationBean == null || navigationBean.getOp() != 1) {
            return;
        }
        // A geo URI with coordinates 0,0 and an encoded query asks a map app to search for the
        // target; if no app can handle it, the exception is caught and a toast is shown.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(navigationBean.getTargetLocation())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToastShort(R.string.no_map_app);
        }
    }

    /**
     * Keeps mJL_MusicPlayer in step with the media service binding; a failed bind sets it to null,
     * which each player use in this class checks.
     */
    private JL_MediaPlayerServiceManager.OnBindStateChangeListener mOnBindStateChangeListener = new JL_MediaPlayerServiceManager.OnBindStateChangeListener() {
        @Override
        public void onSuccess(JL_MediaPlayer jl_mediaPlayer, ComponentName name) {
            mJL_MusicPlayer = jl_mediaPlayer;
        }

        @Override
        public void onFailed(ComponentName name) {
            mJL_MusicPlayer = null;
        }
    };
}
