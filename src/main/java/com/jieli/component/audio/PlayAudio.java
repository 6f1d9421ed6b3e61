/*
 * Plays one in-memory PCM buffer on its own thread. run builds a streaming AudioTrack sized to the
 * minimum buffer, writes the data in chunks, then stops and releases the track. Progress and
 * errors go to the optional listener from that thread. Failures while building the track and
 * failures during playback are reported under separate codes.
 */
package com.jieli.component.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.jieli.component.Logcat;

/**
 * 在独立线程中用AudioTrack播放一段PCM数据（16k、单声道、16位）
 */
public class PlayAudio extends Thread {
    private static final String TAG = "PlayAudio";
    /**
     * Reported through playAudioError when the track cannot be built; ERROR_PLAY_FAILED covers
     * failures after play starts.
     */
    private static final int ERROR_INIT_FAILED = 1;
    private static final int ERROR_PLAY_FAILED = 2;

    private final byte[] data;
    private final PlayAudioListener listener;

    public PlayAudio(byte[] data, PlayAudioListener listener) {
        super("PlayAudio");
        this.data = data;
        this.listener = listener;
    }

    @Override
    public void run() {
        AudioConfig config = new AudioConfig();
        int minSize = AudioTrack.getMinBufferSize(config.getAudioSampleRate(), AudioFormat.CHANNEL_OUT_MONO, config.getAudioFormat());
        AudioTrack audioTrack = null;
        try {
            // getMinBufferSize returns a negative error code for unsupported parameters, and that
            // is turned into an init failure here.
            if (minSize <= 0) {
                throw new IllegalStateException("bad buffer size " + minSize);
            }
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, config.getAudioSampleRate(), AudioFormat.CHANNEL_OUT_MONO,
                    config.getAudioFormat(), minSize, AudioTrack.MODE_STREAM);
            // A track that fails to set up can be constructed without throwing, so its state is
            // checked.
            if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioTrack not initialized");
            }
        } catch (Exception e) {
            Logcat.e(TAG, "init failed : " + e.getMessage());
            if (audioTrack != null) audioTrack.release();
            if (listener != null) listener.playAudioError(ERROR_INIT_FAILED, "播放器初始化失败");
            return;
        }
        try {
            audioTrack.play();
            if (listener != null) listener.playAudioStart();
            int offset = 0;
            while (offset < data.length) {
                // Chunks are at most minSize long. Example: 5000 bytes with minSize 1280 go out as
                // 1280, 1280, 1280 and 1160.
                int len = Math.min(minSize, data.length - offset);
                int ret = audioTrack.write(data, offset, len);
                if (ret < 0) {
                    throw new IllegalStateException("write error " + ret);
                }
                offset += len;
            }
            // Completion is reported after stop, once all bytes have been written.
            audioTrack.stop();
            Logcat.i(TAG, "play complete, size : " + data.length);
            if (listener != null) listener.playAudioComplete();
        } catch (Exception e) {
            Logcat.e(TAG, "play failed : " + e.getMessage());
            if (listener != null) listener.playAudioError(ERROR_PLAY_FAILED, "播放失败");
        } finally {
            // This is reached only after init succeeded, so the track is non-null here and is
            // released exactly once.
            audioTrack.release();
        }
    }
}
