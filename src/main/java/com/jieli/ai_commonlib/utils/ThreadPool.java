/*
 * Shared fixed pool of five threads, created eagerly when the class loads.
 */
package com.jieli.ai_commonlib.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool extends ThreadPoolExecutor {
    private static final int size = 5;
    private static ThreadPool INSTANCE = new ThreadPool();

    private ThreadPool() {
        // Core and maximum size are equal and the queue is unbounded, so extra tasks wait in the
        // queue instead of starting new threads.
        super(size, size, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static ThreadPool getInstance() {
        return INSTANCE;
    }
}
