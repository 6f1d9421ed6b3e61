/*
 * Shows a ViewPager of content pages with a matching row of tab titles in the activity's top bar.
 * Both are built from the connected device's enable config and the type of the current speech
 * manager. refreshEnableState refills the adapter in a fixed order: skill store, online resources,
 * device resources, then local music. initTopItemView builds the titles with the same checks in
 * the same order, so title n selects page n. Tapping a title jumps the pager to that page, and
 * selecting a page moves the underline marker. Bluetooth events rebuild both lists, but the shared
 * top bar is redrawn only while this fragment is not hidden.
 */
package com.jieli.jl_aimate.ui.entertainment;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.ai.deepbrain.SpeechAiManager;
import com.jieli.ai_commonlib.ui.fragments.DefaultLocalMusicFragment;
import com.jieli.ai_commonlib.ui.fragments.deviceres.DefaultIndependentDeviceResMergeFragment;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.component.Logcat;
import com.jieli.component.ui.adapters.CommonFragmentViewPageAdapter;
import com.jieli.component.utils.ValueUtil;
import com.jieli.jl_aimate.ui.base.BaseFragment;
import com.jieli.jl_aimate.ui.entertainment.deepbrain.ResWebFragment;
import com.jieli.jl_aimate.ui.entertainment.deepbrain.SkillsX5WebFragment;
import com.jieli.jl_aimate.ui.entertainment.oldtree.DiscoveryFragment;
import com.youjing.aimate.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class MusicFragment extends BaseFragment {
    private ViewPager mViewPager;
    /**
     * Index of the selected page, which updateTopTvState uses to mark a title. It is not reset
     * when the pages are rebuilt.
     */
    private int currentPos = 0;
    private CommonFragmentViewPageAdapter mAdapter;
    /**
     * These three pages are kept in fields so that rebuilds reuse the same instances. The skill
     * store and ResWebFragment pages are created anew on each rebuild.
     */
    private DefaultLocalMusicFragment defaultLocalMusicFragment;
    private DefaultIndependentDeviceResMergeFragment defaultIndependentDeviceResMergeFragment;
    private DiscoveryFragment discoveryFragment;
    private JL_BluetoothRcsp mJl_bluetoothRcsp;

    /**
     * Titles in the order the pages were added. A title's position in this list is the page index
     * it selects.
     */
    private List<View> headerView = new ArrayList<>();

    public static MusicFragment newInstance() {
        return new MusicFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mJl_bluetoothRcsp = mApplication.getJl_bluetoothRcsp();
        // Registered in onCreate and removed in onDestroy, so events keep arriving while the view
        // is destroyed and recreated.
        mJl_bluetoothRcsp.registerBluetoothCallback(jl_bluetoothRcspCallback);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        mViewPager = view.findViewById(R.id.music_view_pager);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViewPager must run first because refreshEnableState fills the adapter it creates.
        // refreshEnableState already redraws the top bar when the fragment is not hidden, so the
        // next call repeats that work.
        initViewPager();
        initTopBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mJl_bluetoothRcsp.unregisterBluetoothCallback(jl_bluetoothRcspCallback);
        super.onDestroy();
    }

    /**
     * Either event can change which features the device enables, so both rebuild pages and
     * headers. The licence brings the speech manager that the platform pages depend on.
     */
    private JL_BluetoothRcspCallback jl_bluetoothRcspCallback = new JL_BluetoothRcspCallback() {
        @Override
        public void onFunEnableConfigCallback(int config) {
            super.onFunEnableConfigCallback(config);
            refreshEnableState();
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            refreshEnableState();
        }

        @Override
        public void onDeviceLicenseCallback(String license) {
            super.onDeviceLicenseCallback(license);
            refreshEnableState();
        }
    };

    private void initTopBar() {
        // The top bar views belong to the activity and other screens share them. This fragment
        // therefore reclaims them each time it builds or is shown again.
        if (null == getActivity()) {
            return;
        }
        ImageView ivMenu = getActivity().findViewById(R.id.top_left_view);
        ImageView ivSearch = getActivity().findViewById(R.id.top_right_view);
        DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawer_layout);
        TextView centerTv = getActivity().findViewById(R.id.top_center_tv);
        if (null != ivMenu) {
            if (ivMenu.getVisibility() != View.VISIBLE) {
                ivMenu.setVisibility(View.VISIBLE);
            }
            // Opens the side drawer from the start edge, if the activity has one.
            ivMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打开侧拉
                    if (drawerLayout != null) {
                        drawerLayout.openDrawer(Gravity.START);
                    }
                }
            });
        }
        // Search and the centre title are hidden because the row of page titles takes the centre
        // of the bar.
        if (null != ivSearch && ivSearch.getVisibility() != View.GONE) {
            ivSearch.setVisibility(View.GONE);
        }
        if (null != centerTv && centerTv.getVisibility() != View.GONE) {
            centerTv.setVisibility(View.GONE);
        }

        initTopItemView();
    }

    private void initTopItemView() {
        LinearLayout topCenterView = getActivity().findViewById(R.id.top_center_view);
        topCenterView.setVisibility(View.VISIBLE);
        // Clears the row and the list on every call so titles never pile up across rebuilds.
        topCenterView.removeAllViews();
        headerView.clear();
        // Mirrors the checks in refreshEnableState in the same order. For example, with only
        // device and local music enabled, the titles are device at index 0 and mine at index 1,
        // matching the two pages.
        if (JL_BluetoothRcsp.isSkillStoreEnable(mJl_bluetoothRcsp.getStateInfos().enableConfig)
                && mApplication.getSpeechAiManager() instanceof SpeechAiManager) {
            headerView.add(createTitleItem(getString(R.string.skill_store)));
        }

        // Accepts either speech manager type, matching the two branches that add an online page.
        if (JL_BluetoothRcsp.isOnlineResEnable(mJl_bluetoothRcsp.getStateInfos().enableConfig)
                && (mApplication.getSpeechAiManager() instanceof com.jieli.jl_ai_oldtree.SpeechAiManager
                || mApplication.getSpeechAiManager() instanceof SpeechAiManager)) {
            headerView.add(createTitleItem(getString(R.string.music_lib)));
        }

        if (JL_BluetoothRcsp.isDeviceResEnable(mJl_bluetoothRcsp.getStateInfos().enableConfig)) {
            headerView.add(createTitleItem(getString(R.string.device)));
        }
        if (JL_BluetoothRcsp.isLocalMusicEnable(mJl_bluetoothRcsp.getStateInfos().enableConfig)) {
            headerView.add(createTitleItem(getString(R.string.mine)));
        }
        for (View header : headerView) {
            topCenterView.addView(header);
        }
        updateTopTvState();
    }

    private View createTitleItem(String title) {
        // Titles are plain TextViews, and updateTopTvState casts them back to that type.
        TextView textView = new TextView(getContext());
        int padding = ValueUtil.dp2px(getContext(), 5);
        textView.setPadding(padding, 0, padding, 0);
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
        textView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A weight of 1 on every title splits the spare width of the row evenly between them.
        layoutParams.weight = 1;
        textView.setLayoutParams(layoutParams);
        textView.setOnClickListener(mOnClickListener);
        textView.setTextSize(16F);
        return textView;
    }

    private void initViewPager() {
        // Using the child fragment manager ties the pages to this fragment's lifecycle.
        mAdapter = new CommonFragmentViewPageAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mAdapter.notifyDataSetChanged();
        // At most four pages are ever added, so a limit of 5 keeps all of them alive while
        // swiping.
        mViewPager.setOffscreenPageLimit(5);
        refreshEnableState();
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPos = position;
            updateTopTvState();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // indexOf gives -1 for a view no longer in headerView. The upper bound also guards
            // against a title list longer than the adapter.
            int index = headerView.indexOf(v);
            Logcat.e(TAG, "--------------------mOnClickListener---------------" + index);
            if (index > -1 && index < mAdapter.getCount()) {
                // Passing false jumps straight to the page without the scroll animation.
                mViewPager.setCurrentItem(headerView.indexOf(v), false);
            }
        }
    };

    private void updateTopTvState() {
        for (int i = 0; i < headerView.size(); i++) {
            TextView textView = (TextView) headerView.get(i);
            // Only the title at currentPos gets the marker as its bottom drawable, and every other
            // title has it cleared. If currentPos is past the last title, no title is marked.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, currentPos == i ? R.mipmap.ic_top_select_flag : 0);
        }
    }

    private void refreshEnableState() {
        // Empties the adapter first so each call rebuilds the whole list from the current state.
        mAdapter.clean();
        if (JL_BluetoothRcsp.isSkillStoreEnable(mJl_bluetoothRcsp.getStateInfos().enableConfig)
                && mApplication.getSpeechAiManager() instanceof SpeechAiManager) {
            //技能
            mAdapter.add(SkillsX5WebFragment.newInstance());
        }

        if (JL_BluetoothRcsp.isOnlineResEnable(mJl_bluetoothRcsp.getStateInfos().enableConfig)) {
            //在线资源
            if (mApplication.getSpeechAiManager() instanceof com.jieli.jl_ai_oldtree.SpeechAiManager) {
                if (discoveryFragment == null) {
                    discoveryFragment = DiscoveryFragment.newInstance();
                }
                mAdapter.add(discoveryFragment);
            } else if (mApplication.getSpeechAiManager() instanceof SpeechAiManager) {
                mAdapter.add(ResWebFragment.newInstance());
            }
        }

        if (JL_BluetoothRcsp.isDeviceResEnable(mJl_bluetoothRcsp.getStateInfos().enableConfig)) {
            //设备资源
            if (null == defaultIndependentDeviceResMergeFragment) {
                defaultIndependentDeviceResMergeFragment = DefaultIndependentDeviceResMergeFragment.newInstance();
            }
            mAdapter.add(defaultIndependentDeviceResMergeFragment);
        }

        if (JL_BluetoothRcsp.isLocalMusicEnable(mJl_bluetoothRcsp.getStateInfos().enableConfig)) {
            //本地音乐
            if (null == defaultLocalMusicFragment) {
                defaultLocalMusicFragment = DefaultLocalMusicFragment.newInstance();
            }
            mAdapter.add(defaultLocalMusicFragment);
        }
        // Skipped while hidden, because onHiddenChanged redraws the bar when the fragment is shown
        // again.
        if (!isHidden()) {
            initTopBar();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reclaims the shared top bar each time this fragment is shown again.
        if (!hidden)
            initTopBar();
    }
}
