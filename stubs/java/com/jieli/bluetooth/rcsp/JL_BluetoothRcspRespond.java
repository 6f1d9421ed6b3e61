package com.jieli.bluetooth.rcsp;

/*
 * Stand-in for the answer listener of Jieli's Bluetooth RCSP SDK: the speaker's answer to one
 * command, delivered on the main looper. status: 0 done, 5 busy (send again), other failed;
 * data: a value the command returns (0 when none).
 */
public abstract class JL_BluetoothRcspRespond {

    public void onRespond(int status, int data) {
    }
}
