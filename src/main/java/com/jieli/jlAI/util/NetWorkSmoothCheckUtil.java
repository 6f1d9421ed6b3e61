/*
 * A synchronized singleton that times one request at a time. startRequest stamps the start time,
 * endRequest stores the elapsed time and clears the start, and isNotSmooth compares the last
 * stored time with the threshold.
 */
package com.jieli.jlAI.util;

/**
 * 网络是否顺畅：一次请求从开始到结束超过阈值即为不顺畅
 */
public class NetWorkSmoothCheckUtil {
    private static final long THRESHOLD = 5000; //ms

    private static NetWorkSmoothCheckUtil instance;

    private long startTime;
    private long takeTime;

    private NetWorkSmoothCheckUtil() {
    }

    public static synchronized NetWorkSmoothCheckUtil getInstance() {
        if (instance == null) {
            instance = new NetWorkSmoothCheckUtil();
        }
        return instance;
    }

    public synchronized void startRequest() {
        startTime = System.currentTimeMillis();
    }

    /**
     * 没有开始的请求按用时0计
     */
    public synchronized void endRequest() {
        // For example, a start at 1000 and an end at 7500 give 6500, which exceeds 5000, so the
        // network counts as not smooth. A second endRequest without a new start stores 0.
        takeTime = startTime > 0 ? System.currentTimeMillis() - startTime : 0;
        startTime = 0;
    }

    public synchronized boolean isNotSmooth() {
        return takeTime > THRESHOLD;
    }
}
