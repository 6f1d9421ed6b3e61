/*
 * Static entry point for push messages. onReceive, called on the poll thread, parses a JSON
 * message into songs. If it is a non-empty music push, it posts one task that calls every
 * registered MPushCallback on the main thread. The callback list is shared static state, locked on
 * itself.
 */
package com.jieli.ai.deepbrain.mpush.jieli;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jieli.ai.deepbrain.internal.json.meta.response.LinkResource;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.util.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析推送消息并分发给已注册的回调（主线程）
 */
public class MPushReceiver {
    private static final String tag = "MPushReceiver";
    private static final List<MPushCallback> callbacks = new ArrayList<>();
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 推送消息：{"msgType":"music","data":[{id,name,singer,album,url,picUrl,duration}]}
     */
    static class PushMessage {
        String msgType;
        List<LinkResource> data;
    }

    public static void registerMPushCallback(MPushCallback callback) {
        synchronized (callbacks) {
            // Null and duplicate callbacks are ignored, so each callback is called at most once
            // per message.
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public static void unregisterMPushCallback(MPushCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    public static void cleanMPushCallback() {
        synchronized (callbacks) {
            callbacks.clear();
        }
    }

    /**
     * 解析歌曲推送，不是歌曲推送或没有歌曲时返回null
     */
    static List<JL_Music> parseMusicPush(String json) {
        PushMessage message;
        try {
            message = new Gson().fromJson(json, PushMessage.class);
        } catch (JsonSyntaxException e) {
            Debug.e(tag, "bad push message: " + json);
            return null;
        }
        // A null message, any other msgType, or missing or empty data returns null, so callers
        // never receive an empty list.
        if (message == null || !"music".equals(message.msgType) || message.data == null || message.data.isEmpty()) {
            return null;
        }
        List<JL_Music> musics = new ArrayList<>();
        // Unlike HandlerUtil.toMusicList, resources without a url are kept here.
        for (LinkResource resource : message.data) {
            musics.add(resource.toJL_Music());
        }
        return musics;
    }

    /**
     * 收到一条推送消息
     */
    static void onReceive(String json) {
        Debug.i(tag, "push message: " + json);
        final List<JL_Music> musics = parseMusicPush(json);
        if (musics == null) {
            return;
        }
        // Always posted, even when already on the main thread, so callbacks run after onReceive
        // returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The copy lets callbacks unregister themselves while they are being called.
                List<MPushCallback> copy;
                synchronized (callbacks) {
                    copy = new ArrayList<>(callbacks);
                }
                for (MPushCallback callback : copy) {
                    callback.onMusicPush(musics);
                }
            }
        });
    }
}
