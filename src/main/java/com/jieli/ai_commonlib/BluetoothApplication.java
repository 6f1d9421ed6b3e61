/*
 * An Application subclass that publishes its context to ContextUtil on creation. Once init() runs,
 * it holds the RCSP SDK instance and a single callback, which saves the last connected device's
 * address, reports connect failures and disconnects, and forwards AI command bytes and voice data
 * to AiRcspManager. init() and release() work as a pair: isInit keeps the callback registered at
 * most once, while the media player service is bound or unbound on every call. Subclasses react to
 * events by overriding the protected hooks.
 */
package com.jieli.ai_commonlib;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import com.jieli.ai_commonlib.communicaion.AiRcspManager;
import com.jieli.ai_commonlib.utils.ContextUtil;
import com.jieli.ai_commonlib.utils.JL_MediaPlayerServiceManager;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.component.Logcat;
import com.jieli.component.utils.PreferencesHelper;
import com.jieli.component.utils.ToastUtil;

/**
 * 蓝牙应用：持有设备通信sdk，跟踪连接状态，把设备的AI命令和语音交给AiRcspManager
 */
public class BluetoothApplication extends Application {
    private static final String TAG = "BluetoothApplication";
    private JL_BluetoothRcsp mJl_bluetoothRcsp;
    private boolean isInit;
    /**
     * 保存最近连接设备地址的键
     */
    protected String key_device = "KEY_JIELI_AI_DEVICE";

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is set here so that ContextUtil.getContext(), which BaseSpeechAiHandler uses
        // in its constructor, has a value.
        ContextUtil.setContext(getApplicationContext());
    }

    public void init() {
        // The instance is fetched on every call, but only the first call after creation or after a
        // release registers the callback.
        mJl_bluetoothRcsp = JL_BluetoothRcsp.instantiate(getApplicationContext());
        if (!isInit) {
            isInit = true;
            mJl_bluetoothRcsp.registerBluetoothCallback(mJl_bluetoothRcspCallback);
        }
        JL_MediaPlayerServiceManager.getInstance().bindService(getApplicationContext());
    }

    public JL_BluetoothRcsp getJl_bluetoothRcsp() {
        return mJl_bluetoothRcsp;
    }

    public boolean isDeviceConnected() {
        // Before init() there is no SDK instance, which counts as not connected.
        return mJl_bluetoothRcsp != null && mJl_bluetoothRcsp.getConnectedDevice() != null;
    }

    public void release() {
        if (isInit) {
            isInit = false;
            mJl_bluetoothRcsp.unregisterBluetoothCallback(mJl_bluetoothRcspCallback);
        }
        JL_MediaPlayerServiceManager.getInstance().unbindService(getApplicationContext());
    }

    /**
     * 收到设备的license
     */
    protected void onLicenseReceive(String license) {
        Logcat.i(TAG, "onLicenseReceive : " + license);
    }

    /**
     * The speaker reported its function bits (JL_BluetoothRcsp.FUN_*).
     */
    protected void onFunEnableConfig(int enableConfig) {
    }

    /**
     * By default only a toast is shown; subclasses can override this and onDisconnected.
     */
    protected void onConnectFailed(BluetoothDevice device) {
        ToastUtil.showToastShort(R.string.device_connect_failed);
    }

    protected void onDisconnected(BluetoothDevice device) {
        ToastUtil.showToastShort(R.string.device_disconnected);
    }

    private JL_BluetoothRcspCallback mJl_bluetoothRcspCallback = new JL_BluetoothRcspCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            Logcat.i(TAG, "onConnection : " + status);
            if (status == JL_BluetoothRcsp.CONNECTION_OK) {
                if (device != null) {
                    // Only a successful connection with a non-null device overwrites the saved
                    // address under key_device.
                    PreferencesHelper.putStringValue(getApplicationContext(), key_device, device.getAddress());
                }
            } else if (status == JL_BluetoothRcsp.CONNECTION_DISCONNECT) {
                onDisconnected(device);
            } else if (status == JL_BluetoothRcsp.CONNECTION_FAILED) {
                onConnectFailed(device);
            }
        }

        @Override
        public void onDeviceLicenseCallback(String license) {
            super.onDeviceLicenseCallback(license);
            onLicenseReceive(license);
        }

        @Override
        public void onFunEnableConfigCallback(int enableConfig) {
            super.onFunEnableConfigCallback(enableConfig);
            onFunEnableConfig(enableConfig);
        }

        @Override
        public void onAiCommand(byte[] data) {
            super.onAiCommand(data);
            // Command and voice bytes are not parsed here; AiRcspManager receives the same arrays.
            AiRcspManager.getInstance().parseCmd(data);
        }

        @Override
        public void onAiVoiceData(byte[] data) {
            super.onAiVoiceData(data);
            AiRcspManager.getInstance().parseDeviceVoice(data);
        }
    };
}
