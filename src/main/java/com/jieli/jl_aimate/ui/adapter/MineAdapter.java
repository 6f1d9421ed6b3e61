/*
 * Fills each row of the Mine list from an ItemBean: the icon from its resource id, its title, and
 * its value as text. Rows are inflated once and then reused through convertView, so each call
 * resets every field it shows.
 */
package com.jieli.jl_aimate.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.jl_aimate.bean.ItemBean;
import com.youjing.aimate.R;

/**
 * "我的"菜单适配器：图标、标题、数量
 */
public class MineAdapter extends ArrayAdapter<ItemBean> {

    public MineAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_mine, parent, false);
        }
        ItemBean item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.item_mine_icon)).setImageResource(item.getResId());
        ((TextView) convertView.findViewById(R.id.item_mine_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.item_mine_value)).setText(String.valueOf(item.getValue()));
        return convertView;
    }
}
