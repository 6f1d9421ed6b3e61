package com.jieli.jlspeex.interfaces;

import com.jieli.jlspeex.utils.SpeexState;

/*
 * Stand-in for the listener of Jieli's Speex library (see SpeexManager).
 */
public interface OnSpeexListener {
    void onEncodeFileStateChange(SpeexState speexState);

    void onDecodeFileStateChange(SpeexState speexState);

    void onDecodeStreamStateChange(SpeexState speexState);

    /**
     * len bytes of decoded PCM in data.
     */
    void onStream(int len, byte[] data);
}
