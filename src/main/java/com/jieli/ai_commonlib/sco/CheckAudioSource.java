/*
 * A one-shot thread that checks whether the configured recording source delivers real audio. It
 * reports the source to use through onSuccess, or an error code through onError. The constructor
 * builds the AudioRecord from a default AudioConfig. run starts recording, and readAndCheckData
 * keeps the configured source once any non-zero byte arrives, or picks an alternative if the last
 * data read was all zeros. The recorder is stopped and released before the result is delivered.
 */
package com.jieli.ai_commonlib.sco;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.jieli.component.Logcat;
import com.jieli.component.audio.AudioConfig;
import com.jieli.jlAI.interfaces.IDataListener;
import com.jieli.jlspeex.utils.BufChangeHex;

public class CheckAudioSource extends Thread {
    /**
     * Null once stopRecord has run, and also when construction could not build a recorder.
     */
    private AudioRecord audioRecord;
    private IDataListener<Integer> mIntegerIDataListener;
    private boolean isRecord = false;
    private int bufferSizeInBytes = 0;
    private int frameSize = 0;
    private AudioConfig config;

    /**
     * The listener is stored before the recorder is built, so a creation error (5207) can reach
     * it, on the constructing thread rather than this one.
     */
    public CheckAudioSource(IDataListener<Integer> listener) {
        this.mIntegerIDataListener = listener;
        createRecordManager();
    }

    @Override
    public void run() {
        Logcat.e("sen:", "brand=" + Build.BRAND + "\tservsion=" + Build.VERSION.SDK_INT);

        // This brand and SDK combination gets voice communication at once, without the silence check.
        if (Build.BRAND.equals("HONOR") && Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            mIntegerIDataListener.onSuccess(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            return;
        }
        // Covers both a recorder that was never built and one that failed to initialize. No
        // recording is attempted in either case.
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            if (mIntegerIDataListener != null)
                mIntegerIDataListener.onError(5208, "录音机未初始化");
            return;
        }
        // If startRecording or the read loop throws, the catch releases the recorder and reports
        // 5256.
        try {
            audioRecord.startRecording();
            isRecord = true;
            readAndCheckData();
        } catch (Exception e) {
            isRecord = false;
            e.printStackTrace();
            stopRecord();
            if (mIntegerIDataListener != null)
                mIntegerIDataListener.onError(5256, "录音机被占用");
        }
    }

    private void createRecordManager() {
        if (config == null) config = new AudioConfig();
        // Any other encoding counts as 8-bit and any other channel config as stereo.
        int bitsPerSample = config.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT ? 16 : 8;
        int channelCount = config.getChannelConfig() == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
        try {
            bufferSizeInBytes = AudioRecord.getMinBufferSize(config.getAudioSampleRate(), config.getChannelConfig(), config.getAudioFormat());
            // On ERROR_BAD_VALUE audioRecord stays null and run reports 5208.
            if (bufferSizeInBytes != AudioRecord.ERROR_BAD_VALUE) {
                // The recorder's internal buffer is eight times the reported minimum.
                audioRecord = new AudioRecord(config.getAudioInputWay(), config.getAudioSampleRate(), config.getChannelConfig(), config.getAudioFormat(), (bufferSizeInBytes * 8));
                // The divisor is twice the bytes per sample frame. For example, 16-bit mono with a
                // minimum of 1280 bytes gives 1280 / (16*2*1/8) = 320 bytes per read.
                frameSize = bufferSizeInBytes / (bitsPerSample * 2 * channelCount / 8);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (mIntegerIDataListener != null)
                mIntegerIDataListener.onError(5207, "录音权限未获取");
        }
    }

    private void readAndCheckData() {
        byte[] buffer = new byte[frameSize];
        int frameCount = 0;
        // audioSource starts as the configured source and changes only in the silent case.
        int audioInputWay = config.getAudioInputWay();
        int audioSource = audioInputWay;
        boolean isAllZero = false;
        // ERROR_INVALID_OPERATION reads are not counted toward the 30. The first non-zero byte
        // sets frameCount to 30, so the next pass exits and keeps the configured source.
        while (isRecord) {
            int bufferReadResult = audioRecord.read(buffer, 0, buffer.length);
            if (AudioRecord.ERROR_INVALID_OPERATION == bufferReadResult) {
                continue;
            }
            Logcat.i("zzc", "readSize = " + bufferReadResult);
            // Any configured source other than MIC falls back to MIC after 30 silent frames. If no
            // read was ever positive, isAllZero stays false and the source is kept.
            if (frameCount >= 30) {
                //已经读取了30帧
                if (isAllZero) {
                    // silent input: switch to the other input source
                    audioSource = audioInputWay == MediaRecorder.AudioSource.MIC ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.MIC;
                }
                break;
            } else {
                // Zero-length reads and error codes other than ERROR_INVALID_OPERATION still count
                // toward the 30, but they leave isAllZero unchanged.
                if (bufferReadResult > 0) {
                    // Only the bytes actually read are copied, so the hex log and the zero scan
                    // ignore stale data at the end of buffer.
                    byte[] tempBuffer = new byte[bufferReadResult];
                    System.arraycopy(buffer, 0, tempBuffer, 0, bufferReadResult);
                    Logcat.i("zzc", "audio buf head : " + BufChangeHex.encodeHexStr(tempBuffer));
                    isAllZero = true;
                    for (int position = 0; position < tempBuffer.length; position++) {
                        if ((tempBuffer[position] & 0xff) != 0) {
                            isAllZero = false;
                            frameCount = 30;
                            break;
                        }
                    }
                }
                // With constant silence, frameCount reaches 30 after 30 counted reads. A 31st read
                // then exits without being inspected. After a non-zero frame, frameCount becomes
                // 31 and exactly one more read happens.
                frameCount++;
            }
        }
        // The recorder is released before onSuccess, so the input is free when the listener acts
        // on the chosen source.
        stopRecord();
        if (mIntegerIDataListener != null)
            mIntegerIDataListener.onSuccess(audioSource);
    }

    /**
     * Synchronized and repeatable: a second call finds audioRecord null and does nothing. Clearing
     * isRecord ends the read loop on its next check.
     */
    public synchronized void stopRecord() {
        if (audioRecord != null) {
            isRecord = false;
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

}
