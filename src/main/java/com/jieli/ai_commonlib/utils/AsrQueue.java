/*
 * Holds recognised strings in a process-wide queue that empties itself after a quiet spell. Each
 * put restarts a ten-second timer on a Handler, and when it fires the whole queue is cleared. A
 * poll that returns an item, or an isEmpty that finds nothing, cancels the timer. The Handler is
 * built without an explicit Looper, so it binds to the thread that first constructs the queue, and
 * that thread must have a Looper or the constructor throws.
 */
package com.jieli.ai_commonlib.utils;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;

public class AsrQueue{
    private static final int MSG_CLEAR_QUEUE = 4627;
    /**
     * This is in milliseconds, so 10000 is ten seconds after the last put.
     */
    private static final int DELAY_TIME = 10000;
    private static AsrQueue instance;
    private LinkedBlockingQueue<String> mQueue;
    private Handler mHandler;
    public static AsrQueue getInstance() {
        if (instance == null) {
            synchronized (AsrQueue.class) {
                if (instance == null) {
                    instance = new AsrQueue();
                    return instance;
                }
            }
        }
        return instance;
    }
    /**
     * The constructor is public, so instances other than the singleton can be made, each with its
     * own queue and timer.
     */
    public AsrQueue() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg != null) {
                    switch (msg.what) {
                        case MSG_CLEAR_QUEUE:
                            clear();
                            break;
                    }
                }
                return false;
            }
        });
        mQueue = new LinkedBlockingQueue<>();
    }
    public void put(String s) {
        // offer on this unbounded queue does not fail for capacity, but a null string throws
        // NullPointerException.
        mQueue.offer(s);
        if (mHandler != null) {
            mHandler.removeMessages(MSG_CLEAR_QUEUE);
            mHandler.sendEmptyMessageDelayed(MSG_CLEAR_QUEUE, DELAY_TIME);
        }
    }

    public String peek() {
        return  mQueue.peek();
    }
    public String poll() {
        String s =  mQueue.poll();
        // Polling an empty queue returns null and leaves any pending clear in place.
        if (s != null && mHandler != null) {
            mHandler.removeMessages(MSG_CLEAR_QUEUE);
        }
        return s;
    }

    public boolean isEmpty() {
        boolean isEmpty = mQueue.isEmpty();
        if(isEmpty)
            mHandler.removeMessages(MSG_CLEAR_QUEUE);
        return isEmpty;
    }
    public void clear() {
        mQueue.clear();
    }
    public int size() {
        return mQueue.size();
    }
    public void release() {
        if (mHandler != null) {
            // This cancels the pending clear but keeps whatever the queue still holds.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
