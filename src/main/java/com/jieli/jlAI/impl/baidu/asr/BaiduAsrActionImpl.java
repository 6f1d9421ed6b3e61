/*
 * Drives a speech recognition engine created by EventManagerFactory under the name "asr". init
 * creates the engine and registers this object as its listener, startAsr builds the start
 * parameters from the current Config plus an input source, and engine events come back through
 * onEvent, which turns them into AsrCallback calls. For the "stream" input, audio pushed through
 * writeAudioData goes into the VoiceStreamFactory stream, which startAsr resets first. One
 * main-looper Handler carries both the delayed stream start and a 15-second timeout that calls
 * stopAsr, and a final result or an error cancels that timeout. init must run before startAsr, and
 * release ends use by cancelling, clearing pending posts and unregistering.
 */
package com.jieli.jlAI.impl.baidu.asr;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.asr.AsrAction;
import com.jieli.jlAI.interfaces.asr.AsrCallback;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 语音识别具体实现
 */
public class BaiduAsrActionImpl implements AsrAction, EventListener {
    private String tag = "BaiduAsrActionImpl";

    private Config config;
    private AsrCallback callback;
    private EventManager asr;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds a stream recognition may run, counted from when its start is actually sent,
     * before checkTimeOut stops it.
     */
    private static final int TIME_OUT = 15 * 1000;
    /**
     * Posted only by the delayed stream start; removed by a final result, by handlerError, or by
     * the removeCallbacksAndMessages calls in startAsr and release.
     */
    private Runnable checkTimeOut = new Runnable() {
        @Override
        public void run() {
            Debug.e(tag, "输入超时，主动停止语音识别");
            stopAsr();
        }
    };

    @Override
    public void init() {
        // If creation returns null, asr stays null and every send in this class is skipped, so
        // recognition never starts.
        asr = EventManagerFactory.create(CommonUtil.getContext(), "asr");
        if (asr != null) {
            asr.registerListener(this);
        }
        // This always installs the default config, so a Config given to setParams before init is
        // replaced.
        setParams(BaiduAsrConfig.createDefaultConfig());
    }

