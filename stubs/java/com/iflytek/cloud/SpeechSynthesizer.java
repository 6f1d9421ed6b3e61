// Stand-in for the iFly speech SDK's synthesizer (com.iflytek.cloud.SpeechSynthesizer). A text is
// synthesized into PCM (16kHz 16bit mono, 50ms of tone per character): startSpeaking "plays" it in
// real time with progress reports, synthesizeToUri writes it to the file. A new call stops the one
// running. Every text is logged to standin.SpeechWorld. Callbacks come from a worker thread.
package com.iflytek.cloud;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import standin.SpeechWorld;

public class SpeechSynthesizer {
    private static final int SAMPLES_PER_CHAR = 800; // 50ms at 16kHz

    private static SpeechSynthesizer instance;

    private final Map<String, String> params = new HashMap<>();
    private volatile boolean paused;
    private volatile int generation;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        if (listener != null) {
            listener.onInit(0);
        }
        return instance;
    }

    public synchronized boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public synchronized String getParameter(String key) {
        return params.get(key);
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        return start(text, null, listener);
    }

    public int synthesizeToUri(String text, String uri, SynthesizerListener listener) {
        return start(text, uri, listener);
    }

    public void pauseSpeaking() {
        paused = true;
    }

    public synchronized void resumeSpeaking() {
        paused = false;
        notifyAll();
    }

    public synchronized void stopSpeaking() {
        generation++;
        paused = false;
        notifyAll();
    }

    public synchronized boolean destroy() {
        stopSpeaking();
        instance = null;
        return true;
    }

    private int start(final String text, final String uri, final SynthesizerListener listener) {
        final int gen;
        synchronized (this) {
            stopSpeaking();
            gen = generation;
        }
        new Thread("ifly-tts") {
            @Override
            public void run() {
                try {
                    work(text, uri, listener, gen);
                } catch (InterruptedException ignored) {
                }
            }
        }.start();
        return 0;
    }

    private void work(String text, String uri, SynthesizerListener listener, int gen) throws InterruptedException {
        if (text == null || text.trim().isEmpty()) {
            listener.onCompleted(new SpeechError(20012, "合成文本为空"));
            return;
        }
        SpeechWorld.logSpoken(text);
        int len = text.length();
        if (uri != null) {
            try (FileOutputStream fos = new FileOutputStream(uri)) {
                for (int i = 0; i < len && gen == generation; i++) {
                    fos.write(tone(text.charAt(i)));
                    listener.onBufferProgress((i + 1) * 100 / len, 0, i + 1, null);
                }
            } catch (IOException e) {
                listener.onCompleted(new SpeechError(10114, "写文件失败"));
                return;
            }
            if (gen == generation) {
                listener.onCompleted(null);
            }
            return;
        }
        // The whole text is reported as buffered before speaking begins. The iFly engine raises
        // onBufferProgress step by step as synthesized audio arrives.
        listener.onBufferProgress(100, 0, len, null);
        listener.onSpeakBegin();
        for (int i = 0; i < len; i++) {
            synchronized (this) {
                if (paused && gen == generation) {
                    listener.onSpeakPaused();
                    while (paused && gen == generation) {
                        wait();
                    }
                    if (gen == generation) {
                        listener.onSpeakResumed();
                    }
                }
            }
            if (gen != generation) {
                return;
            }
            // Every character takes a fixed 50 ms, and VOICE_NAME, SPEED and VOLUME are stored but
            // never read. The iFly engine changes voice, rate and loudness by them.
            Thread.sleep(SAMPLES_PER_CHAR * 1000L / 16000);
            listener.onSpeakProgress((i + 1) * 100 / len, 0, i + 1);
        }
        if (gen == generation) {
            listener.onCompleted(null);
        }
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
