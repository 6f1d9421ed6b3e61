/*
 * Adapts a Bluetooth device's own music player to the PlayControl interface. Commands go out
 * through JL_BluetoothRcsp with a response callback, and device-pushed events come back through a
 * registered RCSP callback that is forwarded to the single PlayControlCallback. When the shared
 * TF-mode flag is set, transport calls clear it and hand off to AiRcspManager's recover methods
 * instead of talking to the device. Play time is kept locally: device time reports set
 * currentTime, and a Handler runnable adds one second per tick while onStart/onPause mark the
 * screen as foreground. release unregisters the callback and stops the ticker.
 */
package com.jieli.ai_commonlib.playcontrol;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.jieli.ai_commonlib.BaseSpeechAiHandler;
import com.jieli.ai_commonlib.R;
import com.jieli.ai_commonlib.communicaion.AiRcspManager;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspRespond;
import com.jieli.component.Logcat;
import com.jieli.component.utils.ToastUtil;

/**
 * 设备控制
 */
class BluetoothPlayControlImpl implements PlayControl {
    private String tag = getClass().getSimpleName();
    private JL_BluetoothRcsp mJl_bluetoothRcsp;
    private PlayControlCallback mPlayControlCallback;
    /**
     * Gates the one-second ticker: the runnable stops rescheduling itself as soon as this is
     * false.
     */
    private boolean isForeground = false;//是否是前台
    /**
     * Static, so it is shared by every instance; true after a successful setVolume and blocks
     * further volume changes until refresh, a connection event or a device volume report clears
     * it.
     */
    private static boolean isSetVolume = false;//是否正在设置声音
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * construction must happen on a looper thread, normally the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Current play position in milliseconds, seeded from device reports in seconds and advanced
     * locally by the ticker.
     */
    private int currentTime;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isForeground) {
                mHandler.removeCallbacks(mRunnable);
                return;
            }
            currentTime += 1000;
            // Removing before re-posting keeps at most one pending tick, so a position of 65000
            // becomes exactly 66000 one second later rather than advancing twice.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 1000);
            if (mPlayControlCallback != null) {
                mPlayControlCallback.onCurrentTimeChange(currentTime);
            }
        }
    };
    private Context mContext;

    /**
     * 构造函数
     *
     * @param jl_bluetoothRcsp sdk
     * @param context          上下文
     */
    public BluetoothPlayControlImpl(JL_BluetoothRcsp jl_bluetoothRcsp, Context context) {
        this.mJl_bluetoothRcsp = jl_bluetoothRcsp;
        // The callback stays registered for the lifetime of this object; release removes it.
        jl_bluetoothRcsp.registerBluetoothCallback(mJl_bluetoothRcspCallback);
        // Only the application context is kept, so this object does not hold on to the passed-in
        // context itself.
        mContext = context.getApplicationContext();
    }


    @Override
    public void playNext() {
        // In TF mode the flag is cleared first, so the next call goes to the device directly.
        if (BaseSpeechAiHandler.isTfMode()) {
            BaseSpeechAiHandler.setTfMode(false);
            AiRcspManager.recoverModeAndNext();
        } else {
            mJl_bluetoothRcsp.deviceMusicPlayNext(new JL_BluetoothRcspRespond() {
                @Override
                public void onRespond(int status, int data) {
                    super.onRespond(status, data);
                    // status 5: retry, status 0: success
                    if (status == 5) {
                        // The retry re-sends the whole command by calling the method again.
                        playNext();
                    } else if (status == 0) {
                        Logcat.e("playNext", "--------------------------------------------");
                        // After a successful skip, refresh pushes the new title, mode, volume and
                        // play state to the callback.
                        refresh();
                    } else {
                        if (mPlayControlCallback != null) {
                            mPlayControlCallback.onFailed(mContext.getResources().getString(R.string.play_tf_res_failed));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void playOrPause() {
        // The choice relies on the play state last cached by the SDK, not on a fresh query.
        if (mJl_bluetoothRcsp.isDeviceMusicPlay()) {
            pause();
        } else {
            play();
        }
    }

    @Override
    public void playPre() {
        if (BaseSpeechAiHandler.isTfMode()) {
            BaseSpeechAiHandler.setTfMode(false);
            AiRcspManager.recoverModeAndPrev();
        } else {
            mJl_bluetoothRcsp.deviceMusicPlayPrev(new JL_BluetoothRcspRespond() {
                @Override
                public void onRespond(int status, int data) {
                    super.onRespond(status, data);
                    if (status == 5) {
                        playPre();
                    } else if (status == 0) {
                        refresh();
                    } else {
                        if (mPlayControlCallback != null) {
                            mPlayControlCallback.onFailed(mContext.getResources().getString(R.string.play_tf_res_failed));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void play() {
        if (BaseSpeechAiHandler.isTfMode()) {
            BaseSpeechAiHandler.setTfMode(false);
            AiRcspManager.recoverModeAndPlay();
        } else {
            mJl_bluetoothRcsp.deviceMusicPlay(new JL_BluetoothRcspRespond() {
                @Override
                public void onRespond(int status, int data) {
                    super.onRespond(status, data);
                    // Unlike next/previous, a successful play does not call refresh; the new play
                    // state arrives through onDeviceCommand.
                    if (status == 5) {
                        play();
                    } else {
                        if (status != 0 && mPlayControlCallback != null) {
                            mPlayControlCallback.onFailed(mContext.getResources().getString(R.string.play_tf_res_failed));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void pause() {
        if (BaseSpeechAiHandler.isTfMode()) {
            BaseSpeechAiHandler.setTfMode(false);
            AiRcspManager.recoverModeAndPause();
        } else {
            mJl_bluetoothRcsp.deviceMusicPause(new JL_BluetoothRcspRespond() {
                @Override
                public void onRespond(int status, int data) {
                    super.onRespond(status, data);
                    if (status == 5) {
                        pause();
                    } else {
                        if (status != 0 && mPlayControlCallback != null && mContext != null) {
                            mPlayControlCallback.onFailed(mContext.getResources().getString(R.string.play_tf_res_failed));
                        }
                    }
                }
            });
        }
    }

    /**
     * The call has no effect on the device.
     */
    @Override
    public void seekTo(int position) {
    }

    @Override
    public void setVolume(final int value) {
        // Requests are dropped silently while a previous set is locked in or no device is
        // connected; a status-5 retry passes through this same guard again.
        if (!isSetVolume && mJl_bluetoothRcsp.getConnectedDevice() != null) {
            mJl_bluetoothRcsp.setVolume(value, new JL_BluetoothRcspRespond() {
                @Override
                public void onRespond(int status, int data) {
                    super.onRespond(status, data);
                    if (status == 5) {
                        setVolume(value);
                    } else if (status == 0) {
                        // Locks volume changes until the device confirms the new level through
                        // onCurrentVolumeCallback or onMaxVolumeCallback.
                        isSetVolume = true;
                        ToastUtil.showToastTop("当前音量：" + value, Toast.LENGTH_SHORT);
                    } else {
                        if (mPlayControlCallback != null) {
                            mPlayControlCallback.onFailed(mContext.getResources().getString(R.string.set_volume_failed));
                        }
                    }
                }
            });
        }
    }

    private void volumeUp(int step) {
        Logcat.i("zzc", "volumeUp : " + mJl_bluetoothRcsp.getStateInfos().currentVolume);
        if (isSetVolume || mJl_bluetoothRcsp.getConnectedDevice() == null) {
            return;
        }
        // Example: current 28, max 30, step 6 gives 34, which is clamped to 30; at exactly 30 only
        // a toast is shown and no command is sent.
        int volume = mJl_bluetoothRcsp.getStateInfos().currentVolume;
        int maxVolume = mJl_bluetoothRcsp.getStateInfos().maxVolume;
        if (volume == maxVolume) {
            ToastUtil.showToastTop("当前音量：" + volume, Toast.LENGTH_SHORT);
            return;
        }
        volume += step;
        if (volume > maxVolume) {
            volume = maxVolume;
        }
        setVolume(volume);
    }

    @Override
    public void volumeUp() {
        // Voice or button presses move six steps; the ByHand variants move one step.
        volumeUp(6);
    }

    @Override
    public void volumeDown() {
        volumeDown(6);
    }

    private void volumeDown(int step) {
        Logcat.i("zzc", "volumeDown : " + mJl_bluetoothRcsp.getStateInfos().currentVolume);
        if (isSetVolume || mJl_bluetoothRcsp.getConnectedDevice() == null) {
            return;
        }
        int volume = mJl_bluetoothRcsp.getStateInfos().currentVolume;
        if (volume == 0) {
            ToastUtil.showToastTop("当前音量：" + volume, Toast.LENGTH_SHORT);
            return;
        }
        // Example: current 4 with step 6 gives -2, which is floored to 0.
        volume = Math.max(volume - step, 0);
        setVolume(volume);
    }

    @Override
    public void volumeDownByHand() {
        volumeDown(1);
    }

    @Override
    public void volumeUpByHand() {
        volumeUp(1);
    }

    @Override
    public void setPlaymode(final JL_PlayMode playmode) {
        // The enum's value is sent as the device's play-mode code, which getPlayMode maps back.
        mJl_bluetoothRcsp.deviceMusicSetPlayMode(playmode.getValue(), new JL_BluetoothRcspRespond() {
            @Override
            public void onRespond(int status, int data) {
                super.onRespond(status, data);
                if (status == 5) {
                    setPlaymode(playmode);
                } else {
                    if (status != 0 && mPlayControlCallback != null) {
                        mPlayControlCallback.onFailed(mContext.getResources().getString(R.string.set_play_mode_failed));
                    }
                }
            }
        });
    }

    @Override
    public void setNextPlaymode() {
        int currentPlayMode = mJl_bluetoothRcsp.getStateInfos().currentPlayMode;
        // Play modes are single bits: 1, 2, 4, 8 and 16. Shifting left gives the next one, so 4
        // becomes 8. 16 becomes 32, which wraps to 1, as does a current value of 0 (not known).
        currentPlayMode = currentPlayMode << 1;
        if (currentPlayMode > 16 || currentPlayMode <= 0) {
            currentPlayMode = 1;
        }
        mJl_bluetoothRcsp.deviceMusicSetPlayMode(currentPlayMode, new JL_BluetoothRcspRespond() {
            @Override
            public void onRespond(int status, int data) {
                super.onRespond(status, data);
                if (status == 5) {
                    // The retry recomputes the target from the cached mode, so it asks for the
                    // same next mode while the device has not changed.
                    setNextPlaymode();
                } else {
                    if (status != 0 && mPlayControlCallback != null) {
                        mPlayControlCallback.onFailed(mContext.getResources().getString(R.string.set_play_mode_failed));
                    }
                }
            }
        });
    }

    @Override
    public void setPlayControlCallback(PlayControlCallback playControlCallback) {
        mPlayControlCallback = playControlCallback;
    }

    @Override
    public void refresh() {
        // Without a callback nothing is pushed and the volume lock is not cleared.
        if (mJl_bluetoothRcsp != null && mPlayControlCallback != null) {
            mPlayControlCallback.onDownloadStateChange(false);
            if (isPlay()) {
                // The position request is only made while playing; a paused device keeps the last
                // reported time.
                requestMusicStartPosition();
            }

            mPlayControlCallback.onPlayStateChange(mJl_bluetoothRcsp.isDeviceMusicPlay());
            mPlayControlCallback.onTitleChange(mJl_bluetoothRcsp.getStateInfos().fileNmae);
            mPlayControlCallback.onArtistChange("");
            mPlayControlCallback.onPlayModeChange(getPlayMode(mJl_bluetoothRcsp.getStateInfos().currentPlayMode));
            mPlayControlCallback.onValumeChange(mJl_bluetoothRcsp.getStateInfos().currentVolume, mJl_bluetoothRcsp.getStateInfos().maxVolume);
            // The device reports only a file name, so artist is blank and there is no cover.
            mPlayControlCallback.onCoverChange(null);
            // Clearing the lock here re-enables volume changes after each full state push.
            isSetVolume = false;
        }
    }

    private void requestMusicStartPosition() {
        // Asks the music mode for its current and total time attributes.
        int[] attributes = new int[]{JL_BluetoothRcsp.ATTR_CURRENT_TIME, JL_BluetoothRcsp.ATTR_TOTAL_TIME};
        mJl_bluetoothRcsp.getModeAttributeValue(attributes, mJl_bluetoothRcsp.getDeviceMusicModeIndex(), new JL_BluetoothRcspRespond() {
            @Override
            public void onRespond(int status, int data) {
                super.onRespond(status, data);
                if (status == 5) {
                    // Status 5 retries through refresh, which re-checks the play state and repeats
                    // the full state push.
                    refresh();
                } else if (status == 0) {
                    // On success nothing else happens here; the ticker is only restarted by
                    // onDeviceMusicCurrentPlayTimeCallback.
                    Logcat.e("getModeAttributeValue", "----------------------------------------------");
                } else {
                    // Any other status stops the local ticker, so the shown time freezes.
                    mHandler.removeCallbacks(mRunnable);
                }
            }
        });
    }

    @Override
    public void release() {
        mHandler.removeCallbacks(mRunnable);
        mJl_bluetoothRcsp.unregisterBluetoothCallback(mJl_bluetoothRcspCallback);
    }

    @Override
    public boolean isPlay() {
        return mJl_bluetoothRcsp.isDeviceMusicPlay();
    }

    @Override
    public void onStart() {
        isForeground = true;
        // currentTime is not reset, so ticking resumes from the last known value.
        if (isPlay()) {
            mHandler.post(mRunnable);
        }
    }

    @Override
    public void onPause() {
        isForeground = false;
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Maps the device's single-bit play-mode codes to the enum; any other value, including 0,
     * becomes NONE.
     */
    private JL_PlayMode getPlayMode(int currentPlayMode) {
        JL_PlayMode jl_playMode;
        switch (currentPlayMode) {
            case 4://单曲
                jl_playMode = JL_PlayMode.ONE_LOOP;
                break;
            case 2://设备循环
                jl_playMode = JL_PlayMode.DEVICE_LOOP;
                break;
            case 1://全部循环
                jl_playMode = JL_PlayMode.ALL_LOOP;
                break;
            case 8://全部随机
                jl_playMode = JL_PlayMode.ALL_RANDOM;
                break;
            case 16://文件夹循环
                jl_playMode = JL_PlayMode.FOLDER_LOOP;
                break;
            default:
                jl_playMode = JL_PlayMode.NONE;
                break;
        }
        return jl_playMode;
    }

    private JL_BluetoothRcspCallback mJl_bluetoothRcspCallback = new JL_BluetoothRcspCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // A new connection clears the volume lock left from an earlier device.
            isSetVolume = false;
        }

        @Override
        public boolean onDeviceCommand(byte[] bytes, byte[] data) {
            if (mPlayControlCallback == null) {
                return false;
            }
            // The command is treated as a play-status change only when its set index is the music
            // mode index, the frame has more than four bytes and its third byte is 0x03; a fourth
            // byte of 0x00 means playing.
            int cmdSetIndex = bytes[1] & 0xff;
            if (cmdSetIndex == mJl_bluetoothRcsp.getDeviceMusicModeIndex() && bytes.length > 4
                    && (bytes[2] & 0xff) == 0x03) {
                int playStatus = bytes[3] & 0xff;
                boolean isPlaying = playStatus == 0x00;
                if (isPlaying) {
                    // When playing, a position request lets the time callbacks restart the ticker;
                    // otherwise the ticker stops.
                    requestMusicStartPosition();
                } else {
                    mHandler.removeCallbacks(mRunnable);
                }
                mPlayControlCallback.onPlayStateChange(isPlaying);
            } else if (bytes[0] == (byte) 0x84 && bytes[1] == 0x00) {
                mHandler.removeCallbacks(mRunnable);
            }
            // The super result is returned, so the base class's handling still runs after ours.
            return super.onDeviceCommand(bytes, data);
        }

        @Override
        public void onMaxVolumeCallback(int maxVol) {
            // Any volume report from the device releases the lock set by a successful setVolume.
            isSetVolume = false;
            super.onMaxVolumeCallback(maxVol);
            if (mPlayControlCallback != null) {
                mPlayControlCallback.onValumeChange(mJl_bluetoothRcsp.getStateInfos().currentVolume, maxVol);
            }
        }

        @Override
        public void onCurrentVolumeCallback(int currentVol) {
            isSetVolume = false;
            super.onCurrentVolumeCallback(currentVol);
            if (mPlayControlCallback != null) {
                mPlayControlCallback.onValumeChange(currentVol, mJl_bluetoothRcsp.getStateInfos().maxVolume);
            }
        }

        @Override
        public void onDeviceMusicPlayFileNameCallback(String fileName) {
            super.onDeviceMusicPlayFileNameCallback(fileName);
            if (mPlayControlCallback != null) {
                mPlayControlCallback.onTitleChange(fileName);
                mPlayControlCallback.onArtistChange("");
                mPlayControlCallback.onCoverChange(null);
            }
        }

        @Override
        public void onDeviceMusicCurrentPlayTimeCallback(int second) {
            super.onDeviceMusicCurrentPlayTimeCallback(second);
            if (mPlayControlCallback != null) {
                // Example: a report of 42 seconds sets 42000 ms, which is passed to
                // onCurrentTimeChange; if the screen is in the foreground, the freshly posted tick
                // then reports 43000 right away and continues each second.
                currentTime = second * 1000;
                // The ticker is only restarted while the device reports playing, so a paused
                // device shows a fixed time.
                if (mJl_bluetoothRcsp.isDeviceMusicPlay()) {
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.post(mRunnable);
                }
                mPlayControlCallback.onCurrentTimeChange(currentTime);
            }
        }

        @Override
        public void onDeviceMusicStartTimeCallback(int second) {
            // The start time is not used by this class.
            super.onDeviceMusicStartTimeCallback(second);
        }

        @Override
        public void onDeviceMusicTotalTimeCallback(int second) {
            super.onDeviceMusicTotalTimeCallback(second);
            if (mPlayControlCallback != null) {
                // Converts seconds to milliseconds, e.g. 215 becomes 215000, matching the unit of
                // currentTime.
                mPlayControlCallback.onDurationTimeChange(second * 1000);
            }
        }

        @Override
        public void onDeviceMusicCurrentPlayModeCallback(int playMode) {
            super.onDeviceMusicCurrentPlayModeCallback(playMode);
            Logcat.e(tag, "-------------onDeviceMusicCurrentPlayModeCallback---------------" + playMode);
            if (mPlayControlCallback != null) {
                // Mode changes from the device are mapped the same way as in refresh.
                mPlayControlCallback.onPlayModeChange(getPlayMode(playMode));
            }
        }
    };
}
