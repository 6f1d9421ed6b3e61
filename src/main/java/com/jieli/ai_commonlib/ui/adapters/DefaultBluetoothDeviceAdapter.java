/*
 * Lists Bluetooth devices, each with a fixed Bluetooth icon and its name, or its address when the
 * name is empty. A state icon is marked selected when the device's address matches the device
 * currently connected through the JL_BluetoothRcsp instance. addDevice appends only devices not
 * already listed.
 */
package com.jieli.ai_commonlib.ui.adapters;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.ai_commonlib.R;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;

public class DefaultBluetoothDeviceAdapter extends BaseQuickAdapter<BluetoothDevice, BaseViewHolder> {

    private int selectIndex = -1;
    private JL_BluetoothRcsp mJl_bluetoothRcsp = JL_BluetoothRcsp.instantiate(null);

    public DefaultBluetoothDeviceAdapter() {
        super(R.layout.item_default_bluetooth_device);

    }

    @Override
    protected void convert(BaseViewHolder helper, BluetoothDevice item) {
        if (helper == null || item == null) return;
        final ImageView iv_default_bluetooth_type = helper.getView(R.id.iv_default_bluetooth_type);
        item.getType();
        iv_default_bluetooth_type.setImageResource(R.mipmap.ic_bluetooth);
        boolean isSelect = false;
        // With no connected device, no row is marked.
        if (mJl_bluetoothRcsp.getConnectedDevice() == null || mJl_bluetoothRcsp.getConnectedDevice() == null)
            isSelect = false;
        else isSelect = mJl_bluetoothRcsp.getConnectedDevice().getAddress().equals(item.getAddress());
        helper.getView(R.id.iv_default_bluetooth_state).setSelected(isSelect);

        final TextView tv_default_bluetooth_name = helper.getView(R.id.tv_default_bluetooth_name);
        // Unnamed devices, common in scan results, fall back to showing the address.
        tv_default_bluetooth_name.setText(TextUtils.isEmpty(item.getName()) ? item.getAddress() : item.getName());

    }


    public void addDevice(BluetoothDevice item) {
        // BluetoothDevice.equals compares addresses, so a device reported repeatedly during a scan
        // is listed only once. Each new device redraws the whole list.
        if (!getData().contains(item)) {
            getData().add(item);
            notifyDataSetChanged();
        }
    }

}
