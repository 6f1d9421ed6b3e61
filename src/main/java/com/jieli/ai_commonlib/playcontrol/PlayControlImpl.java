/*
 * A singleton that forwards every playback and volume command to one of two backends: a
 * Bluetooth-side controller built on the RCSP link, or a local controller built on the shared
 * media player. updateMode chooses the active backend and moves the one fan-out callback onto it.
 * An RCSP callback registered at construction calls updateMode again when a device command or
 * connection change arrives. Listeners added with registerPlayControlListener receive every event
 * from the active backend through controlCallback. release detaches from RCSP and releases both
 * backends.
 */
package com.jieli.ai_commonlib.playcontrol;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import com.jieli.ai_commonlib.BaseSpeechAiHandler;
import com.jieli.ai_commonlib.utils.ContextUtil;
import com.jieli.ai_commonlib.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.jlAI.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class PlayControlImpl implements PlayControl {

    /**
     * The device backend is used when TF mode is on or isDeviceMode is true; otherwise the local
     * backend is used. For example, isTfMode false and isDeviceMode true selects
     * mBluetoothPlayControl and sends onModeChange(1). The non-short-circuit | still calls
     * isTfMode when isDeviceMode is true.
     */
    public void updateMode(boolean isDeviceMode) {
        if (mPlayControl != null) {
            // Detaches the old backend first so it can no longer push events to listeners. If the
            // same backend is chosen again, it is re-attached two lines below.
            mPlayControl.setPlayControlCallback(null);
        }
        boolean deviceMode = BaseSpeechAiHandler.isTfMode() | isDeviceMode;
        mPlayControl = deviceMode ? mBluetoothPlayControl : mLocalPlayControl;
        mPlayControl.setPlayControlCallback(controlCallback);
        // Listeners are told the new mode (1 for device, 0 for local) before refresh is requested
        // from the backend.
        controlCallback.onModeChange(deviceMode ? 1 : 0);
        mPlayControl.refresh();
    }

    /**
     * Null only until the constructor's updateMode runs, so every forwarding method below can
     * dereference it without a check once getInstance has returned.
     */
    private PlayControl mPlayControl;

    /**
     * Does nothing. Listeners must go through registerPlayControlListener, because the backend
     * callback slot is always held by controlCallback.
     */
    @Override
    public void setPlayControlCallback(PlayControlCallback playControlCallback) {

    }

    @Override
    public void playNext() {
        mPlayControl.playNext();
    }

    @Override
    public void playPre() {
        mPlayControl.playPre();
    }

    @Override
    public void play() {
        mPlayControl.play();
    }

    @Override
    public void pause() {
        mPlayControl.pause();
    }

    @Override
    public void playOrPause() {
        mPlayControl.playOrPause();
    }

    @Override
    public void setVolume(int vol) {
        mPlayControl.setVolume(vol);
    }

    @Override
    public void volumeUp() {
        mPlayControl.volumeUp();
    }

    @Override
    public void volumeDown() {
        mPlayControl.volumeDown();
    }

    @Override
    public void volumeDownByHand() {
        mPlayControl.volumeDownByHand();
    }

    @Override
    public void volumeUpByHand() {
        mPlayControl.volumeUpByHand();
    }

    @Override
    public void setPlaymode(JL_PlayMode mode) {
        mPlayControl.setPlaymode(mode);
    }

    @Override
    public void setNextPlaymode() {
        mPlayControl.setNextPlaymode();
    }

    @Override
    public void refresh() {
        mPlayControl.refresh();
    }

    /**
     * Both backends are released, not just the active one. The singleton and mPlayControl are left
     * in place.
     */
    @Override
    public void release() {
        if (mJl_bluetoothRcsp != null) {
            mJl_bluetoothRcsp.unregisterBluetoothCallback(mCallback);
        }
        if (mBluetoothPlayControl != null) {
            mBluetoothPlayControl.release();
        }
        if (mLocalPlayControl != null) {
            mLocalPlayControl.release();
        }
    }

    @Override
    public void seekTo(int progress) {
        mPlayControl.seekTo(progress);
    }

    @Override
    public boolean isPlay() {
        return mPlayControl.isPlay();
    }

    /**
     * A plain list with no duplicate check: a listener added twice receives each event twice, and
     * remove drops only one of those entries.
     */
    private List<PlayControlCallback> callbackList = new ArrayList<>();
    private BluetoothPlayControlImpl mBluetoothPlayControl;
    private LocalPlayControlImpl mLocalPlayControl;
    /**
     * When true, device commands with opcode 132 no longer switch the mode.
     */
    private boolean isDeviceSpeak;

    /**
     * Lifecycle calls reach both backends, whether or not they are active.
     */
    @Override
    public void onStart() {
        mBluetoothPlayControl.onStart();
        mLocalPlayControl.onStart();
    }

    @Override
    public void onPause() {
        mBluetoothPlayControl.onPause();
        mLocalPlayControl.onPause();
    }

    public void setDeviceSpeak(boolean isDeviceSpeak) {
        this.isDeviceSpeak = isDeviceSpeak;
    }

    /**
     * Double-checked locking. It works because mInstance is volatile, so other threads never see a
     * half-built instance. The first caller pays for setting up RCSP and both backends.
     */
    public static PlayControlImpl getInstance() {
        if (mInstance == null) {
            synchronized (PlayControlImpl.class) {
                if (mInstance == null) {
                    mInstance = new PlayControlImpl();
                }
            }
        }
        return mInstance;
    }

    private JL_BluetoothRcsp mJl_bluetoothRcsp;

    /**
     * Java runs field initializers before this body, so mCallback and controlCallback already
     * exist here. updateMode comes last because it needs both backends to be built.
     */
    private PlayControlImpl() {
        mJl_bluetoothRcsp = JL_BluetoothRcsp.instantiate(CommonUtil.getContext());
        mJl_bluetoothRcsp.registerBluetoothCallback(mCallback);
        mBluetoothPlayControl = new BluetoothPlayControlImpl(mJl_bluetoothRcsp, ContextUtil.getContext());
        mLocalPlayControl = new LocalPlayControlImpl(JL_MediaPlayerServiceManager.getInstance()
                .getJl_mediaPlayer(), ContextUtil.getContext());
        updateMode(mJl_bluetoothRcsp.isDeviceMusicMode());
    }

    private JL_BluetoothRcspCallback mCallback = new JL_BluetoothRcspCallback() {
        @Override
        public boolean onDeviceCommand(byte[] op, byte[] data) {
            // The op array needs at least two bytes, and its first byte is read unsigned, so the
            // signed byte -124 compares equal to 132. The base class's return value is passed back
            // whether or not the mode changed.
            if (op.length > 1 && (op[0] & 0xff) == 132
            && !isDeviceSpeak) {
                updateMode(mJl_bluetoothRcsp.isDeviceMusicMode());
            }
            return super.onDeviceCommand(op, data);
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // Status 2 always forces local mode, whatever the device music mode is.
            if (status == 2) {
                updateMode(false);
            }
        }
    };

    private static volatile PlayControlImpl mInstance;

    public void registerPlayControlListener(PlayControlCallback callback) {
        callbackList.add(callback);
    }

    public void unregisterPlayControlListener(PlayControlCallback callback) {
        callbackList.remove(callback);
    }

    /**
     * The single callback given to the active backend. It replays each event to every registered
     * listener in registration order.
     */
    private PlayControlCallback controlCallback = new PlayControlCallback() {
        @Override
        public void onTitleChange(String title) {
            for (PlayControlCallback callback : callbackList) {
                callback.onTitleChange(title);
            }
        }

        @Override
        public void onArtistChange(String artist) {
            for (PlayControlCallback callback : callbackList) {
                callback.onArtistChange(artist);
            }
        }

        @Override
        public void onPlayStateChange(boolean isPlay) {
            for (PlayControlCallback callback : callbackList) {
                callback.onPlayStateChange(isPlay);
            }
        }

        @Override
        public void onPlayModeChange(JL_PlayMode playMode) {
            for (PlayControlCallback callback : callbackList) {
                callback.onPlayModeChange(playMode);
            }
        }

        @Override
        public void onDurationTimeChange(int time) {
            for (PlayControlCallback callback : callbackList) {
                callback.onDurationTimeChange(time);
            }
        }

        @Override
        public void onCurrentTimeChange(int time) {
            for (PlayControlCallback callback : callbackList) {
                callback.onCurrentTimeChange(time);
            }
        }

        @Override
        public void onValumeChange(int current, int max) {
            for (PlayControlCallback callback : callbackList) {
                callback.onValumeChange(current, max);
            }
        }

        @Override
        public void onCoverChange(Bitmap cover) {
            for (PlayControlCallback callback : callbackList) {
                callback.onCoverChange(cover);
            }
        }

        @Override
        public void onFailed(String message) {
            for (PlayControlCallback callback : callbackList) {
                callback.onFailed(message);
            }
        }

        @Override
        public void onDownloadStateChange(boolean isDownloading) {
            for (PlayControlCallback callback : callbackList) {
                callback.onDownloadStateChange(isDownloading);
            }
        }

        @Override
        public void onModeChange(int mode) {
            for (PlayControlCallback callback : callbackList) {
                callback.onModeChange(mode);
            }
        }
    };
}
