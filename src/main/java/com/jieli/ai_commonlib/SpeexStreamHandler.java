/*
 * Feeds encoded bytes to the speex library's stream decoder and passes each output chunk to a
 * listener. startDecodeVoice resets any earlier run, opens a PCM file if saving is on, and starts
 * the decoder. decodeVoiceStream forwards input only while a run is active, and stopDecodeVoice
 * closes the file and stops the decoder. Output arrives on the library callback onStream, which
 * copies it for the listener and, when saving is on, appends it to the file.
 */
package com.jieli.ai_commonlib;

import android.util.Log;

import com.jieli.component.utils.FileUtil;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlspeex.SpeexManager;
import com.jieli.jlspeex.interfaces.OnSpeexListener;
import com.jieli.jlspeex.utils.SpeexState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SpeexStreamHandler {
    private String tag = "SpeexStreamHandler";
    private SpeexManager mSpeexManager;
    /**
     * Set by start and cleared by stop; input passed to decodeVoiceStream while it is false is
     * ignored.
     */
    private boolean running = false;

    SpeexStreamHandler() {
        mSpeexManager = new SpeexManager();
        mSpeexManager.registerOnSpeexListener(mOnSpeexListener);
    }

    /**
     * Read when a run starts, which is when the output file is opened, and again for each output
     * chunk.
     */
    private boolean saveOut = false;

    public void setSaveOut(boolean saveOut) {
        this.saveOut = saveOut;
    }

    public void decodeVoiceStream(byte[] data) {
        if (running) {
            mSpeexManager.addVoiceStream(data);
        }
    }

    public void startDecodeVoice() {
        // Stopping first closes any file from an earlier run and stops the decoder, so start can
        // be called repeatedly.
        stopDecodeVoice();
        startSaveOut();
        // Start passes 1 and stop passes 0 to the same library call.
        mSpeexManager.decodeVoiceStream(1);
        running = true;
    }

    private OutputStream os;

    private void stopSaveOut() {
        // Closed even when saving was switched off while the file was open.
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void startSaveOut() {
        if (saveOut) {
            // The file is deleted and recreated on every start, so each run keeps only its own
            // output.
            String path = FileUtil.splicingFilePath(CommonUtil.getContext().getPackageName(), "audio", null, null) + "/stream_data.pcm";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            try {
                file.createNewFile();
                os = new FileOutputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopDecodeVoice() {
        stopSaveOut();
        mSpeexManager.decodeVoiceStream(0);
        running = false;
    }

    private OnSpeexListener mOnSpeexListener = new OnSpeexListener() {
        @Override
        public void onEncodeFileStateChange(SpeexState speexState) {
            Log.i(tag, "----------------------onEncodeFileStateChange---------------" + speexState.toString());
        }

        @Override
        public void onDecodeFileStateChange(SpeexState speexState) {
            Log.i(tag, "----------------------onDecodeFileStateChange---------------" + speexState.toString());
        }

        @Override
        public void onDecodeStreamStateChange(SpeexState speexState) {
            Log.i(tag, "----------------------onDecodeStreamStateChange---------------" + speexState.toString());
        }

        @Override
        public void onStream(int len, byte[] data) {
            if (null != onSeexStreamHandlerListener) {
                // Only the first len bytes are valid. Copying them gives the listener an array of
                // exactly that length, e.g. len 320 yields a 320-byte array whatever the buffer's
                // size.
                byte[] temp = new byte[len];
                System.arraycopy(data, 0, temp, 0, len);
                onSeexStreamHandlerListener.onStream(temp);
                try {
                    // The file gets the same len bytes, written straight from the callback's
                    // buffer.
                    if (saveOut && null != os) {
                        os.write(data, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private OnSeexStreamHandlerListener onSeexStreamHandlerListener;

    public void setOnSeexStreamHandlerListener(OnSeexStreamHandlerListener onSeexStreamHandlerListener) {
        this.onSeexStreamHandlerListener = onSeexStreamHandlerListener;
    }

    public interface OnSeexStreamHandlerListener {

        void onStream(byte[] data);

        void onAsrError();
    }
}
