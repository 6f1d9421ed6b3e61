/*
 * Pairs a presenter contract, which takes paging settings, a current device path and play
 * requests, with a view contract that receives path changes, play cluster changes, pages of file
 * items, and failures; the view is handed its presenter through setPresenter.
 */
package com.jieli.bluetooth.utils.res;

import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic;

import java.util.List;

/**
 * 设备文件内容获取
 */
public interface JL_DeviceResContract {

    interface DeviceResPrester {
        void start();

        void release();

        void setPageSize(int pageSize);

        void setStartIndex(int startIndex);

        void setCurrentPath(JL_BluetoothRcspDeviceMusic.JL_DevicePath currentPath);

        JL_BluetoothRcspDeviceMusic.JL_DevicePath getCurrentPath();

        void loadMore();

        void playFile(JL_BluetoothRcspDeviceMusic.JL_FileInfoItem fileItem, byte playType, byte filePlayType);
    }

    interface DeviceResView {
        void setPresenter(DeviceResPrester presenter);

        void onReadReadPathChange(JL_BluetoothRcspDeviceMusic.JL_DevicePath currentPath);

        void onPlayCulsterChange(int cluster);

        /**
         * Each page comes as a list together with a flag for whether more items follow.
         */
        void onReadFilesSuccessed(List<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem> fileInfoItems, boolean hasMore);

        void onReadFilesFailed(String msg);

        void onPlayFileFailed();
    }
}
