/*
 * Lets a GridView measure the full height of all its rows, so it can sit inside another scrolling
 * layout.
 */
package com.jieli.jl_aimate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：按全部内容测量高度，可放在其他可滚动的布局中
 */
public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is a size far beyond any screen that still fits the size bits of
        // a MeasureSpec. With AT_MOST, GridView then takes the height of every row instead of a
        // bounded one.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
