/*
 * Lists nearby Bluetooth devices through JL_BluetoothRcsp and connects to the one tapped. Scanning
 * starts once the activity is created and again from the scan button; discovery callbacks append
 * devices to the adapter, and status callbacks toggle the button and the tip text.
 * connectingDevice works as a lock: it is set when a connect starts and cleared by any connection
 * result other than connecting, and a successful connect finishes a hosting DeviceConnectActivity.
 * The callback is registered in onActivityCreated and removed, with scanning stopped, in
 * onDestroyView.
 */
package com.jieli.ai_commonlib.ui.fragments;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jieli.ai_commonlib.R;
import com.jieli.ai_commonlib.ui.activitys.DeviceConnectActivity;
import com.jieli.ai_commonlib.ui.activitys.FragmentContainerActivity;
import com.jieli.ai_commonlib.ui.adapters.DefaultBluetoothDeviceAdapter;
import com.jieli.ai_commonlib.ui.base.CommonFragment;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.component.Logcat;

import java.util.ArrayList;

/**
 * 搜索设备并点击连接
 */
public class DefaultBluetoothFragment extends CommonFragment {
    /**
     * Obtained in onActivityCreated; startScan, connect and onDestroyView use it without a null
     * check.
     */
    private JL_BluetoothRcsp mJl_bluetoothRcsp;
    private DefaultBluetoothDeviceAdapter mAdapter;
    private TextView tvTip;
    private Button btnScan;
    /**
     * 正在连接的设备，连接结束前不响应其他点击
     */
    private BluetoothDevice connectingDevice;

    public static DefaultBluetoothFragment newInstance() {
        return new DefaultBluetoothFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_default_bluetooth, container, false);
        tvTip = root.findViewById(R.id.tv_default_bluetooth_tip);
        btnScan = root.findViewById(R.id.btn_default_bluetooth_scan);
        RecyclerView rvDevices = root.findViewById(R.id.rv_default_bluetooth_list);
        mAdapter = new DefaultBluetoothDeviceAdapter();
        rvDevices.setLayoutManager(new LinearLayoutManager(getContext()));
        rvDevices.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                connect(mAdapter.getItem(position));
            }
        });
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Title and right icon are only adjusted inside FragmentContainerActivity;
        // DeviceConnectActivity sets up its own top bar.
        if (getActivity() instanceof FragmentContainerActivity) {
            FragmentContainerActivity activity = (FragmentContainerActivity) getActivity();
            activity.setTitle(getString(R.string.default_connect_device));
            activity.setRightViewVisibable(View.GONE);
        }
        mJl_bluetoothRcsp = JL_BluetoothRcsp.instantiate(getContext());
        // Registered before the first scan so discovery and status callbacks from that scan reach
        // this page.
        mJl_bluetoothRcsp.registerBluetoothCallback(mCallback);
        startScan();
    }

    @Override
    public void onDestroyView() {
        // Scanning is stopped and the callback removed along with the view, because the callbacks
        // write to the adapter, button and tip.
        mJl_bluetoothRcsp.stopScan();
        mJl_bluetoothRcsp.unregisterBluetoothCallback(mCallback);
        super.onDestroyView();
    }

    private void startScan() {
        // 已连接的设备留在列表里，其他的等待搜索结果
        ArrayList<BluetoothDevice> devices = new ArrayList<>();
        if (mJl_bluetoothRcsp.getConnectedDevice() != null) {
            devices.add(mJl_bluetoothRcsp.getConnectedDevice());
        }
        // Replacing the data drops the results of any earlier scan, keeping only the connected
        // device, if there is one.
        mAdapter.setNewData(devices);
        // A nonzero return is treated as a failed start: it is logged and the tip shows the
        // scan-finished text.
        if (mJl_bluetoothRcsp.startScan() != 0) {
            Logcat.e(TAG, "startScan failed");
            tvTip.setText(R.string.default_scan_finished);
        }
    }

    private void connect(BluetoothDevice device) {
        // Taps are ignored while a connection is pending; a null item from the adapter is ignored
        // too.
        if (device == null || connectingDevice != null) return;
        BluetoothDevice connected = mJl_bluetoothRcsp.getConnectedDevice();
        // Tapping the already connected device does nothing; devices are matched by address, not
        // by object identity.
        if (connected != null && connected.getAddress().equals(device.getAddress())) return;
        connectingDevice = device;
        // Scanning stops first; while connectingDevice is set, onDiscoveryStatus leaves the
        // connecting text in place.
        mJl_bluetoothRcsp.stopScan();
        tvTip.setText(getString(R.string.default_connecting, getDeviceName(device)));
        mJl_bluetoothRcsp.connect(device);
    }

    private String getDeviceName(BluetoothDevice device) {
        // A null or empty name falls back to the device address, so the tip always has something
        // to show.
        return TextUtils.isEmpty(device.getName()) ? device.getAddress() : device.getName();
    }

    private JL_BluetoothRcspCallback mCallback = new JL_BluetoothRcspCallback() {
        @Override
        public void onDiscovery(BluetoothDevice device) {
            super.onDiscovery(device);
            mAdapter.addDevice(device);
        }

        @Override
        public void onDiscoveryStatus(boolean scanning) {
            super.onDiscoveryStatus(scanning);
            // The scan button stays disabled while a scan runs, so a second scan cannot be started
            // on top of it.
            btnScan.setEnabled(!scanning);
            if (connectingDevice == null) {
                tvTip.setText(scanning ? R.string.default_scanning : R.string.default_scan_finished);
            }
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            Logcat.i(TAG, "onConnection status=" + status);
            // Only the intermediate connecting status keeps the lock; any other status releases
            // it, and statuses other than OK and FAILED just redraw the list.
            if (status == JL_BluetoothRcsp.CONNECTION_CONNECTING) return;
            connectingDevice = null;
            mAdapter.notifyDataSetChanged();
            if (status == JL_BluetoothRcsp.CONNECTION_OK) {
                tvTip.setText(getString(R.string.default_connected, getDeviceName(device)));
                // Only the standalone connect page closes itself on success; in other hosts the
                // page stays open with the connected tip.
                if (getActivity() instanceof DeviceConnectActivity) {
                    getActivity().finish();
                }
            } else if (status == JL_BluetoothRcsp.CONNECTION_FAILED) {
                // 连接失败：列表保持可用，可重新点击连接
                tvTip.setText(getString(R.string.default_connect_failed, getDeviceName(device)));
            }
        }
    };
}
