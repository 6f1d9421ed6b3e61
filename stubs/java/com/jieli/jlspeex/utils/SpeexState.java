package com.jieli.jlspeex.utils;

/*
 * Stand-in for the state report of Jieli's Speex library: state 1 started, 2 finished; result 1
 * success, 0 failed; content the output path on success, else the reason.
 */
public class SpeexState {
    public static final int STATE_START = 1;
    public static final int STATE_END = 2;
    public static final int RESULT_FAILED = 0;
    public static final int RESULT_SUCCESS = 1;

    private final int state;
    private final int result;
    private final String content;

    public SpeexState(int state, int result, String content) {
        this.state = state;
        this.result = result;
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public int getResult() {
        return result;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "SpeexState{state=" + state + ", result=" + result + ", content='" + content + "'}";
    }
}
