/*
 * Shows a device's file and folder entries and highlights the entry whose getCusterIndex equals
 * the selected index. setSelectedIndex stores the value and redraws every row. The starting value
 * of -1 highlights nothing unless an item reports index -1.
 */
package com.jieli.ai_commonlib.ui.adapters;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.ai_commonlib.R;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic;

public class DefaultDeviceResAdapter extends BaseQuickAdapter<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem, BaseViewHolder> {

    private int selectedIndex = -1;

    public DefaultDeviceResAdapter() {
        super(R.layout.item_device_card);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, JL_BluetoothRcspDeviceMusic.JL_FileInfoItem item) {
        if (helper == null || item == null) return;
        helper.setImageResource(R.id.item_device_card_icon,
                item.isRegFile() ? R.mipmap.ic_file : R.mipmap.ic_folder);
        helper.getView(R.id.item_device_card_tv).setSelected(selectedIndex == item.getCusterIndex() ? true : false);
        helper.setTextColor(R.id.item_device_card_tv,
                selectedIndex == item.getCusterIndex() ? mContext.getResources().getColor(R.color.default_music_seek_bar) : Color.BLACK);
        helper.setText(R.id.item_device_card_tv, item.getFileName());
        helper.getView(R.id.item_device_card_tv).setSelected(selectedIndex == item.getCusterIndex() ? true : false);
    }
}
