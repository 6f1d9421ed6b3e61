/*
 * Full-screen music player page that mirrors the shared PlayControlImpl and sends the user's
 * actions back to it. onCreateView builds the views and registers mPlayControlCallback, whose
 * methods update the title, artist, cover, times, seek bar, volume and play-mode icon as the
 * player reports changes. The buttons, the seek bar and the volume bar call the matching
 * PlayControlImpl methods. onResume asks the controller to refresh and start, and onDestroyView
 * pauses it and unregisters the callback, so registration follows the view's lifetime.
 */
package com.jieli.jl_aimate.ui.entertainment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jieli.ai_commonlib.playcontrol.PlayControlCallback;
import com.jieli.ai_commonlib.playcontrol.PlayControlImpl;
import com.jieli.ai_commonlib.ui.widget.DefaultMusicSeekBar;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.component.Logcat;
import com.jieli.component.listeners.OnSeekBarChangeListerAdapter;
import com.jieli.component.utils.ToastUtil;
import com.jieli.jl_aimate.MainApplication;
import com.jieli.jl_aimate.ui.base.BaseFragment;
import com.jieli.jl_aimate.util.AppUtil;
import com.youjing.aimate.R;

public class MusicDetailFragment extends BaseFragment {

    private ImageView mAblumBackground, mBackIv, mPlayModeIv, mPlayPreIv, mPlayNextIv, mPlayOrPauseIv, mCollectIv;
    private TextView tvArtist, mTimeMaxTv, mTimeStartTv, tvTrackTitle;
    private DefaultMusicSeekBar mMusicBar;
    private SeekBar mVoiceBar;
    /**
     * Set in onCreateView; onResume and the start of onDestroyView use it without a null check, so
     * they rely on onCreateView having run.
     */
    private PlayControlImpl mPlayControl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_detail, container, false);
        initView(view);
        mPlayControl = PlayControlImpl.getInstance();
        mPlayControl.registerPlayControlListener(mPlayControlCallback);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Seeking is disabled here while the device is in device music mode, and onModeChange later
     * allows it only for mode 0, so the two rules decide together whether the bar can be dragged.
     */
    @Override
    public void onResume() {
        mPlayControl.refresh();
        mMusicBar.setTouchable(!MainApplication.getApplication().getJl_bluetoothRcsp().isDeviceMusicMode());
        mPlayControl.onStart();
        super.onResume();
    }

    /**
     * Changes views of the host activity, so this fragment only works inside an activity whose
     * layout has generic_root and top_bar_generic; otherwise findViewById returns null and the
     * call throws. The host's top bar is hidden, and its root stops fitting system windows.
     */
    private void initView(View view) {
        getActivity().findViewById(R.id.generic_root).setFitsSystemWindows(false);
        getActivity().findViewById(R.id.top_bar_generic).setVisibility(View.GONE);
        mAblumBackground = view.findViewById(R.id.iv_ablum_cover);
        mBackIv = view.findViewById(R.id.circle_iv_back);
        mPlayModeIv = view.findViewById(R.id.iv_play_mode);
        mPlayPreIv = view.findViewById(R.id.iv_music_play_prev);
        mPlayNextIv = view.findViewById(R.id.iv_music_play_next);
        mPlayOrPauseIv = view.findViewById(R.id.iv_music_play_Pause);
        mCollectIv = view.findViewById(R.id.iv_music_collect);

        mMusicBar = view.findViewById(R.id.music_seek_bar);
        mVoiceBar = view.findViewById(R.id.voice_seek_bar);
        mTimeMaxTv = view.findViewById(R.id.tv_music_end_position);
        mTimeStartTv = view.findViewById(R.id.tv_music_start_position);
        tvTrackTitle = view.findViewById(R.id.tv_music_title);
        tvArtist = view.findViewById(R.id.tv_music_artist);

        mVoiceBar.setOnSeekBarChangeListener(mVoiceBarChangeListener);
        mBackIv.setOnClickListener(mOnClickListener);
        mPlayModeIv.setOnClickListener(mOnClickListener);
        mPlayPreIv.setOnClickListener(mOnClickListener);
        mPlayNextIv.setOnClickListener(mOnClickListener);
        mPlayOrPauseIv.setOnClickListener(mOnClickListener);
        mCollectIv.setOnClickListener(mOnClickListener);
        // Each progress change from the bar updates the elapsed-time label and seeks the player to
        // that position, in the same millisecond unit that onDurationTimeChange and
        // onCurrentTimeChange feed into the bar.
        mMusicBar.setOnProgressChange(new DefaultMusicSeekBar.OnProgressChange() {
            @Override
            public void onChange(int progress) {
                mTimeStartTv.setText(AppUtil.formatTime(progress));
                if (mPlayControl != null) {
                    mPlayControl.seekTo(progress);
                }
            }

            @Override
            public void onStartMove(int currentProgress) {

            }

            @Override
            public void onStopMove(int currentProgress) {

            }
        });
    }

    /**
     * One listener serves every control button and dispatches by view id; ids without a case, such
     * as the collect button, do nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.circle_iv_back:
                    getActivity().onBackPressed();
                    break;
                case R.id.iv_play_mode:
                    mPlayControl.setNextPlaymode();
                    break;
                case R.id.iv_music_play_prev:
                    mPlayControl.playPre();
                    break;
                case R.id.iv_music_play_next:
                    mPlayControl.playNext();
                    break;
                case R.id.iv_music_play_Pause:
                    mPlayControl.playOrPause();
                    break;
                default:
            }
        }
    };
    /**
     * When the user drags with no connected Bluetooth device, only a toast is shown and the volume
     * stays unchanged; otherwise the bar's current progress is sent as the new volume. Changes
     * made by onValumeChange are skipped because fromUser is false.
     */
    private SeekBar.OnSeekBarChangeListener mVoiceBarChangeListener = new OnSeekBarChangeListerAdapter() {

        @Override
        public void onProgressChangeByUser(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && JL_BluetoothRcsp.instantiate(getContext()).getConnectedDevice() == null) {
                ToastUtil.showToastShort(R.string.ble_not_connected);
            } else if (fromUser && mPlayControl != null) {
                mPlayControl.setVolume(seekBar.getProgress());
            }
        }
    };

    /**
     * Pauses the controller and unregisters the callback before the base teardown, so no player
     * update reaches views that are gone; the cover view is cleared, and the callbacks' null
     * checks then skip it.
     */
    @Override
    public void onDestroyView() {
        mPlayControl.onPause();
        //执行内存回收 防止内存泄露
        mAblumBackground = null;
        if (mPlayControl != null) {
            mPlayControl.unregisterPlayControlListener(mPlayControlCallback);
        }
        super.onDestroyView();
    }

    public static MusicDetailFragment newInstance() {
        return new MusicDetailFragment();
    }

    /**
     * Returns true unconditionally, so every callback that checks it goes on to update the views.
     */
    private boolean isRefreshView() {
        return true;
    }

    private PlayControlCallback mPlayControlCallback = new PlayControlCallback() {
        @Override
        public void onTitleChange(String title) {
            Logcat.i(TAG, "----------------------onTitleChange----------" + title);
            if (!isRefreshView()) return;
            if (tvTrackTitle != null) {
                tvTrackTitle.setText(title);
            }
            // When the current track's getLocal() value is non-zero, each title change resets the
            // cover to a default background; a later onCoverChange can replace it.
            if (mApplication.getJL_MusicPlayer().getCurrentPlayMusic() != null && mApplication.getJL_MusicPlayer().getCurrentPlayMusic().getLocal() != 0 && mAblumBackground != null) {
                mAblumBackground.setImageResource(R.mipmap.bg_default_long);
            }
        }

        @Override
        public void onArtistChange(String artist) {
            Logcat.i(TAG, "----------------------onArtistChange----------" + artist);
            if (!isRefreshView()) return;
            if (tvArtist != null) {
                tvArtist.setText(artist);
            }
        }


        @Override
        public void onPlayStateChange(boolean isPlay) {
            if (mPlayOrPauseIv != null) {
                mPlayOrPauseIv.setImageResource(isPlay ? R.mipmap.ic_music_pause : R.mipmap.ic_music_play);
            }
        }

        @Override
        public void onPlayModeChange(JL_PlayMode playmode) {
            if (!isRefreshView()) return;
            switchPlayMode(playmode);
        }

        // Duration sets the seek bar's maximum, and onCurrentTimeChange sets its progress on the
        // same scale: a duration of 185000 gives a max of 185000, and a current time of 92500 then
        // puts the thumb halfway.
        @Override
        public void onDurationTimeChange(int durationMs) {
            if (!isRefreshView()) return;
            if (mTimeMaxTv != null) {
                mTimeMaxTv.setText(AppUtil.formatTime(durationMs));
            }
            if (mMusicBar != null) {
                mMusicBar.setMax(durationMs);
            }
        }

        @Override
        public void onCurrentTimeChange(int currentTimeMs) {
            if (!isRefreshView()) return;
            if (mTimeStartTv != null) {
                mTimeStartTv.setText(AppUtil.formatTime(currentTimeMs));
            }
            if (mMusicBar != null) {
                mMusicBar.setProgress(currentTimeMs);
            }
        }

        @Override
        public void onValumeChange(int progress, int max) {
            if (!isRefreshView()) return;
            if (mVoiceBar != null) {
                mVoiceBar.setMax(max);
                mVoiceBar.setProgress(progress);
            }
        }

        // A null bitmap falls back to the default detail background instead of leaving the
        // previous cover showing.
        @Override
        public void onCoverChange(Bitmap bitmap) {
            if (!isRefreshView()) return;
            if (mAblumBackground != null) {
                if (bitmap != null) {
                    mAblumBackground.setImageBitmap(bitmap);
                } else {
                    mAblumBackground.setImageResource(R.mipmap.bg_music_detail);
                }
            }
        }

        @Override
        public void onDownloadStateChange(boolean isDownload) {
        }

        @Override
        public void onFailed(String message) {
            if (!isRefreshView()) return;
            showToastShort(message);
        }

        // Seeking is enabled only for mode 0; any other mode makes the music bar untouchable.
        @Override
        public void onModeChange(int mode) {
            if (!isRefreshView()) return;
            mMusicBar.setTouchable(mode == 0);
        }

    };

    /**
     * 播放模式
     */
    private void switchPlayMode(JL_PlayMode playMode) {
        // Maps each play mode to its icon. NONE sets no icon and instead asks the controller to
        // switch to ALL_LOOP.
        switch (playMode) {
            case SEQUENCE:
                mPlayModeIv.setImageResource(R.mipmap.ic_default_play_mode_sequence);
                break;
            case ONE_LOOP:
                mPlayModeIv.setImageResource(R.mipmap.ic_default_play_mode_single);
                break;
            case FOLDER_LOOP:
                mPlayModeIv.setImageResource(R.mipmap.ic_default_play_mode_floder_cycle);
                break;
            case ALL_RANDOM:
                mPlayModeIv.setImageResource(R.mipmap.ic_default_play_mode_random);
                break;
            case ALL_LOOP:
                mPlayModeIv.setImageResource(R.mipmap.ic_default_play_mode_looper);
                break;
            case DEVICE_LOOP:
                mPlayModeIv.setImageResource(R.mipmap.ic_default_play_mode_device_cycle);
                break;
            case NONE:
                mPlayControl.setPlaymode(JL_PlayMode.ALL_LOOP);
                break;
        }
    }
}
