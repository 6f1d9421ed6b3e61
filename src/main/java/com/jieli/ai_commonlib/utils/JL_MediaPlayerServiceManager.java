/*
 * Binds the app to JL_MediaPlayerService and hands the player taken from its binder to every
 * registered listener. bindService starts and binds once; the ServiceConnection then stores the
 * player and notifies listeners, while a disconnect or a failed bind clears or withholds it and
 * reports onFailed. A listener registered after a successful bind gets onSuccess at once from the
 * stored player, so it needs no new bind.
 */
package com.jieli.ai_commonlib.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerService;
import com.jieli.component.Logcat;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定播放服务，把服务里的播放器交给监听者
 */
public class JL_MediaPlayerServiceManager {
    private static final String TAG = "JL_MediaPlayerServiceManager";
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile JL_MediaPlayerServiceManager mInstance;
    private JL_MediaPlayer mJl_mediaPlayer;
    /**
     * True from a successful bindService until unbindService; guards against binding twice and
     * against unbinding when not bound.
     */
    private boolean isBound;
    private List<OnBindStateChangeListener> mListeners = new ArrayList<>();

    private JL_MediaPlayerServiceManager() {
    }

    public static JL_MediaPlayerServiceManager getInstance() {
        if (mInstance == null) {
            synchronized (JL_MediaPlayerServiceManager.class) {
                if (mInstance == null) {
                    mInstance = new JL_MediaPlayerServiceManager();
                }
            }
        }
        return mInstance;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logcat.i(TAG, "onServiceConnected : " + name);
            if (service instanceof JL_MediaPlayerService.LocalBinder) {
                mJl_mediaPlayer = ((JL_MediaPlayerService.LocalBinder) service).getService();
                // Iterates a copy so a listener may unregister itself from inside its callback.
                for (OnBindStateChangeListener listener : new ArrayList<>(mListeners)) {
                    listener.onSuccess(mJl_mediaPlayer, name);
                }
            } else {
                // A binder of another type carries no player, so listeners are told of a failure.
                notifyFailed(name);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logcat.i(TAG, "onServiceDisconnected : " + name);
            mJl_mediaPlayer = null;
            notifyFailed(name);
        }
    };

    /**
     * 启动并绑定播放服务
     */
    public void bindService(Context context) {
        if (isBound) {
            return;
        }
        Intent intent = new Intent(context, JL_MediaPlayerService.class);
        // Starting as well as binding keeps the service running after unbindService until
        // something stops it.
        context.startService(intent);
        isBound = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        if (!isBound) {
            Logcat.e(TAG, "bindService failed");
            notifyFailed(intent.getComponent());
        }
    }

    public void unbindService(Context context) {
        if (isBound) {
            context.unbindService(mServiceConnection);
            isBound = false;
        }
    }

    public JL_MediaPlayer getJl_mediaPlayer() {
        return mJl_mediaPlayer;
    }

    /**
     * 已绑定时马上回调一次
     */
    public void registerOnBindStateChangeListener(OnBindStateChangeListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
            if (mJl_mediaPlayer != null) {
                // The component name is rebuilt from ContextUtil, so ContextUtil.setContext must
                // have run before this point.
                listener.onSuccess(mJl_mediaPlayer, new ComponentName(ContextUtil.getContext(), JL_MediaPlayerService.class));
            }
        }
    }

    public void unregisterOnBindStateChangeListener(OnBindStateChangeListener listener) {
        mListeners.remove(listener);
    }

    private void notifyFailed(ComponentName name) {
        for (OnBindStateChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onFailed(name);
        }
    }

    public interface OnBindStateChangeListener {
        void onSuccess(JL_MediaPlayer jl_mediaPlayer, ComponentName name);

        void onFailed(ComponentName name);
    }
}
