package com.jieli.bluetooth.rcsp;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.AlarmBean;

import java.util.List;

/*
 * Stand-in for the event callback of Jieli's Bluetooth RCSP SDK: what the speaker reports, on the
 * main looper. Every body is empty; users override what they need.
 */
public abstract class JL_BluetoothRcspCallback {

    /**
     * status: JL_BluetoothRcsp.CONNECTION_CONNECTING, _OK, _DISCONNECT or _FAILED.
     */
    public void onConnection(BluetoothDevice device, int status) {
    }

    public void onDiscovery(BluetoothDevice device) {
    }

    public void onDiscoveryStatus(boolean scanning) {
    }

    public void onDeviceLicenseCallback(String license) {
    }

    public void onFunEnableConfigCallback(int enableConfig) {
    }

    public void onMaxVolumeCallback(int maxVol) {
    }

    public void onCurrentVolumeCallback(int currentVol) {
    }

    public void onAlarmListCallback(List<AlarmBean> alarmList) {
    }

    /**
     * A state packet from the speaker. op {0x84, modeIndex, 0x03, playState (0 playing, 1 paused), 0}
     * reports the current mode and its play state; data holds the state byte.
     */
    public boolean onDeviceCommand(byte[] op, byte[] data) {
        return false;
    }

    public void onDeviceMusicPlayFileNameCallback(String fileName) {
    }

    public void onDeviceMusicCurrentPlayTimeCallback(int second) {
    }

    public void onDeviceMusicStartTimeCallback(int second) {
    }

    public void onDeviceMusicTotalTimeCallback(int second) {
    }

    public void onDeviceMusicCurrentPlayModeCallback(int playMode) {
    }

    /**
     * The file the speaker plays now: storage index and the file's cluster.
     */
    public void onDeviceMusicPlayClusterCallback(byte deviceIndex, int cluster) {
    }

    /**
     * AI command from the speaker: 0xA0 start input [way, funCode, ext1, ext2], 0xA1 end input,
     * 0xA3 cancel, 0xA7 exit chat.
     */
    public void onAiCommand(byte[] data) {
    }

    /**
     * One chunk of Speex frames of the voice the speaker records.
     */
    public void onAiVoiceData(byte[] data) {
    }
}
