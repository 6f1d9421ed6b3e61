/*
 * Backs a ViewPager with an in-memory list of fragments that can be cleared and refilled, and each
 * change calls notifyDataSetChanged. getItemId and getItemPosition identify pages by fragment
 * object identity, so a fragment added again after clean gets the same id and its existing
 * instance is found again.
 */
package com.jieli.component.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager的fragment适配器，页面可清空后重新添加；同一个fragment对象重新添加时复用
 */
public class CommonFragmentViewPageAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    public CommonFragmentViewPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void add(Fragment fragment) {
        fragments.add(fragment);
        notifyDataSetChanged();
    }

    public void clean() {
        fragments.clear();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        // 以对象区分页面，页面位置变化后仍能找回已添加的fragment
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // indexOf uses Fragment equality, which is object identity. A fragment no longer in the
        // list reports POSITION_NONE, so its page is removed; one still present reports its
        // current index, even if it has moved.
        int index = fragments.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }
}
