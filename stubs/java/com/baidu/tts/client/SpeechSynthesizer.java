// Stand-in for the Baidu TTS SDK's synthesizer (com.baidu.tts.client.SpeechSynthesizer). Utterances
// are queued on one worker thread; each is synthesized into PCM (16kHz 16bit mono, 50ms of tone per
// character) after a short online round trip and handed to the listener, then, for speak, "played" in
// real time with progress reports.
// Every text spoken or synthesized is logged to standin.SpeechWorld.
package com.baidu.tts.client;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import standin.SpeechWorld;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spk";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";

    private static final int SAMPLES_PER_CHAR = 800; // 50ms at 16kHz
    private static final int MAX_TEXT = 1024;
    private static final long REQUEST_MS = 50; //在线合成请求的往返

    private static SpeechSynthesizer instance;

    private final Map<String, String> params = new HashMap<>();
    private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();
    private SpeechSynthesizerListener listener;
    private Thread worker;
    private volatile boolean paused;
    private volatile int generation; //stop() drops every utterance queued or running before it

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public int setAppId(String appId) {
        params.put("appid", appId);
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        params.put("key", apiKey);
        params.put("secret", secretKey);
        return 0;
    }

    /**
     * The context is ignored here, while the real SDK needs it before initTts.
     */
    public void setContext(Context context) {
    }

    public void auth(TtsMode mode) {
    }

    /**
     * auth does nothing and initTts always returns 0 in this stub. The real SDK checks the app id
     * and keys and reports a failure.
     */
    public synchronized int initTts(TtsMode mode) {
        if (worker == null) {
            worker = new Thread("baidu-tts") {
                @Override
                public void run() {
                    loop();
                }
            };
            worker.start();
        }
        return 0;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    /**
     * Stand-in only: the value a try or test reads back (e.g. the speaker PARAM_SPEAKER).
     */
    public String getParam(String key) {
        return params.get(key);
    }

    public int speak(String text, String utteranceId) {
        return enqueue(text, utteranceId, true);
    }

    public int synthesize(String text, String utteranceId) {
        return enqueue(text, utteranceId, false);
    }

    public int pause() {
        paused = true;
        return 0;
    }

    public int resume() {
        synchronized (this) {
            paused = false;
            notifyAll();
        }
        return 0;
    }

    public int stop() {
        synchronized (this) {
            generation++;
            queue.clear();
            paused = false;
            notifyAll();
        }
        return 0;
    }

    public synchronized int release() {
        stop();
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        return 0;
    }

    private int enqueue(String text, String utteranceId, boolean play) {
        if (worker == null) {
            return -400; //TTS未初始化
        }
        queue.add(new Object[]{text, utteranceId, play, generation});
        return 0;
    }

    private void loop() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                Object[] item = queue.take();
                String text = (String) item[0];
                String id = (String) item[1];
                if ((Integer) item[3] != generation || listener == null) {
                    continue;
                }
                if (text == null || text.trim().isEmpty()) {
                    listener.onError(id, new SpeechError(-300, "合成文本为空"));
                } else if (text.length() > MAX_TEXT) {
                    // This stub limits the text to 1024 Java characters. The real SDK limits it to
                    // 1024 GBK bytes, about 512 Chinese characters, so longer Chinese text passes
                    // here that the real SDK rejects.
                    listener.onError(id, new SpeechError(-301, "合成文本长度过长"));
                } else {
                    process(text, id, (Boolean) item[2], (Integer) item[3]);
                }
            }
        } catch (InterruptedException e) {
            // released
        }
    }

    private void process(String text, String id, boolean play, int gen) throws InterruptedException {
        Thread.sleep(REQUEST_MS);
        if (gen != generation) {
            return;
        }
        SpeechWorld.logSpoken(text);
        listener.onSynthesizeStart(id);
        for (int i = 0; i < text.length(); i++) {
            if (gen != generation) {
                return;
            }
            listener.onSynthesizeDataArrived(id, tone(text.charAt(i)), i + 1);
        }
        listener.onSynthesizeFinish(id);
        if (!play) {
            return;
        }
        listener.onSpeechStart(id);
        long charMs = SAMPLES_PER_CHAR * 1000L / 16000;
        for (int i = 0; i < text.length(); i++) {
            synchronized (this) {
                while (paused && gen == generation) {
                    wait();
                }
            }
            if (gen != generation) {
                return;
            }
            Thread.sleep(charMs);
            listener.onSpeechProgressChanged(id, i + 1);
        }
        listener.onSpeechFinish(id);
    }

    /**
     * 一个字符的PCM：音高随字符变化的正弦音
     */
    private static byte[] tone(char c) {
        byte[] pcm = new byte[SAMPLES_PER_CHAR * 2];
        double freq = 200 + c % 200;
        for (int i = 0; i < SAMPLES_PER_CHAR; i++) {
            short s = (short) (6000 * Math.sin(2 * Math.PI * freq * i / 16000));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }
}
