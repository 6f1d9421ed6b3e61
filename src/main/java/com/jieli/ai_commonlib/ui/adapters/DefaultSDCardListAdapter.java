/*
 * Lists storage entries, starting from an empty list. Type 0 gets the SD card icon, any other type
 * gets the USB icon, and the entry's name is shown beside it.
 */
package com.jieli.ai_commonlib.ui.adapters;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.ai_commonlib.R;
import com.jieli.ai_commonlib.bean.SDCardBean;

import java.util.ArrayList;

public class DefaultSDCardListAdapter extends BaseQuickAdapter<SDCardBean, BaseViewHolder> {

    public DefaultSDCardListAdapter() {
        super(R.layout.item_default_sdcard_list, new ArrayList<>());
    }

    @Override
    protected void convert(BaseViewHolder helper, SDCardBean item) {
        // Any type other than 0, not only USB, gets the USB icon.
        helper.setImageResource(R.id.iv_default_sdcard_list_icon, item.getType() == 0 ? R.mipmap.ic_defaut_sd : R.mipmap.ic_default_usb);
        helper.setText(R.id.tv_default_sdcard_list_name, item.getName());
    }

}
