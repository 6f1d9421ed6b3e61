/*
 * Collects audio byte chunks on a background thread, writes them to a file once recording stops,
 * then asks the speex library to decode that file and reports the outcome to a listener. Callers
 * call startFileThread, feed chunks through saveFile, then end with stopSaveFile (write and
 * decode) or cancelSaveFile (discard). The worker thread hands the decode request to a Handler,
 * which starts at most one decode at a time. The library's decode-finished callback then posts
 * either an ASR-start or an error message back to the same Handler. release ends any active
 * session and drops pending messages.
 */
package com.jieli.ai_commonlib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jieli.component.Logcat;
import com.jieli.component.utils.FileUtil;
import com.jieli.jlspeex.SpeexManager;
import com.jieli.jlspeex.interfaces.OnSpeexListener;
import com.jieli.jlspeex.utils.SpeexState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class SpeexHandler {
    private String TAG = "SpeexHandler";
    private static final String PCM_DATA = "jl_ai_data.pcm";
    private static final String SPEEX_DATA = "jl_speex.spx";
    private String outSpeexPath;//speex 数据保存文件
    private String outFilePath; //pcm 数据保存文件
    private final static int DELAY_TIME = 500;

    /**
     * Message codes are 6666 for errors, 6665 to start ASR and 6664 to decode; deriving the last
     * two from the first keeps all three distinct.
     */
    private final static int MSG_HANDLER_ERROR = 6666;
    private final static int MSG_START_ASR = MSG_HANDLER_ERROR - 1;
    private final static int MSG_DECODE_FILE = MSG_HANDLER_ERROR - 2;


    private SaveFile mSaveFile;
    private SpeexManager mSpeexManager;
    private OnSeexHandlerListener mOnSeexHandlerListener;
    private volatile boolean isDecoding;
    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * SpeexHandler, and all three messages are handled there one at a time. Returning false lets
     * the Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (null != msg) {
                switch (msg.what) {
                    case MSG_START_ASR:
                        String path = (String) msg.obj;
                        // The listener is told to start ASR only if the decoded file exists;
                        // otherwise neither listener method is called for this message.
                        if (FileUtil.checkFileExist(path)) {
                            if (null != mOnSeexHandlerListener) {
                                mOnSeexHandlerListener.onAsrStart(path);
                            }
                        }
                        break;
                    case MSG_DECODE_FILE:
                        Bundle bundle = msg.getData();
                        if (null != bundle) {
                            String outPath = bundle.getString("out_file");
                            String inPath = bundle.getString("in_file");
                            // Only one decode runs at a time. A request that arrives while
                            // isDecoding is true is dropped, not queued, and isDecoding is cleared
                            // only by the finished-state callback.
                            // After release there is no manager to decode with.
                            if (!isDecoding && null != mSpeexManager && !TextUtils.isEmpty(inPath) && !TextUtils.isEmpty(outPath)) {
                                Logcat.i("zzc", " decodeFile start --> ");
                                mSpeexManager.decodeFile(inPath, outPath);
                                isDecoding = true;
                            }
                        }
                        break;
                    case MSG_HANDLER_ERROR:
                        if (null != mOnSeexHandlerListener) {
                            mOnSeexHandlerListener.onAsrError();
                        }
                        break;
                }
            }
            return false;
        }
    });
    /**
     * Only file-decoding state is acted on, since this class starts file decodes and never encodes
     * or decodes streams.
     */
    private OnSpeexListener onSpeexListener = new OnSpeexListener() {
        @Override
        public void onEncodeFileStateChange(SpeexState speexState) {

        }

        @Override
        public void onDecodeFileStateChange(SpeexState speexState) {
            // state 2: decoding finished; result 1: success
            if (null != speexState && 2 == speexState.getState()) {
                // Cleared before the result is posted, so a decode requested in response to the
                // ASR-start or error callback is not rejected as still running.
                isDecoding = false;
                if (speexState.getResult() == 1) {
                    // The state's content is treated as the decoded file path; MSG_START_ASR
                    // checks that it exists before notifying the listener.
                    String path = speexState.getContent();
                    Logcat.e(TAG, "path : " + path);
                    if (null != handler) {
                        handler.sendMessage(handler.obtainMessage(MSG_START_ASR,path));
                    }
                } else {
                    Logcat.e("zzc","onDecodeFileStateChange : 解码失败.");
                    if (null != handler) {
                        handler.sendEmptyMessage(MSG_HANDLER_ERROR);
                    }
                }
            }
        }

        @Override
        public void onDecodeStreamStateChange(SpeexState speexState) {

        }

        @Override
        public void onStream(int i, byte[] bytes) {

        }
    };

    /**
     * 保存并解码
     */
    private class SaveFile extends Thread {
        /**
         * The default LinkedBlockingQueue is unbounded, so put does not block; chunks stay in
         * memory until recording stops and run writes them out.
         */
        private LinkedBlockingQueue<byte[]> mQueue;
        private volatile boolean isSaving;
        private volatile boolean isCancel;
        private String outPath;
        private String inPath;
        /**
         * Running total of queued bytes, e.g. three 320-byte chunks give 960. Zero after a stop
         * means nothing was recorded, and run reports an error.
         */
        private long fileSize;

        public SaveFile(String inPath, String outPath) {
            this.inPath = inPath;
            this.outPath = outPath;
        }

        @Override
        public synchronized void start() {
            Logcat.i(TAG, "start save file");
            mQueue = new LinkedBlockingQueue<>();
            // Set before the thread runs, so a stop or cancel that comes before run() is kept.
            isSaving = true;
            isCancel = false;
            fileSize = 0;
            super.start();
        }

        /**
         * Cancel makes run clear the queue and skip writing and decoding, with no error reported.
         */
        public synchronized void cancelSaveFile() {
            isCancel = true;
            Logcat.i(TAG, "cancel save file");
        }

        /**
         * Stop makes run leave its wait loop, write the queued data to inPath and request a decode
         * into outPath.
         */
        public synchronized void stopSave() {
            isSaving = false;
            Logcat.i(TAG, "stop save file");
        }

        /**
         * Called from the producer thread; fileSize grows only when the chunk was actually queued,
         * so an interrupted put is not counted.
         */
        public void saveFile(byte[] data) {
            if (null != data) {
                boolean isSuccess = false;
                try {
                    mQueue.put(data);
                    isSuccess = true;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isSuccess) {
                    fileSize += data.length;
                }
            }
        }

        @Override
        public void run() {
            super.run();
            /*
            等待保存结束
             */
            while (true) {
                // Cancel is checked before the saving flag, so a cancel seen before run leaves the
                // loop wins even if a stop came first.
                if (isCancel) {
                    /*
                    清空队列
                     */
                    clearQueue();
                    break;
                }
                /*
                检查状态
                 */
                if (isSaving) {
                    continue;
                }
                // Removes any earlier decode output at outPath before this session's data is
                // written and decoded.
                if (FileUtil.checkFileExist(outPath)) {
                    FileUtil.deleteFile(new File(outPath));
                }
                break;
            }
            /*
            保存文件
             */
            Logcat.i(TAG, "save file end, file size = " + fileSize);
            // After a cancel, clearQueue has already set fileSize to 0 and isCancel is true, so
            // the else branch reports nothing. After a stop with no data, fileSize is 0 and both
            // flags are false, so an error is posted.
            if (fileSize > 0) {
                FileOutputStream outputStream = null;
                /*
                判断文件是否存在
                 */
                // Deleted only now that this session writes: a session stopped just before this
                // one started may still be writing and decoding the same file.
                if (FileUtil.checkFileExist(inPath)) {
                    FileUtil.deleteFile(new File(inPath));
                }
                try {
                    outputStream = new FileOutputStream(inPath);
                    // Once stopped, mSaveFile is null in the outer class and its saveFile adds
                    // nothing more, so draining until empty writes the whole recording.
                    while (!mQueue.isEmpty()) {
                        byte[] data = mQueue.poll();
                        if (null != data) {
                            outputStream.write(data);
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The decode is requested here, so a write failure that left the stream open
                    // still leads to a decode of what was written. Only a failed open or a failed
                    // flush or close posts an error.
                    if (null != outputStream) {
                        try {
                            outputStream.flush();
                            outputStream.close();
                            decodeFile(inPath, outPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (null != handler) {
                                handler.sendEmptyMessage(MSG_HANDLER_ERROR);
                            }
                        }
                    } else {
                        if (null != handler) {
                            handler.sendEmptyMessage(MSG_HANDLER_ERROR);
                        }
                    }
                }
            } else {
                if (!isCancel && !isSaving) {
                    if (null != handler) {
                        handler.sendEmptyMessage(MSG_HANDLER_ERROR);
                    }
                }
            }
            /*
            清空缓存
             */
            clearQueue();
        }

        /**
         * Also resets the byte count, so a cancelled session ends with fileSize 0.
         */
        private void clearQueue() {
            if (null != mQueue) {
                mQueue.clear();
            }
            fileSize  = 0;
        }
    }

    /**
     * The application context supplies the package name. Both default paths share one audio
     * directory and differ only in their fixed file names.
     */
    public SpeexHandler(Context context) {
        context = context.getApplicationContext();
        outSpeexPath = FileUtil.splicingFilePath(context.getPackageName(), "audio", null, null) + "/" + SPEEX_DATA;
        outFilePath = FileUtil.splicingFilePath(context.getPackageName(), "audio", null, null) + "/" + PCM_DATA;
        mSpeexManager = new SpeexManager();
        mSpeexManager.registerOnSpeexListener(onSpeexListener);
    }


    /**
     * By default the saved chunks go to the speex file and are decoded into the PCM file.
     */
    public void startFileThread() {
        startFileThread(outSpeexPath, outFilePath);
    }

    public boolean isSaveFile() {
        // True from startFileThread until a stop or cancel.
        return mSaveFile != null && mSaveFile.isSaving;
    }

    /**
     * A new session starts only when none is active, so calling this during a recording keeps the
     * old session and ignores the new paths.
     */
    public void startFileThread(String inPath, String outPath) {
        if (null == mSaveFile || !mSaveFile.isSaving || mSaveFile.isCancel) {
            mSaveFile = new SaveFile(inPath, outPath);
            mSaveFile.start();
        }
    }

    /**
     * Only an active recording can be cancelled. Dropping the reference makes the next start
     * create a fresh thread.
     */
    public void cancelSaveFile() {
        if (null != mSaveFile && mSaveFile.isSaving) {
            mSaveFile.cancelSaveFile();
            mSaveFile = null;
        }
    }

    /**
     * Unlike cancel, this ends a session in any state. Its thread goes on writing and decoding in
     * the background after the reference is cleared.
     */
    public void stopSaveFile() {
        if (null != mSaveFile) {
            mSaveFile.stopSave();
            mSaveFile = null;
        }
    }

    /**
     * Posts to the handler instead of calling the library, so the isDecoding check and the decode
     * start happen together on the handler's thread.
     */
    public void decodeFile(String inPath, String outPath) {
        if (null != handler) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_DECODE_FILE;
            Bundle data = new Bundle();
            data.putString("in_file", inPath);
            data.putString("out_file", outPath);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    public String getOutSpeexPath() {
        return outSpeexPath;
    }

    public String getOutFilePath() {
        return outFilePath;
    }

    /**
     * Ends the current session, which still writes and decodes to its old paths, then starts one
     * decoding into newPath. The input path reverts to the default speex path even if another was
     * used before.
     */
    public void  setOutFilePath(String newPath) {
        if (!TextUtils.isEmpty(newPath) && !newPath.equals(outFilePath)) {
            outFilePath = newPath;
            stopSaveFile();
            startFileThread(outSpeexPath, outFilePath);
        }
    }

    /**
     * Chunks that arrive with no active session are dropped.
     */
    public void saveFile(byte[] data) {
        if (null != mSaveFile && mSaveFile.isSaving) {
            mSaveFile.saveFile(data);
        }
    }

    public void release() {
        // An active session's thread would otherwise wait for a stop that never comes.
        cancelSaveFile();
        if (null != mSpeexManager) {
            mSpeexManager.release();
            mSpeexManager = null;
        }
        // Queued decode, ASR-start and error messages are discarded; later decode requests are
        // ignored because the manager is gone.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setOnSeexHandlerListener(OnSeexHandlerListener listener) {
        mOnSeexHandlerListener = listener;
    }

    /**
     * Receives the decoded file path on success, or an error from a failed write or decode, or
     * from a session stopped with no data.
     */
    public interface OnSeexHandlerListener {
        void onAsrStart(String outPath);

        void onAsrError();
    }
}
