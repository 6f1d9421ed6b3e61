/*
 * Drives a speech recognizer through init, startAsr, stopAsr or cancelAsr, and release, passing
 * listener events on to an AsrCallback. startAsr picks the audio source from its argument: the
 * microphone when empty, written audio for "stream" or a "#class.method()" string, and otherwise a
 * file path. For the "#" form, a background pump thread calls the named static method to get an
 * InputStream and writes it to the recognizer until the stream ends, or until a read comes back
 * empty after stopAsr. Result chunks build up in a buffer, and the combined text reaches the
 * callback once, with the last chunk.
 */
package com.jieli.jlAI.impl.ifly;

import android.text.TextUtils;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.asr.AsrAction;
import com.jieli.jlAI.interfaces.asr.AsrCallback;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;

import java.io.InputStream;
import java.util.Map;

/**
 * 讯飞语音识别
 */
public class IflyAsrActionImpl implements AsrAction {
    private String tag = "IflyAsrActionImpl";

    /**
     * init supplies defaults only when no config was set earlier, so parameters given before init
     * are kept. startAsr needs a non-null config.
     */
    private Config config;
    private AsrCallback callback;
    private SpeechRecognizer mRecognizer;
    /**
     * Shared by one session's result chunks; startAsr clears it so earlier sessions do not leak
     * into the next.
     */
    private StringBuilder resultText = new StringBuilder();
    private volatile Thread pump; //把 "#包名.类名.方法名()" 给出的语音流写给识别器
    /**
     * Set by stopAsr while a pump runs. The pump then ends after an empty read with nothing left
     * available, instead of the recognizer being stopped at once.
     */
    private volatile boolean pumpStopping;

    @Override
    public void init() {
        mRecognizer = SpeechRecognizer.createRecognizer(CommonUtil.getContext(), new InitListener() {
            @Override
            public void onInit(int code) {
                Debug.i(tag, "init code=" + code);
            }
        });
        // Unlike the synthesizer, nothing is pushed to the recognizer here; startAsr applies the
        // parameters at the start of every session.
        if (config == null) {
            setParams(IFlyConfig.createDefaultConfig());
        }
    }

