package com.jieli.bluetooth;

import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic;

/*
 * Stand-in for the helper of Jieli's Bluetooth RCSP SDK that names a speaker storage.
 */
public class RCSPUtil {

    public static String getDeviceNameByIndex(byte deviceIndex) {
        switch (deviceIndex) {
            case JL_BluetoothRcspDeviceMusic.DEVICE_SD:
                return "SD卡";
            case JL_BluetoothRcspDeviceMusic.DEVICE_USB:
                return "U盘";
            default:
                return "未知设备";
        }
    }
}
