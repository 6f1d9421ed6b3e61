/*
 * Hosts the main screen: three tab pages in one container, a shared top bar, a side drawer for
 * device connection, alarms, parameter settings and about, and a recording animation. onCreate
 * builds the tabs and pages, then registers a Bluetooth callback and a voice-interaction callback,
 * and onDestroy removes both. Tab clicks go through selectPage, which in one transaction adds or
 * shows the chosen fragment and hides the others. Connection and function-config events rebuild
 * the drawer menu from the device's enable config, and input start and end events show or dismiss
 * the animation anchored to the top bar.
 */
package com.jieli.jl_aimate.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jieli.ai_commonlib.communicaion.AiRcspManager;
import com.jieli.ai_commonlib.communicaion.InputInfo;
import com.jieli.ai_commonlib.communicaion.VoiceInteractionCallback;
import com.jieli.ai_commonlib.ui.activitys.DeviceConnectActivity;
import com.jieli.ai_commonlib.ui.activitys.FragmentContainerActivity;
import com.jieli.ai_commonlib.ui.activitys.ParamSettingActivity;
import com.jieli.ai_commonlib.ui.fragments.alarm.DefaultAlarmListFrament;
import com.jieli.ai_commonlib.utils.CommonlibUtil;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.component.Logcat;
import com.jieli.jl_aimate.ui.base.BaseActivity;
import com.jieli.jl_aimate.ui.dialog.RadioAnimView;
import com.jieli.jl_aimate.ui.entertainment.MineFragment;
import com.jieli.jl_aimate.ui.entertainment.MusicFragment;
import com.jieli.jl_aimate.ui.settings.AboutFragment;
import com.jieli.jl_aimate.ui.skills.SkillsFragment;
import com.youjing.aimate.R;

/**
 * 主页面：技能、娱乐、我的三个页面(底部标签切换)，共用顶部栏，侧拉菜单打开连接设备、闹钟、参数设置、关于。
 * 设备录音时显示录音动画。
 */
