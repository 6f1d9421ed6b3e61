/*
 * isTracking, set between the start and stop touch callbacks, is the only state; changes made in
 * code, with fromUser false, are never reported.
 */
package com.jieli.component.listeners;

import android.widget.SeekBar;

/**
 * SeekBar监听适配：拖动时不回调，松手后以最终进度回调一次；非拖动的用户改动（如按键）立即回调
 */
public abstract class OnSeekBarChangeListerAdapter implements SeekBar.OnSeekBarChangeListener {
    private boolean isTracking = false;

    public abstract void onProgressChangeByUser(SeekBar seekBar, int progress, boolean fromUser);

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && !isTracking) {
            onProgressChangeByUser(seekBar, progress, true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTracking = false;
        // Reports the position at release even if it has not changed, so a touch that moves
        // nothing still calls back once.
        onProgressChangeByUser(seekBar, seekBar.getProgress(), true);
    }
}
