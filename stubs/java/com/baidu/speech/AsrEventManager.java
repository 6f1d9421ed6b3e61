// Stand-in for the recognizer behind the Baidu speech SDK's "asr" event manager. It reads the audio it
// is given (the "infile" file path, a "#package.Class.method()" stream, or else the microphone) to its
// end, then reports the last utterance of standin.SpeechWorld as the final result, or the no-speech
// error when there was no audio or no utterance. Events come from the session's own thread.
package com.baidu.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.SpeechWorld;

class AsrEventManager implements EventManager {
    private static final int SAMPLE_RATE = 16000;
    private static final long MAX_MIC_MS = 60 * 1000; //短语音最长60s
    private static final int RUN = 0, STOP = 1, CANCEL = 2, DROP = 3;

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Session session;

    @Override
    public void registerListener(EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized void send(String name, String params, byte[] data, int offset, int length) {
        Session current = session;
        switch (name) {
            case "asr.start":
                if (current != null) {
                    current.state = DROP;
                }
                JSONObject json;
                try {
                    json = new JSONObject(params == null || params.isEmpty() ? "{}" : params);
                } catch (JSONException e) {
                    json = new JSONObject();
                }
                session = new Session(json);
                session.start();
                break;
            case "asr.stop":
                if (current != null && current.state == RUN) {
                    current.state = STOP;
                }
                break;
            case "asr.cancel":
                if (current != null) {
                    current.state = CANCEL;
                    session = null;
                }
                break;
        }
    }

    private void fire(String name, String params, byte[] data) {
        for (EventListener listener : listeners) {
            listener.onEvent(name, params, data, 0, data == null ? 0 : data.length);
        }
    }

    private class Session extends Thread {
        private final JSONObject params;
        volatile int state = RUN;

        Session(JSONObject params) {
            super("baidu-asr");
            this.params = params;
        }

        @Override
        public void run() {
            fire("asr.ready", "{}", null);
            String infile = params.optString("infile", "");
            boolean acceptVolume = params.optBoolean("accept-audio-volume", true);
            boolean acceptData = params.optBoolean("accept-audio-data", false);
            InputStream in = null;
            AudioRecord recorder = null;
            long audioBytes = 0;
            try {
                if (infile.startsWith("#")) {
                    in = openStream(infile);
                } else if (!infile.isEmpty()) {
                    in = new FileInputStream(infile);
                } else {
                    recorder = openMic();
                }
                byte[] buf = new byte[1280]; // 40ms
                long begin = System.currentTimeMillis();
                while (state == RUN || state == STOP) {
                    int n;
                    if (in != null) {
                        n = in.read(buf, 0, buf.length);
                    } else if (recorder != null && state == RUN && System.currentTimeMillis() - begin < MAX_MIC_MS) {
                        n = recorder.read(buf, 0, buf.length);
                    } else {
                        n = -1;
                    }
                    if (n < 0 || (n == 0 && state == STOP && (in == null || in.available() == 0))) {
                        break;
                    }
                    if (n == 0) {
                        continue; //语音流暂时没有数据
                    }
                    if (audioBytes == 0) {
                        // Unlike the real SDK, asr.begin fires on the first chunk of audio, silent
                        // or not. The real SDK sends asr.begin only when its voice detection hears
                        // speech start.
                        fire("asr.begin", "{}", null);
                    }
                    audioBytes += n;
                    if (acceptVolume) {
                        int db = decibel(buf, n);
                        fire("asr.volume", "{\"volume-percent\":" + Math.min(100, db * 100 / 90) + ",\"volume\":" + db + "}", null);
                    }
                    if (acceptData) {
                        byte[] chunk = new byte[n];
                        System.arraycopy(buf, 0, chunk, 0, n);
                        fire("asr.audio", "{}", chunk);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace(); //读不到的输入按没有声音处理
            } finally {
                if (in != null && !infile.startsWith("#")) {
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
            if (state == DROP) {
                return;
            }
            if (state == CANCEL) {
                fire("asr.cancel", "{}", null);
                fire("asr.exit", "{}", null);
                return;
            }
            if (audioBytes > 0) {
                // Here asr.end comes only after input runs out, asr.stop arrives or 60 s pass. The
                // real SDK sends asr.end when it detects that the speaker has stopped.
                fire("asr.end", "{}", null);
            }
            String text = SpeechWorld.getLastUtterance();
            try {
                if (audioBytes == 0 || text == null || text.trim().isEmpty()) {
                    fire("asr.finish", new JSONObject().put("error", 7).put("sub_error", 7001)
                            .put("desc", "没有匹配的识别结果").toString(), null);
                } else {
                    // The stub sends only this one final_result. The real SDK also sends
                    // asr.partial events with result_type partial_result while speech is still
                    // going on.
                    fire("asr.partial", new JSONObject().put("results_recognition", new JSONArray().put(text))
                            .put("result_type", "final_result").put("best_result", text).put("error", 0).toString(), null);
                    fire("asr.finish", new JSONObject().put("error", 0).put("desc", "Speech Recognize success.").toString(), null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fire("asr.exit", "{}", null);
            synchronized (AsrEventManager.this) {
                if (session == this) {
                    session = null;
                }
            }
        }
    }

    /**
     * "#package.Class.method()": the static method gives the input stream
     */
    private static InputStream openStream(String infile) throws Exception {
        String name = infile.substring(1).replace("()", "");
        int dot = name.lastIndexOf('.');
        Class<?> cls = Class.forName(name.substring(0, dot));
        return (InputStream) cls.getMethod(name.substring(dot + 1)).invoke(null);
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
    private static int decibel(byte[] pcm, int len) {
        double sum = 0;
        int count = len / 2;
        for (int i = 0; i + 1 < len; i += 2) {
            short sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += sample * (double) sample;
        }
        double rms = count == 0 ? 0 : Math.sqrt(sum / count);
        return rms < 1 ? 0 : (int) Math.min(90, 20 * Math.log10(rms));
    }
}
