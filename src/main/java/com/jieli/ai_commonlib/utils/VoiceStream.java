/*
 * In-memory byte queue exposed as an InputStream. A producer appends chunks with write, and a
 * consumer drains them from the front of a 10 KiB buffer with read(byte[], int, int). index counts
 * the bytes currently buffered.
 */
package com.jieli.ai_commonlib.utils;

import com.jieli.component.Logcat;

import java.io.IOException;
import java.io.InputStream;

public class VoiceStream extends InputStream {
    private static String tag = "VoiceStream";

    private final static int SIZE = 1024 * 10;

    private byte[] buf = new byte[SIZE];
    private int index = 0;

    @Override
    public int read() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // When empty, waits 50 ms and returns 0, never -1, so consumers see no end of stream and
        // must keep polling. An interrupt stays set for the reader to see.
        if (index == 0) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            return 0;
        } else {
            synchronized (this) {
                // Partial read: copies len bytes out, then shifts the remaining index - len bytes
                // to the front. For example, index 100 and len 30 return 30 and leave 70 bytes
                // starting at offset 0.
                if (len < index) {
                    System.arraycopy(buf, 0, b, off, len);
                    System.arraycopy(buf, len, buf, 0, index - len);
                    index -= len;
                    return len;
                } else {
                    // When len covers everything buffered, all index bytes are drained and the old
                    // index is returned.
                    System.arraycopy(buf, 0, b, off, index);
                    System.arraycopy(buf, 0, buf, 0, index);
                    int rLen = index;
                    index = 0;
                    return rLen;
                }
            }
        }
    }

    @Override
    public synchronized void reset() {
        // Discards buffered data by zeroing the count and replacing the buffer.
        index = 0;
        buf = new byte[SIZE];
    }


    public synchronized void write(byte[] b) {
        Logcat.i(tag, "----------------------write---------------\t\t" + b.length + "\thread:" + Thread.currentThread().getName());
        // A chunk that does not fit the remaining space is dropped whole, with no error. For
        // example, with 10,000 bytes buffered only chunks of up to 240 bytes are accepted.
        if (index + b.length <= buf.length) {
            System.arraycopy(b, 0, buf, index, b.length);
            index += b.length;
        }
    }

    @Override
    public int available() throws IOException {
        return index;
    }
}