    @Override
    public void startAsr(String inFile) {
        Debug.e(tag, "开始识别");
        String json;
        // 清除老数据
        VoiceStreamFactory.getVoiceStream().reset();
        // The JSON is rebuilt from wrapParam on every start, so a setParams call takes effect at
        // the next startAsr.
        json = new JSONObject(wrapParam(inFile)).toString();
        Debug.i(tag, "start asr:params(反馈请带上此行日志):" + json);
        if (asr != null) {
            // Clears both a start still pending from an earlier stream call and any running
            // timeout, so at most one delayed start and one timeout are queued.
            handler.removeCallbacksAndMessages(null);
            // Only the exact lowercase "stream" takes this delayed path; wrapParam matches
            // "stream" in any case, so "Stream" gets the stream input but starts at once with no
            // timeout.
            if (!TextUtils.isEmpty(inFile) && "stream".equals(inFile)) {
                // The start waits 1000 ms, and the timeout is armed only when the start is sent,
                // so it fires 16 s after startAsr if nothing clears it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        asr.send("asr.start", json, null, 0, 0);
                        handler.removeCallbacks(checkTimeOut);
                        handler.postDelayed(checkTimeOut, TIME_OUT);
                    }
                }, 1000);
            } else {
                // File or default-source starts go out immediately and arm no timeout.
                asr.send("asr.start", json, null, 0, 0);
            }
        }
    }

    @Override
    public void cancelAsr() {
        Debug.i(tag, "取消识别");
        if (asr != null) {
            asr.send("asr.cancel", "{}", null, 0, 0);
            asr.send("asr.cancel", "{}", null, 0, 0);
        }
    }

    @Override
    public void stopAsr() {
        Debug.e(tag, "停止录音");
        if (asr != null) {
            asr.send("asr.stop", "{}", null, 0, 0);
        }
    }

    @Override
    public void release() {
        // Order is cancel, drop posts, then unregister; asr itself is kept, not set to null.
        cancelAsr();
        // Drops a pending delayed start as well as the timeout, so nothing reaches the released
        // engine.
        handler.removeCallbacksAndMessages(null);
        if (asr != null) {
            asr.unregisterListener(this); //取消注册监听器
        }
    }

    @Override
    public void setAsrCallback(AsrCallback callback) {
        this.callback = callback;
    }

    @Override
    public void writeAudioData(byte[] data) {
        // data must be non-null, since its length is read for the log before the write.
        Debug.i(tag, "writeAudioData" + data.length);
        VoiceStreamFactory.getVoiceStream().write(data);
    }

    @Override
    public void setParams(Config config) {
        this.config = config;
    }

    @Override
    public Config getParams() {
        return this.config;
    }

    /**
     * 封装参数，用于设置sdk相关配置
     *
     * @return 参数
     */
    private Map<String, Object> wrapParam(String inFile) {
        // Requires config to be set, which init ensures.
        Map<String, Object> map = config.getParams();
        // Any existing "infile" is removed first, so an empty or null inFile leaves the key out;
        // "stream" in any case is replaced by the result of createVoiveStreamMethod, and any other
        // text is passed as given.
        map.remove("infile");
        if (!TextUtils.isEmpty(inFile)) {
            if (inFile.equalsIgnoreCase("stream")) {
                map.put("infile", VoiceStreamFactory.createVoiveStreamMethod());
            } else {
                map.put("infile", inFile);
            }
        }
        Debug.e(tag, "start asr:params(反馈请带上此行日志):" + map.get("infile"));
        return map;
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        Debug.i(tag, "onEvent: name=" + name + "\tparams=" + params);
        // With no callback set, every event is dropped, final results included, so only a new
        // startAsr, release or the timeout itself clears a pending timeout.
        if (callback == null) {
            return;
        }
        switch (name) {
            case "asr.ready":
                callback.onBeginOfAsr();
                break;
            case "asr.loaded":
            case "asr.unloaded":
            case "asr.begin":
            case "asr.end":
            case "asr.long-speech.finish":
            case "asr.exit":
                break;
            case "asr.partial":
                //asr.partial事件，识别引擎当前的识别结果都在这个事件里
                //有临时结果如下，，最终结果，语义结果，error
                RecognizeResult result = RecognizeResult.parseJson(params);
                String[] recogs = result.getResultsRecognition();
                // Only a final result reaches the callback, as the first recognition string, and
                // it cancels the timeout; partial and NLU results only reach the log.
                if (result.isFinalResult()) {
                    handler.removeCallbacks(checkTimeOut);
                    callback.onResult(recogs[0]);//最后结果
                } else if (result.isPartialResult()) {
                    // 临时结果不回调
                } else if (result.isNluResult()) {
                    // 语义结果不回调
                }
                Debug.i(tag, "onEvent: name=" + name + "\tparams=" + params);
                break;
            case "asr.finish":
                //asr.finish事件，识别引擎结束并给出最终识别
                RecognizeResult resultFinish = RecognizeResult.parseJson(params);
                // An error at finish goes through handlerError; otherwise the end of recognition
                // is reported.
                if (resultFinish.hasError()) {
                    Debug.i(tag, "asr error:" + params);
                    handlerError(resultFinish.getError(), resultFinish.getDesc());
                } else {
                    callback.onEndOfAsr();
                }
                break;
            case "asr.volume":
                Debug.i(tag, "-------------CALLBACK_EVENT_ASR_VOLUME----------");
                // Volume events carry the parsed "volume" value and null data, while audio events
                // carry a fixed 100 and the raw bytes, so the callback can tell them apart by the
                // data argument.
                callback.onVolumeChanged(parseJson(params), null);
                break;
            case "asr.audio":
                callback.onVolumeChanged(100, data);
                break;
            case "asr.cancel":
                Debug.e(tag, "-----------------------------CALLBACK_EVENT_ASR_CANCEL---------------");
                callback.onCancelOfAsr();
                break;
            default:
                // Any other event name is parsed as a result and reported only when it carries an
                // error.
                Debug.i(tag, "default: name=" + name + "\tparams=" + params);
                RecognizeResult errorResult = RecognizeResult.parseJson(params);
                if (errorResult != null && errorResult.hasError()) {
                    Debug.e(tag, "asr error:" + params);
                    handlerError(errorResult.getError(), errorResult.getDesc());
                }
                break;
        }
    }

    /**
     * The timeout is cancelled before reporting, so stopAsr is not sent after an error.
     */
    private void handlerError(int errorCode, String msg) {
        handler.removeCallbacks(checkTimeOut);
        callback.onError(errorCode, msg);
    }

    private static final String KEY_VOLUME_PERCENT = "volume-percent";
    private static final String KEY_VOLUME = "volume";

    /**
     * Returns the "volume" value, or 0 for null or empty text, malformed JSON, or JSON lacking
     * either "volume-percent" or "volume", since getInt throws JSONException for a missing key;
     * for example {"volume-percent":40,"volume":1200} gives 1200.
     */
    public static int parseJson(String strJson) {
        if (TextUtils.isEmpty(strJson)) return 0;
        try {
            JSONObject json = new JSONObject(strJson);
            int percent = json.getInt(KEY_VOLUME_PERCENT);
            return json.getInt(KEY_VOLUME);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
