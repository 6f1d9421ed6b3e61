/*
 * Lets a subclass browse the folders of one storage on a connected device through a
 * JL_DeviceResPresenter, and hands each loaded page to the subclass through handleDirCallback.
 * onActivityCreated takes the storage from the arguments, sets its root as the current path and
 * starts the presenter. nextDevice, backToParent and enterDir each set a new path and ask the
 * presenter to load it, and currentDeviceIndex records which storage is being browsed. The
 * presenter answers through the DeviceResView callbacks: a path change clears the list, and each
 * page of files either asks for the next page or, after the last one, shows the empty-folder text
 * if the list is still empty.
 */
package com.jieli.ai_commonlib.ui.fragments.deviceres;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jieli.ai_commonlib.R;
import com.jieli.ai_commonlib.ui.adapters.DefaultDeviceResAdapter;
import com.jieli.ai_commonlib.ui.base.CommonFragment;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic;
import com.jieli.bluetooth.utils.res.JL_DeviceResContract;
import com.jieli.bluetooth.utils.res.JL_DeviceResPresenter;
import com.jieli.component.Logcat;
import com.jieli.component.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览一个设备存储器的目录：子类的布局用 fragment_default_device_res 的 id，
 * 列表数据由 handleDirCallback 交给子类
 */
public abstract class AbstractDeviceResFragment extends CommonFragment implements JL_DeviceResContract.DeviceResView {
    /**
     * arguments 里要浏览的存储器序号
     */
    public static final String KEY_DEVICE_INDEX = "device_index";
    /**
     * 正在浏览的存储器
     */
    protected byte currentDeviceIndex = -1;
    /**
     * 子类显示的存储器
     */
    protected byte deviceIndex = -1;
    /**
     * Filled only by setPresenter; every other method reaches the presenter through this field.
     */
    protected JL_DeviceResContract.DeviceResPrester mPresenter;

    /**
     * Called once per page while a directory is read; isEnd is true only for the last page, so a
     * subclass can append pages and treat its list as complete then.
     */
    protected abstract void handleDirCallback(JL_BluetoothRcspDeviceMusic.JL_DevicePath path, List<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem> items, byte deviceIndex, boolean isEnd);

    protected abstract void onDeviceIndexChange(byte deviceIndex);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The new presenter is not kept here; the lines below use mPresenter, which is set only
        // through setPresenter.
        new JL_DeviceResPresenter(this, JL_BluetoothRcsp.instantiate(getContext()));
        // Without arguments the SD storage is browsed; with arguments that lack KEY_DEVICE_INDEX,
        // Bundle.getByte yields 0.
        byte index = getArguments() == null ? JL_BluetoothRcspDeviceMusic.DEVICE_SD : getArguments().getByte(KEY_DEVICE_INDEX);
        currentDeviceIndex = index;
        onDeviceIndexChange(index);
        mPresenter.setCurrentPath(new JL_BluetoothRcspDeviceMusic.JL_DevicePath(index));
        mPresenter.start();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the presenter created in onActivityCreated.
        mPresenter.release();
        super.onDestroyView();
    }

    @Override
    public void setPresenter(JL_DeviceResContract.DeviceResPrester presenter) {
        mPresenter = presenter;
    }

    /**
     * 换到下一个在线的存储器，从根目录开始
     */
    protected void nextDevice() {
        List<Byte> devices = JL_BluetoothRcspDeviceMusic.getInstance().getOnlineDevices();
        if (devices.isEmpty()) return;
        // Cycles through the online storages in list order: with online storages [A, B] and B
        // current, index 1 + 1 wraps to 0 and A is chosen; if the current storage is no longer
        // listed, indexOf gives -1 and the first one is chosen.
        byte index = devices.get((devices.indexOf(currentDeviceIndex) + 1) % devices.size());
        currentDeviceIndex = index;
        onDeviceIndexChange(index);
        openPath(new JL_BluetoothRcspDeviceMusic.JL_DevicePath(index));
    }

    protected void backToParent() {
        openPath(mPresenter.getCurrentPath().back());
    }

    protected void enterDir(JL_BluetoothRcspDeviceMusic.JL_FileInfoItem folder) {
        openPath(mPresenter.getCurrentPath().enter(folder));
    }

    protected void playFile(JL_BluetoothRcspDeviceMusic.JL_FileInfoItem file) {
        mPresenter.playFile(file, (byte) 0, (byte) 0);
    }

    /**
     * Every navigation goes through here; further pages are requested from onReadFilesSuccessed
     * while the presenter reports more.
     */
    private void openPath(JL_BluetoothRcspDeviceMusic.JL_DevicePath path) {
        mPresenter.setCurrentPath(path);
        mPresenter.loadMore();
    }

    /**
     * Needs the fragment's view to exist, as do all the callbacks below that touch views.
     */
    private RecyclerView.Adapter getListAdapter() {
        return ((RecyclerView) getView().findViewById(R.id.rc_device_res_list)).getAdapter();
    }

    private void showEmptyView(String text) {
        TextView tvEmpty = getView().findViewById(R.id.tv_device_card_empty_view);
        tvEmpty.setText(text);
        tvEmpty.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onReadReadPathChange(JL_BluetoothRcspDeviceMusic.JL_DevicePath currentPath) {
        ((TextView) getView().findViewById(R.id.tv_device_current)).setText(currentPath.getPathName());
        ((BaseQuickAdapter) getListAdapter()).setNewData(new ArrayList());
        // Any empty-folder or failure text left from the previous path is hidden.
        showEmptyView(null);
    }

    @Override
    public void onPlayCulsterChange(int cluster) {
        // Other adapter types get no highlight of the playing entry.
        if (getListAdapter() instanceof DefaultDeviceResAdapter) {
            ((DefaultDeviceResAdapter) getListAdapter()).setSelectedIndex(cluster);
        }
    }

    @Override
    public void onReadFilesSuccessed(List<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem> fileInfoItems, boolean hasMore) {
        JL_BluetoothRcspDeviceMusic.JL_DevicePath path = mPresenter.getCurrentPath();
        // handleDirCallback runs before the count check below, so the subclass's list already
        // holds this page when it is counted.
        handleDirCallback(path, fileInfoItems, path.getDevIndex(), !hasMore);
        // 一页接一页读完整个目录
        if (hasMore) {
            mPresenter.loadMore();
        } else if (getListAdapter().getItemCount() == 0) {
            // Reached only after the last page, and only when no page added any item.
            showEmptyView(getString(R.string.default_empty_folder));
        }
    }

    @Override
    public void onReadFilesFailed(String msg) {
        Logcat.e(TAG, "onReadFilesFailed " + msg);
        // The failure text replaces the list area; the list itself is left as it was.
        showEmptyView(getString(R.string.default_read_files_failed));
    }

    @Override
    public void onPlayFileFailed() {
        ToastUtil.showToastShort(R.string.play_tf_res_failed);
    }
}
