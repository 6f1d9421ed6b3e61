// Stand-in for the OnItemSwipeListener of the RecyclerView adapter helper library (com.chad.library),
// which is not served here.
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;

public interface OnItemSwipeListener {
    /**
     * pos is the swiped row's position, read while its item is still in the list.
     */
    void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos);
}
