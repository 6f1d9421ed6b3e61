/*
 * Lists the storages the connected device reports as online and, when one is tapped, swaps itself
 * in its container for a DefaultMergeDeviceResFragment that browses that storage. The list is
 * rebuilt on every onResume and whenever the Bluetooth callback reports a connection made or lost,
 * so it follows storages appearing and going away. The callback is registered in onActivityCreated
 * and removed in onDestroyView.
 */
package com.jieli.ai_commonlib.ui.fragments.deviceres;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jieli.ai_commonlib.R;
import com.jieli.ai_commonlib.bean.SDCardBean;
import com.jieli.ai_commonlib.ui.adapters.DefaultSDCardListAdapter;
import com.jieli.ai_commonlib.ui.base.CommonFragment;
import com.jieli.bluetooth.RCSPUtil;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备的存储器列表，选中一个后在同一容器里浏览它的目录
 */
public class DefaultDeviceListFragment extends CommonFragment {
    private DefaultSDCardListAdapter mAdapter;
    private TextView tvEmpty;
    private JL_BluetoothRcsp mJl_bluetoothRcsp;

    public static DefaultDeviceListFragment newInstance() {
        return new DefaultDeviceListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_default_device_list, container, false);
        tvEmpty = root.findViewById(R.id.tv_default_device_list_empty);
        RecyclerView rvDevices = root.findViewById(R.id.rv_default_device_list);
        mAdapter = new DefaultSDCardListAdapter();
        rvDevices.setLayoutManager(new LinearLayoutManager(getContext()));
        rvDevices.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row carries the storage index that refresh stored in its SDCardBean.
                showDeviceRes(mAdapter.getItem(position).getIndex());
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mJl_bluetoothRcsp = JL_BluetoothRcsp.instantiate(getContext());
        mJl_bluetoothRcsp.registerBluetoothCallback(mCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        mJl_bluetoothRcsp.unregisterBluetoothCallback(mCallback);
        super.onDestroyView();
    }

    private void refresh() {
        List<SDCardBean> list = new ArrayList<>();
        for (Byte index : JL_BluetoothRcspDeviceMusic.getInstance().getOnlineDevices()) {
            // The first SDCardBean value is 0 for the SD storage and 1 for any other index; the
            // name comes from RCSPUtil for that index.
            list.add(new SDCardBean(index == JL_BluetoothRcspDeviceMusic.DEVICE_SD ? 0 : 1, RCSPUtil.getDeviceNameByIndex(index), index));
        }
        mAdapter.setNewData(list);
        // With no online storage the empty text is shown in place of the list.
        tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showDeviceRes(byte index) {
        // No back-stack entry is added, so Back does not return to this list;
        // commitAllowingStateLoss lets the swap go through even after state is saved, where it can
        // be lost on restore.
        Fragment fragment = DefaultMergeDeviceResFragment.newInstance();
        Bundle bundle = new Bundle();
        // AbstractDeviceResFragment reads the index back under this same key in onActivityCreated.
        bundle.putByte(AbstractDeviceResFragment.KEY_DEVICE_INDEX, index);
        fragment.setArguments(bundle);
        // 换掉本fragment所在的容器
        getFragmentManager().beginTransaction()
                .replace(getId(), fragment, DefaultMergeDeviceResFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Created with the fragment instance, so it exists before onActivityCreated registers it; the
     * same object must be passed to unregister.
     */
    private JL_BluetoothRcspCallback mCallback = new JL_BluetoothRcspCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // Other status values leave the list unchanged.
            if (status == JL_BluetoothRcsp.CONNECTION_OK || status == JL_BluetoothRcsp.CONNECTION_DISCONNECT) {
                refresh();
            }
        }
    };
}
