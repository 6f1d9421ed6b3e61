/*
 * Process-wide singleton that watches connectivity broadcasts and passes each one to the
 * registered listeners. Listeners can be added at any time, but nothing is delivered until
 * registerBroadCastReceiver registers the receiver on the application context. On each broadcast
 * the receiver asks ConnectivityManager for the active network. It then gives every listener a
 * connected flag along with that NetworkInfo.
 */
package com.jieli.component.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jieli.component.Logcat;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听网络连接变化，通知注册的监听者
 */
public class WifiHelper {
    private static final String TAG = "WifiHelper";
    private static WifiHelper instance;
    private final Context mContext;
    private final List<OnNetworkStateListener> mListeners = new ArrayList<>();
    private NetworkReceiver mReceiver;

    private WifiHelper(Context context) {
        // Keeps only the application context, so the singleton does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public static WifiHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WifiHelper(context);
        }
        return instance;
    }

    /**
     * 注册网络变化广播（只注册一次）
     */
    public void registerBroadCastReceiver(Context context) {
        // mReceiver being set means the receiver is already registered, so a second call does
        // nothing.
        if (mReceiver != null) return;
        mReceiver = new NetworkReceiver();
        // Registering on the application context keeps the receiver working beyond the life of any
        // one activity.
        context.getApplicationContext().registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void registerOnNetworkStateListener(OnNetworkStateListener listener) {
        // Null and duplicate listeners are ignored, so each listener is told once per broadcast.
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    public void unregisterOnNetworkStateListener(OnNetworkStateListener listener) {
        mListeners.remove(listener);
    }

    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            // Counts as connected only when an active network exists and reports itself connected;
            // a network still connecting gives false.
            boolean connected = info != null && info.isConnected();
            Logcat.i(TAG, "network changed, connected=" + connected + (info == null ? "" : " type=" + info.getTypeName()));
            // Iterates over a copy so a listener may unregister itself during the callback.
            for (OnNetworkStateListener listener : new ArrayList<>(mListeners)) {
                listener.onNetworkStateChange(connected, info);
            }
        }
    }

    public interface OnNetworkStateListener {
        /**
         * @param info 当前活动的网络，无网络时为null
         */
        void onNetworkStateChange(boolean connected, NetworkInfo info);
    }
}
