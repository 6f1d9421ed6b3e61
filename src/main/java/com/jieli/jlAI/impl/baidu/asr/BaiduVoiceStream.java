/*
 * Acts as an in-memory audio queue read as an InputStream: write appends bytes to a growable array
 * under the object's lock, and read removes them from the front, so one thread can feed audio
 * while another consumes it. Only the three-argument read is supported. When nothing is buffered
 * it waits about 50 ms and returns 0 instead of -1, so a reader keeps polling rather than seeing
 * end of stream. reset empties the queue and returns the buffer to its starting 10240 bytes.
 */
package com.jieli.jlAI.impl.baidu.asr;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * 提供语音流
 */
public class BaiduVoiceStream extends InputStream{
    private static String tag = "BaiduVoiceStream";
    private static final int SIZE=10240;
    private byte[] buf = new byte[SIZE]; // 10k buffer
    /**
     * Count of valid bytes at the front of buf; available() returns it.
     */
    private int index = 0;

    @Override
    public int read() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (index == 0) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return 0;
        }
        synchronized (this) {
            //取byteCount长度的buf  要么取完，要么剩下
            if (byteCount < index) {
                // Partial take: with 3000 bytes buffered and 1024 asked, the first 1024 are copied
                // out, the other 1976 shift to the front and index becomes 1976.
                System.arraycopy(this.buf, 0, buffer, byteOffset, byteCount);
                System.arraycopy(this.buf, byteCount, this.buf, 0, index - byteCount);
                index -= byteCount;
            } else {
                // Full take: with 3000 buffered and 4096 asked, all 3000 are returned and index
                // drops to 0.
                byteCount = index;
                System.arraycopy(this.buf, 0, buffer, byteOffset, index);
                System.arraycopy(this.buf, 0, this.buf, 0, index);
                index = 0;
            }
        }
        return byteCount;
    }

    @Override
    public synchronized void reset() {
        index =0;
        buf = new byte[SIZE];
    }
    public synchronized void write(byte[] voice){
        if(index +voice.length <= buf.length){
            //填充
            System.arraycopy(voice, 0, buf, index, voice.length);
            index +=voice.length;
        }else{
            // Growth at least doubles: with 10240 capacity, index 10000 and 640 new bytes, the new
            // size is max(20480, 10640) = 20480.
            byte[] tmp = new byte[Math.max(buf.length * 2, index + voice.length)];
            System.arraycopy(buf,0,tmp,0,index);
            System.arraycopy(voice, 0, tmp, index, voice.length);
            index +=voice.length;
            buf = tmp;
        }
    }
    @Override
    public int available() throws IOException {
        return index;
    }


}
