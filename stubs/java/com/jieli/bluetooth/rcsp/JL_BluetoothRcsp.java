package com.jieli.bluetooth.rcsp;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.bean.AlarmBean;

import java.util.ArrayList;
import java.util.List;

import standin.SimulatedSpeaker;

/*
 * Stand-in for the entry class of Jieli's Bluetooth RCSP SDK. It talks to the simulated speakers
 * of standin.SimulatedSpeaker instead of a radio: a scan finds them, connect links one, commands go
 * to the linked speaker, which answers through JL_BluetoothRcspRespond and reports through the
 * registered JL_BluetoothRcspCallback, always later on the main looper.
 * Command methods return 0 when the command was sent, -1 when no speaker is connected.
 */
public class JL_BluetoothRcsp {
    public static final int CONNECTION_CONNECTING = 0;
    public static final int CONNECTION_OK = 1;
    public static final int CONNECTION_DISCONNECT = 2;
    public static final int CONNECTION_FAILED = 3;

    /** Mode attributes read by getModeAttributeValue. */
    public static final int ATTR_CURRENT_TIME = 1;
    public static final int ATTR_TOTAL_TIME = 2;

    /** Speaker modes: playing the phone's audio, or its own storage's music. */
    public static final int MODE_BLUETOOTH = 0;
    public static final int MODE_MUSIC = 1;

    /** Enable-config bits, one per function. */
    public static final int FUN_ALARM = 0x01;
    public static final int FUN_MAP = 0x02;
    public static final int FUN_SKILL_STORE = 0x04;
    public static final int FUN_ONLINE_RES = 0x08;
    public static final int FUN_DEVICE_RES = 0x10;
    public static final int FUN_LOCAL_MUSIC = 0x20;

    private static JL_BluetoothRcsp sInstance;

    private final List<JL_BluetoothRcspCallback> callbacks = new ArrayList<>();
    private SimulatedSpeaker speaker;
    private BluetoothDevice connectedDevice;
    private boolean scanning;

    private JL_BluetoothRcsp() {
    }

    public static synchronized JL_BluetoothRcsp instantiate(Context context) {
        if (sInstance == null) {
            sInstance = new JL_BluetoothRcsp();
        }
        return sInstance;
    }

