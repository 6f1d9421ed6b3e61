/*
 * Pages through the files of one device directory over the RCSP link, hands each page to the view,
 * plays a chosen file and forwards the device's playing-cluster updates for the current
 * directory's device. start registers the device callback and asks for a page. release unregisters
 * the callback and clears the current path, so replies still in flight are dropped. Reads depend
 * on mCurrentPath, startIndex and loading: setCurrentPath resets them, loadMore sends one read at
 * a time, and each returned page moves startIndex forward by its item count.
 */
package com.jieli.bluetooth.utils.res;

import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspRespond;
import com.jieli.component.Logcat;

import java.util.List;

/**
 * 设备文件内容获取的presenter：按页读取当前目录，播放文件，报告正在播放的文件
 */
public class JL_DeviceResPresenter implements JL_DeviceResContract.DeviceResPrester {
    private static final String TAG = "JL_DeviceResPresenter";
    private JL_DeviceResContract.DeviceResView mView;
    private JL_BluetoothRcsp mJl_bluetoothRcsp;
    /**
     * Shared device-music instance through which reads, plays and playing-cluster lookups go.
     */
    private JL_BluetoothRcspDeviceMusic mDeviceMusic = JL_BluetoothRcspDeviceMusic.getInstance();
    private JL_BluetoothRcspDeviceMusic.JL_DevicePath mCurrentPath;
    /**
     * Number of items asked for in each read; loadMore passes it as the count, with startIndex as
     * the offset.
     */
    private int pageSize = 20;
    /**
     * Offset of the next read within mCurrentPath. It is reset to 0 when the directory changes and
     * advanced by the size of each page.
     */
    private int startIndex;
    /**
     * 一页在读时不再发读取
     */
    private boolean loading;

    /**
     * The presenter hands itself to the view through setPresenter as soon as it is built.
     */
    public JL_DeviceResPresenter(JL_DeviceResContract.DeviceResView view, JL_BluetoothRcsp bluetoothRcsp) {
        mView = view;
        mJl_bluetoothRcsp = bluetoothRcsp;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        mJl_bluetoothRcsp.registerBluetoothCallback(mCallback);
        // With no path set yet, loadMore returns at once, so the first page loads only after
        // setCurrentPath.
        loadMore();
    }

    @Override
    public void release() {
        mJl_bluetoothRcsp.unregisterBluetoothCallback(mCallback);
        // 还没回来的页不再交给已销毁的view
        mCurrentPath = null;
    }

    @Override
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * 换目录：从第一项重新读，上一目录还没回来的页丢弃
     */
    @Override
    public void setCurrentPath(JL_BluetoothRcspDeviceMusic.JL_DevicePath currentPath) {
        mCurrentPath = currentPath;
        startIndex = 0;
        // Clearing loading lets the read for the new directory go out at once; the path check then
        // ignores the old directory's reply.
        loading = false;
        mView.onReadReadPathChange(currentPath);
        // Shows the device's current playing cluster right away instead of waiting for the next
        // push.
        mView.onPlayCulsterChange(mDeviceMusic.getPlayingCluster(currentPath.getDevIndex()));
    }

    @Override
    public JL_BluetoothRcspDeviceMusic.JL_DevicePath getCurrentPath() {
        return mCurrentPath;
    }

    @Override
    public void loadMore() {
        if (mCurrentPath == null || loading) return;
        loading = true;
        int result = mDeviceMusic.readFiles(mCurrentPath, startIndex, pageSize, new JL_BluetoothRcspDeviceMusic.OnReadFilesCallback() {
            @Override
            public void onReadFiles(JL_BluetoothRcspDeviceMusic.JL_DevicePath path, List<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem> items, byte deviceIndex, boolean isEnd) {
                // Identity check: replies for a directory left through setCurrentPath or release
                // are discarded without touching loading or startIndex.
                if (path != mCurrentPath) return;
                loading = false;
                // Example: with pageSize 20, a first reply of 20 items moves startIndex from 0 to
                // 20, and the next loadMore reads from item 20.
                startIndex += items.size();
                // The second argument is true while the device reports that more items remain.
                mView.onReadFilesSuccessed(items, !isEnd);
            }

            @Override
            public void onReadFailed(JL_BluetoothRcspDeviceMusic.JL_DevicePath path, int status) {
                if (path != mCurrentPath) return;
                loading = false;
                // 5: 设备忙，再读一次
                if (status == 5) {
                    // loading was cleared just above, so this call sends a fresh read at the same
                    // startIndex.
                    loadMore();
                    return;
                }
                mView.onReadFilesFailed("read " + path.getPathName() + " failed, status=" + status);
            }
        });
        // A non-zero result means the request was not sent, so loading is cleared here; if it
        // stayed set, every later loadMore would return early.
        if (result != 0) {
            loading = false;
            mView.onReadFilesFailed("read " + mCurrentPath.getPathName() + " not sent, result=" + result);
        }
    }

    @Override
    public void playFile(final JL_BluetoothRcspDeviceMusic.JL_FileInfoItem fileItem, final byte playType, final byte filePlayType) {
        int result = mDeviceMusic.playFile(fileItem, playType, filePlayType, new JL_BluetoothRcspRespond() {
            @Override
            public void onRespond(int status, int data) {
                super.onRespond(status, data);
                Logcat.i(TAG, "playFile status=" + status);
                // Same status 5 as in loadMore's read failure: the identical play request is sent
                // again.
                if (status == 5) {
                    playFile(fileItem, playType, filePlayType);
                } else if (status != 0) {
                    mView.onPlayFileFailed();
                }
            }
        });
        // A non-zero result means the play command was not sent, so the failure is reported here.
        if (result != 0) mView.onPlayFileFailed();
    }

    private JL_BluetoothRcspCallback mCallback = new JL_BluetoothRcspCallback() {
        @Override
        public void onDeviceMusicPlayClusterCallback(byte deviceIndex, int cluster) {
            super.onDeviceMusicPlayClusterCallback(deviceIndex, cluster);
            // Pushes for other devices are ignored, and so are all pushes once release has cleared
            // the path.
            if (mCurrentPath != null && mCurrentPath.getDevIndex() == deviceIndex) {
                mView.onPlayCulsterChange(cluster);
            }
        }
    };
}