public class MainActivity extends BaseActivity {

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private RadioAnimView mRadioAnimView;
    private Fragment[] mPages;
    private TextView[] mTabs;
    /**
     * -1 means no page is shown yet, so the first selectPage(0) is not skipped by the same-index
     * check.
     */
    private int mCurrentPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mNavigationView = findViewById(R.id.main_navigation);
        mNavigationView.setNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        mRadioAnimView = new RadioAnimView(this);
        // Tab order must match mPages order (0 skills, 1 music, 2 mine); selectPage and the click
        // listener both rely on this shared index.
        mTabs = new TextView[]{findViewById(R.id.main_tab_skill), findViewById(R.id.main_tab_music), findViewById(R.id.main_tab_mine)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(mOnTabClickListener);
        }
        initPages();
        refreshMenu();
        // Each registration here is paired with an unregister in onDestroy.
        mApplication.getJl_bluetoothRcsp().registerBluetoothCallback(mBluetoothCallback);
        AiRcspManager.getInstance().registerVoiceInteractionCallback(mVoiceInteractionCallback);
    }

    @Override
    protected void onDestroy() {
        AiRcspManager.getInstance().unregisterVoiceInteractionCallback(mVoiceInteractionCallback);
        mApplication.getJl_bluetoothRcsp().unregisterBluetoothCallback(mBluetoothCallback);
        // Dismisses the animation in case recording was still in progress when the activity is
        // destroyed.
        mRadioAnimView.dismissView();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a later press reaches the normal back handling.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
            return;
        }
        super.onBackPressed();
    }

    /**
     * 页面在第一次选中时才加入容器(技能页和娱乐页创建时都会设置顶部栏)，之后切换只显示/隐藏，
     * 页面在 onHiddenChanged 中更新顶部栏
     */
    private void initPages() {
        mPages = new Fragment[]{SkillsFragment.newInstance(), MusicFragment.newInstance(), MineFragment.newInstance()};
        for (int i = 0; i < mPages.length; i++) {
            // After recreation the fragment manager may already hold pages added under the tags
            // "0" to "2". Reusing them avoids adding a second copy of the same page.
            Fragment page = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
            if (page != null) mPages[i] = page;
        }
        selectPage(0);
    }

    private void selectPage(int index) {
        // Tapping the current tab does nothing, so the fragments and top bar are left untouched.
        if (index == mCurrentPage) return;
        mCurrentPage = index;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mPages.length; i++) {
            if (i == index) {
                if (mPages[i].isAdded()) {
                    ft.show(mPages[i]);
                } else {
                    // The tag is the page index, which is what initPages looks up after
                    // recreation.
                    ft.add(R.id.main_container, mPages[i], String.valueOf(i));
                }
            } else if (mPages[i].isAdded()) {
                ft.hide(mPages[i]);
            }
            // Every tab is recolored in the same loop, so only the chosen tab carries the selected
            // color.
            mTabs[i].setTextColor(getResources().getColor(i == index ? R.color.tab_selected : R.color.tab_normal));
        }
        // The commit runs synchronously, so isAdded is accurate on the next switch. It is also
        // allowed after the state has been saved, so a switch at that point does not throw.
        ft.commitNowAllowingStateLoss();
        // "我的"页面不设置顶部栏，由这里设置标题
        if (mPages[index] instanceof MineFragment) {
            TextView centerTv = findViewById(R.id.top_center_tv);
            centerTv.setVisibility(View.VISIBLE);
            // The Mine tab's own label becomes the title, and the center and right top-bar views
            // that the other pages set are hidden.
            centerTv.setText(mTabs[index].getText());
            findViewById(R.id.top_center_view).setVisibility(View.GONE);
            findViewById(R.id.top_right_view).setVisibility(View.GONE);
        }
    }

    /**
     * 闹钟菜单只在设备支持闹钟时显示
     */
    private void refreshMenu() {
        // Rebuilds menu visibility from the connected device's enable-config value. It runs at
        // start and on every connection or config change, so the alarm entry follows the current
        // device.
        CommonlibUtil.initMune(mNavigationView.getMenu(), mApplication.getJl_bluetoothRcsp().getStateInfos().enableConfig);
    }

    private View.OnClickListener mOnTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mTabs.length; i++) {
                // Matches by reference against the tab views; at most one tab can match a click.
                if (mTabs[i] == v) {
                    selectPage(i);
                }
            }
        }
    };

    private NavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // The drawer closes before navigating, whichever item was chosen.
            mDrawerLayout.closeDrawer(Gravity.START);
            switch (item.getItemId()) {
                case R.id.menu_connect:
                    startActivity(new Intent(MainActivity.this, DeviceConnectActivity.class));
                    break;
                case R.id.alarm:
                    FragmentContainerActivity.toFragmentByTag(MainActivity.this, DefaultAlarmListFrament.class.getSimpleName());
                    break;
                case R.id.menu_param_setting:
                    startActivity(new Intent(MainActivity.this, ParamSettingActivity.class));
                    break;
                case R.id.menu_about:
                    GenericActivity.toFragmentByTag(MainActivity.this, AboutFragment.class.getSimpleName());
                    break;
            }
            // Returning false tells NavigationView not to show the item as selected.
            return false;
        }
    };

    private JL_BluetoothRcspCallback mBluetoothCallback = new JL_BluetoothRcspCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            refreshMenu();
        }

        @Override
        public void onFunEnableConfigCallback(int config) {
            super.onFunEnableConfigCallback(config);
            refreshMenu();
        }
    };

    /**
     * 设备开始录音时显示录音动画，录音结束、取消或退出对话时关闭
     */
    private VoiceInteractionCallback mVoiceInteractionCallback = new VoiceInteractionCallback() {
        @Override
        public void onStartInput(byte byteCommand) {
        }

        @Override
        public void onStartInput(InputInfo inputInfo) {
            Logcat.i(tag, "onStartInput : " + inputInfo.getInputWay());
            mRadioAnimView.showView(findViewById(R.id.main_top_bar));
        }

        @Override
        public void onEndInput() {
            mRadioAnimView.dismissView();
        }

        @Override
        public void onCancelInput() {
            mRadioAnimView.dismissView();
        }

        @Override
        public void onExitChatMode() {
            mRadioAnimView.dismissView();
        }

        @Override
        public void onSpeexDataReceive(byte[] data) {
        }
    };
}
