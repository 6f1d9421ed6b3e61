/*
 * Wraps the SDK's SpeechSynthesizer singleton for online text to speech. init authenticates with
 * ids read through CommonUtil.getMetaData, starts the engine, applies the Config and installs the
 * inner listener, which turns engine events into TtsCallback calls. speak plays text, while
 * synthesize records a target path that the listener uses to write the synthesized audio to a
 * file, opened when synthesis starts and closed on finish or error. Speech completion is reported
 * on the main looper 500 ms after the engine finishes. setTtsCallback must be called before any
 * request, since the listener calls the callback directly.
 */
package com.jieli.jlAI.impl.baidu.tts;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.tts.TtsAction;
import com.jieli.jlAI.interfaces.tts.TtsCallback;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class BaiduTtsActionImpl implements TtsAction {
    private static String tag = "BaiduTtsActionImpl";

    private Config config;
    private SpeechSynthesizer mSpeechSynthesizer;
    private TtsCallback mCallback;

    /**
     * Open only between an onSynthesizeStart that found savePath and the following finish or
     * error; audio arriving while it is null is not saved.
     */
    private FileOutputStream fos;
    private String savePath;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void init() {
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        String secretKey = CommonUtil.getMetaData(CommonUtil.getContext(), "com.baidu.speech.SECRET_KEY");
        String apiKey = CommonUtil.getMetaData(CommonUtil.getContext(), "com.baidu.speech.API_KEY");
        String appId = CommonUtil.getMetaData(CommonUtil.getContext(), "com.baidu.speech.APP_ID");
        Debug.i(tag,"appid="+appId);
        mSpeechSynthesizer.setAppId(appId);
        mSpeechSynthesizer.setApiKey(apiKey, secretKey);
        // 初始化tts
        mSpeechSynthesizer.setContext(CommonUtil.getContext());
        // Both authorization and engine start use online mode.
        mSpeechSynthesizer.auth(TtsMode.ONLINE);
        mSpeechSynthesizer.initTts(TtsMode.ONLINE);
        mSpeechSynthesizer.setSpeechSynthesizerListener(mSpeechSynthesizerListener);
        // A Config given before init is kept and pushed to the engine now; setParams before init
        // only stored it, because the synthesizer was still null.
        if (config == null) {
            setParams(BaiduTtsConfig.createDefaultConfig());
        } else {
            setParams(config);
        }
    }

    @Override
    public void speak(String content, String utteranceId) {
        // The utteranceId is passed back in every listener callback for this request.
        this.mSpeechSynthesizer.speak(content, utteranceId);
    }

    @Override
    public void synthesize(String content, String utteranceId, String fileName) {
        // The path is set before the request, so its onSynthesizeStart finds it; that start takes
        // the path, and later utterances are not written to it.
        savePath = fileName;
        this.mSpeechSynthesizer.synthesize(content, utteranceId);
    }

    @Override
    public void pauseTts() {
        this.mSpeechSynthesizer.pause();
    }

    @Override
    public void stopTts() {
        this.mSpeechSynthesizer.stop();
    }

    @Override
    public void resumeTts() {
        this.mSpeechSynthesizer.resume();
    }

    @Override
    public void release() {
        // Drops a completion still waiting out its 500 ms, so onSpeakCompleted is not delivered
        // after release.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        this.mSpeechSynthesizer.release();
    }

    @Override
    public void setTtsCallback(TtsCallback callback) {
        mCallback = callback;

    }

    @Override
    public void setParams(Config config) {
        this.config = config;
        if (this.mSpeechSynthesizer != null) {
            // Each non-null value is cast to String, so every non-null value in the map must be a
            // String or the cast throws; null values are skipped rather than sent.
            for (Map.Entry<String, Object> entry : config.getParams().entrySet()) {
                if (entry.getValue() != null) {
                    this.mSpeechSynthesizer.setParam(entry.getKey(), (String) entry.getValue());
                }
            }
        }
    }

    @Override
    public Config getParams() {
        return config;
    }

    private SpeechSynthesizerListener mSpeechSynthesizerListener = new SpeechSynthesizerListener() {

        @Override
        public void onSynthesizeStart(String utteranceId) {
            Debug.i(tag,"--------------------onSynthesizeStart---------"+utteranceId);
            //合成开始
            if(!TextUtils.isEmpty(savePath)){
                try {
                    fos = new FileOutputStream(savePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                savePath = null;
            }
        }

        @Override
        public void onSynthesizeDataArrived(String utteranceId, byte[] bytes, int progress) {
            Debug.i(tag,"--------------------onSynthesizeDataArrived---------"+utteranceId+"\t"+bytes.length+"\t"+progress);
            if(fos!=null){
                try {
                    fos.write(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onSynthesizeFinish(final String utteranceId) {
            Debug.i(tag,"--------------------onSynthesizeFinish---------"+utteranceId+"\t");
            // Completion is reported with an empty path string, before the file is closed.
            mCallback.onSynthesizeCompleted(utteranceId,"");
            if(fos!=null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    fos =null;
                }
            }
        }

        @Override
        public void onSpeechStart(String utteranceId) {
            Debug.i(tag, "--------------------onSpeechStart---------" + utteranceId + "\t");
            mCallback.onSpeakBegin(utteranceId);
        }

        @Override
        public void onSpeechProgressChanged(String utteranceId, int progress) {
        }

        @Override
        public void onSpeechFinish(final  String utteranceId) {
            Debug.i(tag, "--------------------onSpeechFinish---------" + utteranceId + "\t");
            // Removing all pending messages first means a second finish within 500 ms replaces the
            // earlier pending completion, so only the later utterance's onSpeakCompleted is
            // delivered.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCallback.onSpeakCompleted(utteranceId);
                }
            }, 500);
        }

        @Override
        public void onError(String utteranceId,  SpeechError speechError) {
            Debug.i(tag, "--------------------onError---------" + speechError.toString() + "\t");
            // A failed synthesis to a file ends here, without onSynthesizeFinish to close it.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fos = null;
            }
            // The description comes from getErrorDesc and is empty for codes it does not list.
            mCallback.onSpeakError(utteranceId,speechError.code,getErrorDesc(speechError.code));
        }
    };


    /**
     * 得到错误的描述
     * @param errorCode 错误码
     */
    public static String getErrorDesc(int errorCode){
        // Maps each listed engine error code to its description; any unlisted code, such as -11,
        // gives an empty string.
        String desc ="";
        switch (errorCode) {
            case -1:
                desc = "在线引擎授权失败";
                break;
            case -2:
                desc = "在线合成请求失败";
                break;
            case -3:
                desc = "在线合成停止失败";
                break;
            case -4:
                desc = "在线授权中断异常";
                break;
            case -5:
                desc = "在线授权执行时异常";
                break;
            case -6:
                desc = "在线授权时间超时";
                break;
            case -7:
                desc ="在线合成返回错误信息";
                break;
            case -8:
                desc = "在线授权token为空";
                break;
            case -9:
                desc =  "在线引擎没有初始化";
                break;
            case -10:
                desc = "在线引擎合成时异常";
                break;
            case -300:
                desc = "合成文本为空";
                break;
            case -301:
                desc = "合成文本长度过长";
                break;
            case -302:
                desc = "合成文本无法获取GBK字节";
                break;
            case -405:
                desc = "TTS APP ID无效";
                break;
            case -406:
                desc = "TTS被调用方法参数无效";
                break;
            case -401:
                desc = "TTS模式无效";
                break;
            case -400:
                desc = "TTS未初始化";
                break;
            case -403:
                desc = "TTS批量合成文本过多";
                break;
            case -404:
                desc = "TTS停止失败";
                break;
            case -402:
                desc = "TTS合成队列已满";
                break;
            case -500:
                desc = "Context被释放或为空";
                break;
            case -600:
                desc = "播放器为空";
                break;
            case -9999:
                desc = "未知错误";
                break;
            default:
                desc = "";
                break;
        }
        return desc;
    }
}
