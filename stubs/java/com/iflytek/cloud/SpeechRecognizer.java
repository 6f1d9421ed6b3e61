// Stand-in for the iFly speech SDK's recognizer (com.iflytek.cloud.SpeechRecognizer). A session reads
// its audio (AUDIO_SOURCE "-1": what writeAudio gets, until stopListening; "-2": the ASR_SOURCE_PATH
// file; else the microphone) to its end, then gives the last utterance of standin.SpeechWorld as the
// one, last, plain-text result, or error 10118 when there was no audio or no utterance. Callbacks
// come from the session's own thread.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.SpeechWorld;

public class SpeechRecognizer {
    private static final int SAMPLE_RATE = 16000;
    private static final long MAX_MIC_MS = 60 * 1000;
    private static final int RUN = 0, STOP = 1, CANCEL = 2;

    private static SpeechRecognizer instance;

    private final Map<String, String> params = new HashMap<>();
    private volatile Session session;

    private SpeechRecognizer() {
    }

    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (instance == null) {
            instance = new SpeechRecognizer();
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

    public synchronized int startListening(RecognizerListener listener) {
        cancel();
        // Of the copied parameters, a session reads only AUDIO_SOURCE and ASR_SOURCE_PATH.
        // RESULT_TYPE is ignored, while the iFly recognizer returns JSON text unless result_type
        // is set to plain.
        session = new Session(new HashMap<>(params), listener);
        session.start();
        return 0;
    }

    public int writeAudio(byte[] data, int offset, int length) {
        Session s = session;
        if (s == null || s.state != RUN || !"-1".equals(s.params.get(SpeechConstant.AUDIO_SOURCE))) {
            return 20017; //不在写音频状态
        }
        byte[] chunk = new byte[length];
        System.arraycopy(data, offset, chunk, 0, length);
        s.written.add(chunk);
        return 0;
    }

    public synchronized void stopListening() {
        if (session != null && session.state == RUN) {
            session.state = STOP;
        }
    }

    public synchronized void cancel() {
        if (session != null) {
            session.state = CANCEL;
            session = null;
        }
    }

    public synchronized boolean destroy() {
        cancel();
        instance = null;
        return true;
    }

    private class Session extends Thread {
        final Map<String, String> params;
        final RecognizerListener listener;
        final LinkedBlockingQueue<byte[]> written = new LinkedBlockingQueue<>();
        volatile int state = RUN;

        Session(Map<String, String> params, RecognizerListener listener) {
            super("ifly-asr");
            this.params = params;
            this.listener = listener;
        }

        @Override
        public void run() {
            String source = params.get(SpeechConstant.AUDIO_SOURCE);
            InputStream in = null;
            AudioRecord recorder = null;
            long audioBytes = 0;
            listener.onBeginOfSpeech();
            try {
                if ("-2".equals(source)) {
                    in = new FileInputStream(params.get(SpeechConstant.ASR_SOURCE_PATH));
                } else if (!"-1".equals(source)) {
                    recorder = openMic();
                }
                byte[] buf = new byte[1280];
                long begin = System.currentTimeMillis();
                while (state != CANCEL) {
                    byte[] chunk;
                    if ("-1".equals(source)) {
                        chunk = written.poll(50, TimeUnit.MILLISECONDS);
                        if (chunk == null) {
                            if (state == STOP) {
                                break;
                            }
                            continue;
                        }
                    } else {
                        int n;
                        if (in != null) {
                            n = in.read(buf);
                        } else if (recorder != null && state == RUN && System.currentTimeMillis() - begin < MAX_MIC_MS) {
                            n = recorder.read(buf, 0, buf.length);
                        } else {
                            n = -1;
                        }
                        if (n < 0) {
                            break;
                        }
                        chunk = new byte[n];
                        System.arraycopy(buf, 0, chunk, 0, n);
                    }
                    if (chunk.length > 0) {
                        audioBytes += chunk.length;
                        listener.onVolumeChanged(decibel(chunk) / 3, chunk);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace(); //读不到的输入按没有声音处理
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
                if (recorder != null) {
                    recorder.stop();
                    recorder.release();
                }
            }
            if (state == CANCEL) {
                return;
            }
            listener.onEndOfSpeech();
            String text = SpeechWorld.getLastUtterance();
            // The audio is only counted, never transcribed, so any non-empty audio, even pure
            // silence, yields SpeechWorld's utterance. The iFly engine recognizes what was
            // actually said.
            if (audioBytes == 0 || text == null || text.trim().isEmpty()) {
                listener.onError(new SpeechError(10118, "您好像没有说话哦"));
            } else {
                listener.onResult(new RecognizerResult(text), true);
            }
            synchronized (SpeechRecognizer.this) {
                if (session == this) {
                    session = null;
                }
            }
        }
    }

    private static AudioRecord openMic() {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 3200));
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            return null;
        }
        recorder.startRecording();
        return recorder;
    }

    /**
     * 16bit little-endian PCM 的音量（分贝，0~90）
     */
    private static int decibel(byte[] pcm) {
        double sum = 0;
        int count = pcm.length / 2;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            short sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += sample * (double) sample;
        }
        double rms = count == 0 ? 0 : Math.sqrt(sum / count);
        return rms < 1 ? 0 : (int) Math.min(90, 20 * Math.log10(rms));
    }
}
