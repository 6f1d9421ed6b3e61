package com.jieli.jlspeex;

import android.os.Handler;
import android.os.Looper;

import com.jieli.jlspeex.interfaces.OnSpeexListener;
import com.jieli.jlspeex.utils.SpeexState;

import org.xiph.speex.SpeexDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Jieli's Speex library, decoding with javasound-speex. Input: the speaker's voice,
 * Speex wideband frames (16 kHz mono, quality 4, so 32 bytes per 20 ms frame) one after another,
 * as the standin.SimulatedSpeaker records them. Output: PCM 16 kHz, 16-bit, mono, little-endian
 * (640 bytes per frame).
 * decodeFile decodes a whole file on a later main-looper turn and reports onDecodeFileStateChange
 * (state 1 started, then state 2 with result 1 and content = out path, or result 0). The stream
 * decodes each chunk added between decodeVoiceStream(1) and decodeVoiceStream(0) at once and hands
 * its PCM to onStream; a partial frame waits for the next chunk.
 */
public class SpeexManager {
    private static final int MODE_WIDEBAND = 1;
    private static final int SAMPLE_RATE = 16000;
    /**
     * Frames are cut at a fixed 32 bytes, the size of one 20 ms Speex wideband frame at quality 4
     * (12.8 kbit/s). Speex frames at other qualities have other sizes, so this stub splits input
     * encoded at any other quality at the wrong places.
     */
    private static final int FRAME_BYTES = 32;

    private final List<OnSpeexListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SpeexDecoder streamDecoder;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public void registerOnSpeexListener(OnSpeexListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void decodeFile(final String inPath, final String outPath) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyFileState(new SpeexState(SpeexState.STATE_START, SpeexState.RESULT_SUCCESS, inPath));
                SpeexState end;
                try {
                    byte[] speex = Files.readAllBytes(new File(inPath).toPath());
                    if (speex.length < FRAME_BYTES) throw new IOException("no speex frame in " + inPath);
                    ByteArrayOutputStream pcm = new ByteArrayOutputStream();
                    decodeFrames(newDecoder(), speex, speex.length - speex.length % FRAME_BYTES, pcm);
                    FileOutputStream out = new FileOutputStream(outPath);
                    try {
                        pcm.writeTo(out);
                    } finally {
                        out.close();
                    }
                    end = new SpeexState(SpeexState.STATE_END, SpeexState.RESULT_SUCCESS, outPath);
                } catch (IOException e) {
                    end = new SpeexState(SpeexState.STATE_END, SpeexState.RESULT_FAILED, String.valueOf(e.getMessage()));
                }
                notifyFileState(end);
            }
        });
    }

    /**
     * 1 starts a stream, 0 stops it (a stream not running ignores 0).
     */
    public void decodeVoiceStream(int action) {
        if (action == 1) {
            streamDecoder = newDecoder();
            pending.reset();
            notifyStreamState(new SpeexState(SpeexState.STATE_START, SpeexState.RESULT_SUCCESS, null));
        } else if (streamDecoder != null) {
            streamDecoder = null;
            pending.reset();
            notifyStreamState(new SpeexState(SpeexState.STATE_END, SpeexState.RESULT_SUCCESS, null));
        }
    }

    public void addVoiceStream(byte[] data) {
        if (streamDecoder == null || data == null) return;
        pending.write(data, 0, data.length);
        byte[] speex = pending.toByteArray();
        int whole = speex.length - speex.length % FRAME_BYTES;
        pending.reset();
        pending.write(speex, whole, speex.length - whole);
        if (whole == 0) return;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        try {
            decodeFrames(streamDecoder, speex, whole, pcm);
        } catch (StreamCorruptedException e) {
            streamDecoder = null;
            pending.reset();
            notifyStreamState(new SpeexState(SpeexState.STATE_END, SpeexState.RESULT_FAILED, e.getMessage()));
            return;
        }
        byte[] out = pcm.toByteArray();
        for (OnSpeexListener listener : new ArrayList<>(listeners)) {
            listener.onStream(out.length, out);
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        streamDecoder = null;
        pending.reset();
        listeners.clear();
    }

    private static SpeexDecoder newDecoder() {
        SpeexDecoder decoder = new SpeexDecoder();
        decoder.init(MODE_WIDEBAND, SAMPLE_RATE, 1, false);
        return decoder;
    }

    private static void decodeFrames(SpeexDecoder decoder, byte[] speex, int length, ByteArrayOutputStream pcm)
            throws StreamCorruptedException {
        byte[] frame = new byte[4096];
        for (int i = 0; i + FRAME_BYTES <= length; i += FRAME_BYTES) {
            decoder.processData(speex, i, FRAME_BYTES);
            int n = decoder.getProcessedData(frame, 0);
            pcm.write(frame, 0, n);
        }
    }

    private void notifyFileState(SpeexState state) {
        for (OnSpeexListener listener : new ArrayList<>(listeners)) {
            listener.onDecodeFileStateChange(state);
        }
    }

    private void notifyStreamState(SpeexState state) {
        for (OnSpeexListener listener : new ArrayList<>(listeners)) {
            listener.onDecodeStreamStateChange(state);
        }
    }
}
