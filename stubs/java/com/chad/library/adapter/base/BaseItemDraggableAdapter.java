// Stand-in for the BaseItemDraggableAdapter of the RecyclerView adapter helper library
// (com.chad.library), which is not served here: a BaseQuickAdapter whose rows can be swiped away.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemSwipeListener;

import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private boolean itemSwipeEnabled;
    private OnItemSwipeListener mOnItemSwipeListener;

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public void enableSwipeItem() {
        itemSwipeEnabled = true;
    }

    public boolean isItemSwipeEnable() {
        return itemSwipeEnabled;
    }

    public void setOnItemSwipeListener(OnItemSwipeListener onItemSwipeListener) {
        mOnItemSwipeListener = onItemSwipeListener;
    }

    /**
     * The swiped row leaves the list before the listener is told.
     */
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder) {
        int pos = viewHolder.getAdapterPosition();
        if (pos < 0 || pos >= mData.size()) return;
        if (mOnItemSwipeListener != null) mOnItemSwipeListener.onItemSwiped(viewHolder, pos);
        mData.remove(pos);
        notifyItemRemoved(pos);
    }
}
