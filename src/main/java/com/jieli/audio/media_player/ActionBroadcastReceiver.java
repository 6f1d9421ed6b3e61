/*
 * Turns media button broadcasts into calls on one static MediaSessionCompat.Callback set through
 * setCallback; until it is set, every broadcast is ignored. Only key-down events are acted on, and
 * the play/pause and headset hook keys toggle according to whether the shared JL_MediaPlayer is
 * playing.
 */
package com.jieli.audio.media_player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.jieli.audio.base.Logcat;

/**
 * 媒体按键广播，按键按下时转成播放器会话的命令
 */
public class ActionBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "ActionBroadcastReceiver";
    /**
     * Static, so a callback set once reaches any receiver instance.
     */
    private static MediaSessionCompat.Callback sCallback;

    public static void setCallback(MediaSessionCompat.Callback callback) {
        sCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (sCallback == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // 按下和抬起各有一次广播，只在按下时处理
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        Logcat.i(TAG, "media button: " + event.getKeyCode());
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                sCallback.onPlay();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                sCallback.onPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                // The player itself is asked for its state, so one toggle key pauses while playing
                // and plays otherwise.
                if (JL_MediaPlayer.instantiate(context).isPlaying()) {
                    sCallback.onPause();
                } else {
                    sCallback.onPlay();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                sCallback.onSkipToNext();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                sCallback.onSkipToPrevious();
                break;
            // Any other key is ignored.
            default:
                break;
        }
    }
}