    public void registerBluetoothCallback(JL_BluetoothRcspCallback callback) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
        }
    }

    public void unregisterBluetoothCallback(JL_BluetoothRcspCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * Stand-in link: the callbacks a report goes to (a copy, so a callback may unregister).
     */
    public List<JL_BluetoothRcspCallback> getBluetoothCallbacks() {
        synchronized (callbacks) {
            return new ArrayList<>(callbacks);
        }
    }

    // ---- scan and connection ----

    /**
     * Reports onDiscoveryStatus(true), every speaker in range through onDiscovery, then
     * onDiscoveryStatus(false) unless stopScan came first.
     */
    public int startScan() {
        scanning = true;
        post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback cb : getBluetoothCallbacks()) cb.onDiscoveryStatus(true);
            }
        });
        for (final SimulatedSpeaker s : SimulatedSpeaker.all()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!scanning) return;
                    BluetoothDevice device = s.getDevice();
                    for (JL_BluetoothRcspCallback cb : getBluetoothCallbacks()) cb.onDiscovery(device);
                }
            });
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (scanning) stopScan();
            }
        });
        return 0;
    }

    public void stopScan() {
        if (!scanning) return;
        scanning = false;
        post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback cb : getBluetoothCallbacks()) cb.onDiscoveryStatus(false);
            }
        });
    }

    /**
     * onConnection CONNECTING, then OK (followed by the speaker's state reports and licence) or
     * FAILED when no such speaker is in range or it refuses. A connected other speaker is
     * disconnected first.
     */
    public int connect(final BluetoothDevice device) {
        if (device == null) return -1;
        if (speaker != null) {
            if (device.equals(connectedDevice)) return 0;
            disconnect();
        }
        notifyConnection(device, CONNECTION_CONNECTING);
        post(new Runnable() {
            @Override
            public void run() {
                SimulatedSpeaker s = SimulatedSpeaker.find(device.getAddress());
                if (s == null || !s.isAcceptConnection() || speaker != null) {
                    for (JL_BluetoothRcspCallback cb : getBluetoothCallbacks()) cb.onConnection(device, CONNECTION_FAILED);
                    return;
                }
                speaker = s;
                connectedDevice = device;
                for (JL_BluetoothRcspCallback cb : getBluetoothCallbacks()) cb.onConnection(device, CONNECTION_OK);
                s.onConnected();
            }
        });
        return 0;
    }

    /**
     * Drops the link at once (getConnectedDevice() is null from now on) and reports
     * onConnection DISCONNECT.
     */
    public int disconnect() {
        if (speaker == null) return -1;
        BluetoothDevice device = connectedDevice;
        speaker = null;
        connectedDevice = null;
        notifyConnection(device, CONNECTION_DISCONNECT);
        return 0;
    }

    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * Stand-in link: the connected speaker, or null.
     */
    public SimulatedSpeaker getConnectedSpeaker() {
        return speaker;
    }

    /**
     * Stand-in link (tries between runs): forgets the link, the scan and every callback, silently.
     */
    public void release() {
        speaker = null;
        connectedDevice = null;
        scanning = false;
        synchronized (callbacks) {
            callbacks.clear();
        }
    }

    // ---- state ----

    /**
     * The connected speaker's state; a blank one when none is connected.
     */
    public StateInfos getStateInfos() {
        return speaker != null ? speaker.getStateInfos() : new StateInfos();
    }

    public boolean isDeviceMusicMode() {
        return speaker != null && speaker.getMode() == MODE_MUSIC;
    }

    public boolean isDeviceMusicPlay() {
        return isDeviceMusicMode() && speaker.isPlaying();
    }

    public int getDeviceMusicModeIndex() {
        return MODE_MUSIC;
    }

    public static boolean isAlarmEnable(int enableConfig) {
        return (enableConfig & FUN_ALARM) != 0;
    }

    public static boolean isMapEnable(int enableConfig) {
        return (enableConfig & FUN_MAP) != 0;
    }

    public static boolean isSkillStoreEnable(int enableConfig) {
        return (enableConfig & FUN_SKILL_STORE) != 0;
    }

    public static boolean isOnlineResEnable(int enableConfig) {
        return (enableConfig & FUN_ONLINE_RES) != 0;
    }

    public static boolean isDeviceResEnable(int enableConfig) {
        return (enableConfig & FUN_DEVICE_RES) != 0;
    }

    public static boolean isLocalMusicEnable(int enableConfig) {
        return (enableConfig & FUN_LOCAL_MUSIC) != 0;
    }

    // ---- commands ----

    /**
     * AI command to the speaker (0xA1 stop input, 0xA2 session finished, 0xA4 forbid/allow input).
     */
    public int sendCommandToDevice(byte[] data, JL_BluetoothRcspRespond respond) {
        if (speaker == null) return -1;
        speaker.cmdAi(data, respond);
        return 0;
    }

    public int setVolume(int volume, JL_BluetoothRcspRespond respond) {
        if (speaker == null) return -1;
        speaker.cmdSetVolume(volume, respond);
        return 0;
    }

    public int deviceMusicPlay(JL_BluetoothRcspRespond respond) {
        if (speaker == null) return -1;
        speaker.cmdPlay(respond);
        return 0;
    }

    public int deviceMusicPause(JL_BluetoothRcspRespond respond) {
        if (speaker == null) return -1;
        speaker.cmdPause(respond);
        return 0;
    }

    public int deviceMusicPlayNext(JL_BluetoothRcspRespond respond) {
        if (speaker == null) return -1;
        speaker.cmdSkip(1, respond);
        return 0;
    }

    public int deviceMusicPlayPrev(JL_BluetoothRcspRespond respond) {
        if (speaker == null) return -1;
        speaker.cmdSkip(-1, respond);
        return 0;
    }

    /**
     * playMode: 1 all loop, 2 device loop, 4 one loop, 8 random, 16 folder loop.
     */
    public int deviceMusicSetPlayMode(int playMode, JL_BluetoothRcspRespond respond) {
        if (speaker == null) return -1;
        speaker.cmdSetPlayMode(playMode, respond);
        return 0;
    }

    /**
     * Reads ATTR_ values of a mode; the values arrive through the matching callbacks
     * (onDeviceMusicCurrentPlayTimeCallback, onDeviceMusicTotalTimeCallback).
     */
    public int getModeAttributeValue(int[] attributes, int modeIndex, JL_BluetoothRcspRespond respond) {
        if (speaker == null) return -1;
        speaker.cmdReadAttributes(attributes, modeIndex, respond);
        return 0;
    }

    // ---- alarms ----

    /**
     * The list arrives through onAlarmListCallback.
     */
    public int readAlarmList(JL_BluetoothRcspRespond respond) {
        if (speaker == null) return -1;
        speaker.cmdReadAlarms(respond);
        return 0;
    }

    public int addOrModifyAlarm(AlarmBean alarmBean, JL_BluetoothRcspRespond respond) {
        if (speaker == null) return -1;
        speaker.cmdSaveAlarm(alarmBean, respond);
        return 0;
    }

    public int deleteAlarm(byte index, JL_BluetoothRcspRespond respond) {
        if (speaker == null) return -1;
        speaker.cmdDeleteAlarm(index, respond);
        return 0;
    }

    /**
     * Turns the speaker's alarm of that index on or off as alarmBean.isOpen() says.
     */
    public int openOrCloseAalarm(AlarmBean alarmBean, JL_BluetoothRcspRespond respond) {
        if (speaker == null) return -1;
        speaker.cmdOpenAlarm(alarmBean, respond);
        return 0;
    }

    /**
     * True when the speaker holds no alarm of that index or one that differs from it.
     */
    public boolean isAlarmChange(AlarmBean alarmBean) {
        return speaker == null || speaker.isAlarmChange(alarmBean);
    }

    public boolean isAlarmFilled() {
        return speaker != null && speaker.isAlarmFilled();
    }

    /**
     * A new alarm (free index, now's time, rings once, on), or null when full or not connected.
     */
    public AlarmBean getAvailableAddAlarm() {
        return speaker == null ? null : speaker.newAlarm();
    }

    private void notifyConnection(final BluetoothDevice device, final int status) {
        post(new Runnable() {
            @Override
            public void run() {
                for (JL_BluetoothRcspCallback cb : getBluetoothCallbacks()) cb.onConnection(device, status);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * What the speaker reports of its state (callers read the fields).
     */
    public static class StateInfos {
        public int currentVolume;
        public int maxVolume;
        /** 1 all loop, 2 device loop, 4 one loop, 8 random, 16 folder loop. */
        public int currentPlayMode = 1;
        /** FUN_ bits. */
        public int enableConfig;
        /** The file the speaker plays (music mode). */
        public String fileNmae;
        public ConfigInfo configInfo = new ConfigInfo(0, 0, 0);
    }

    /**
     * The speaker's speech configuration.
     */
    public static class ConfigInfo {
        private final int nlpPlatform;
        private final int asrAndTtsPlatform;
        private final int ttsType;

        /**
         * nlpPlatform 0 oldtree, 1 deepbrain; asrAndTtsPlatform 0 Baidu, 1 iFly; ttsType the voice.
         */
        public ConfigInfo(int nlpPlatform, int asrAndTtsPlatform, int ttsType) {
            this.nlpPlatform = nlpPlatform;
            this.asrAndTtsPlatform = asrAndTtsPlatform;
            this.ttsType = ttsType;
        }

        public int getNlpPlatform() {
            return nlpPlatform;
        }

        public int getAsrAndTtsPlatform() {
            return asrAndTtsPlatform;
        }

        public int getTtsType() {
            return ttsType;
        }
    }
}