    @Override
    public void startAsr(String inFile) {
        Debug.e(tag, "开始识别:" + inFile);
        if (mRecognizer == null) {
            return;
        }
        // Null values are skipped, and every other value is turned into a string, so int or
        // boolean configs are accepted too.
        for (Map.Entry<String, Object> entry : config.getParams().entrySet()) {
            if (entry.getValue() != null) {
                mRecognizer.setParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // Clearing pump first means any pump left from a previous session no longer matches and
        // exits without stopping this new session.
        pump = null;
        if (TextUtils.isEmpty(inFile)) {
            mRecognizer.setParameter(SpeechConstant.AUDIO_SOURCE, "1"); //麦克风
        } else if (inFile.equalsIgnoreCase("stream") || inFile.startsWith("#")) {
            // -1 means audio arrives through writeAudio, either from writeAudioData or from the
            // pump thread.
            mRecognizer.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
        } else {
            // -2 together with ASR_SOURCE_PATH makes the recognizer read audio from the given file
            // path.
            mRecognizer.setParameter(SpeechConstant.AUDIO_SOURCE, "-2");
            mRecognizer.setParameter(SpeechConstant.ASR_SOURCE_PATH, inFile);
        }
        resultText.setLength(0);
        mRecognizer.startListening(mRecognizerListener);
        // The pump starts only after startListening, so its first write goes to a session that is
        // already listening.
        if (inFile != null && inFile.startsWith("#")) {
            startPump(inFile);
        }
    }

    private void startPump(final String method) {
        pumpStopping = false;
        pump = new Thread("ifly-asr-stream") {
            @Override
            public void run() {
                // The recognizer is captured locally, so a release that nulls the field does not
                // leave the loop with a null reference.
                SpeechRecognizer recognizer = mRecognizer;
                try {
                    // Parses "#pkg.Class.method()" by dropping the '#' and "()", then splitting at
                    // the last dot. "#a.b.Src.get()" gives class a.b.Src and method get, invoked
                    // as a static no-argument method.
                    String name = method.substring(1).replace("()", "");
                    int dot = name.lastIndexOf('.');
                    InputStream in = (InputStream) Class.forName(name.substring(0, dot)).getMethod(name.substring(dot + 1)).invoke(null);
                    byte[] buf = new byte[1280];
                    // Runs while this thread is still the current pump. cancelAsr, release or a
                    // new startAsr replace the field, and the loop ends once the current read
                    // returns.
                    while (pump == this) {
                        int n = in.read(buf, 0, buf.length);
                        // Ends at end of stream, or at an empty read after stopAsr when available
                        // reports no buffered bytes. An empty read before stopAsr just loops to
                        // read again.
                        if (n < 0 || (n == 0 && pumpStopping && in.available() == 0)) {
                            break;
                        }
                        if (n > 0) {
                            recognizer.writeAudio(buf, 0, n);
                        }
                    }
                } catch (Exception e) {
                    // A reflection or read failure ends the loop, and the code below still stops
                    // the session if this thread is still the current pump.
                    e.printStackTrace();
                }
                // 流读完（停止后读空）才结束识别
                if (pump == this) {
                    // A pump that was replaced by cancel or by a new session exits here without
                    // touching the recognizer.
                    pump = null;
                    recognizer.stopListening();
                }
            }
        };
        pump.start();
    }

    @Override
    public void cancelAsr() {
        Debug.i(tag, "取消识别");
        // Nulling pump ends the pump loop without stopListening, since cancel ends the session.
        // The callback is then told directly, not through the listener.
        pump = null;
        if (mRecognizer != null) {
            mRecognizer.cancel();
        }
        if (callback != null) {
            callback.onCancelOfAsr();
        }
    }

    @Override
    public void stopAsr() {
        Debug.e(tag, "停止录音");
        // With a pump running, stopping is deferred: the pump drains what the stream still holds,
        // then calls stopListening itself. Otherwise the recognizer stops at once and delivers its
        // final result through the listener.
        if (pump != null) {
            pumpStopping = true;
        } else if (mRecognizer != null) {
            mRecognizer.stopListening();
        }
    }

    @Override
    public void release() {
        // The pump is told to exit first. The recognizer is then cancelled, destroyed and nulled,
        // so startAsr and writeAudioData do nothing until init runs again.
        pump = null;
        if (mRecognizer != null) {
            mRecognizer.cancel();
            mRecognizer.destroy();
            mRecognizer = null;
        }
    }

    @Override
    public void setAsrCallback(AsrCallback callback) {
        this.callback = callback;
    }

    @Override
    public void writeAudioData(byte[] data) {
        if (mRecognizer != null) {
            // Feeds caller-supplied audio, as used by sessions started with "stream", whose audio
            // source expects written data.
            mRecognizer.writeAudio(data, 0, data.length);
        }
    }

    @Override
    public void setParams(Config config) {
        // Takes effect at the next startAsr, because parameters are applied to the recognizer only
        // when a session starts.
        this.config = config;
    }

    @Override
    public Config getParams() {
        return config;
    }

    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            if (callback != null) {
                callback.onVolumeChanged(volume, data);
            }
        }

        @Override
        public void onBeginOfSpeech() {
            if (callback != null) {
                callback.onBeginOfAsr();
            }
        }

        @Override
        public void onEndOfSpeech() {
            Debug.i(tag, "onEndOfSpeech");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Every chunk is appended, so the text delivered on the last chunk is the
            // concatenation of the whole session's results.
            resultText.append(results.getResultString());
            // 只回调最终结果，之后识别结束
            if (isLast && callback != null) {
                callback.onResult(resultText.toString());
                callback.onEndOfAsr();
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Errors are passed on without an onEndOfAsr call, so onError is the last event of a
            // failed session.
            Debug.e(tag, "asr error:" + error.getErrorCode() + " " + error.getErrorDescription());
            if (callback != null) {
                callback.onError(error.getErrorCode(), error.getErrorDescription());
            }
        }
    };
}
