/*
 * Fills skill cells from ItemBean, switching one layout between grid and list form at bind time. A
 * reused convertView may come from an item of the other type, so orientation, icon, title and
 * sample visibility are set on every call, not only when the view is inflated.
 */
package com.jieli.jl_aimate.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.jl_aimate.bean.ItemBean;
import com.youjing.aimate.R;

/**
 * 技能适配器：type 0 宫格(图标在上)，type 1 列表(图标在左，带示例)
 */
public class SkillAdapter extends ArrayAdapter<ItemBean> {

    public SkillAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_skill, parent, false);
        }
        ItemBean item = getItem(position);
        ((LinearLayout) convertView).setOrientation(item.getType() == 0 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        ImageView icon = convertView.findViewById(R.id.item_skill_icon);
        icon.setImageResource(item.getResId());
        ((TextView) convertView.findViewById(R.id.item_skill_title)).setText(item.getTitle());
        TextView content = convertView.findViewById(R.id.item_skill_content);
        // Null or empty sample text hides the view entirely, so rows without a sample take no
        // space. Visibility is set on every bind because views are reused.
        content.setVisibility(TextUtils.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);
        content.setText(item.getContent());
        return convertView;
    }
}
