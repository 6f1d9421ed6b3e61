/*
 * Long-polls a push endpoint on a background thread and hands each delivered message to
 * MPushReceiver. bindDevice starts a single daemon thread, which loops on blocking GET requests
 * while running is true. release clears the flag, cancels the call in progress and interrupts the
 * thread, so the loop exits from whichever wait it is in.
 */
package com.jieli.ai.deepbrain.mpush.jieli;

import com.jieli.jlAI.util.Debug;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 推送客户端：以设备身份长轮询推送服务，收到的消息交给MPushReceiver
 */
public class MPushManager {
    private static final String tag = "MPushManager";
    private static final String PUSH_URL = "http://api.deepbrain.ai:8383/deep-brain-api/push/poll";
    /**
     * Pause in milliseconds after an error status or IO failure before the next poll.
     */
    private static final long RETRY_DELAY = 5000;

    private String userId;
    private String deviceId;
    private String sn;
    /**
     * The 60 s read timeout bounds how long one poll may wait for a message; after that it fails
     * with an IOException and retries after the delay.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    private volatile boolean running;
    /**
     * Volatile so that release, on another thread, sees the call currently blocking the poll
     * thread and can cancel it.
     */
    private volatile Call currentCall;
    private Thread pollThread;

    public MPushManager(String userId, String deviceId, String sn) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.sn = sn;
    }

    /**
     * 绑定设备并开始接收推送
     */
    public synchronized void bindDevice() {
        if (running) {
            return;
        }
        running = true;
        pollThread = new Thread("MPushManager") {
            @Override
            public void run() {
                poll();
            }
        };
        pollThread.setDaemon(true);
        pollThread.start();
    }

    private void poll() {
        HttpUrl url = HttpUrl.parse(PUSH_URL).newBuilder()
                .addQueryParameter("userId", userId)
                .addQueryParameter("deviceId", deviceId)
                .addQueryParameter("sn", sn)
                .build();
        while (running) {
            currentCall = client.newCall(new Request.Builder().url(url).get().build());
            try {
                Response response = currentCall.execute();
                int code = response.code();
                String body = response.body() == null ? "" : response.body().string();
                response.close();
                if (code == HttpURLConnection.HTTP_OK) {
                    MPushReceiver.onReceive(body);
                    // After a delivered message the next poll starts at once, with no delay.
                    continue;
                }
                if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                    continue; //没有新消息，继续等待
                }
                Debug.e(tag, "push poll failed, code=" + code);
            } catch (IOException e) {
                // Cancelling from release makes execute throw, and this flag check tells that case
                // apart from a real network error.
                if (!running) {
                    break;
                }
                Debug.e(tag, "push poll failed: " + e.getMessage());
            }
            try {
                Thread.sleep(RETRY_DELAY);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * 停止接收推送
     */
    public synchronized void release() {
        running = false;
        if (currentCall != null) {
            currentCall.cancel();
        }
        if (pollThread != null) {
            // Interrupting wakes the thread from its retry sleep, so it stops without waiting out
            // the delay.
            pollThread.interrupt();
            pollThread = null;
        }
    }
}
