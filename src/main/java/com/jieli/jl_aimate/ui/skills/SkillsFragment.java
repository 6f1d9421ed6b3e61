/*
 * Builds the main skills screen: a grid of device features driven by the connected device's enable
 * flags, and a list of example skills with optional recording-playback entries. A JL_BluetoothRcsp
 * callback is registered in onCreate and removed in onDestroy; it rebuilds the grid when the
 * connection status is 2 or new enable flags arrive. onActivityCreated sets up the activity's top
 * bar, the grid and the list, and onHiddenChanged restores the top bar whenever the screen is
 * shown again. One click listener serves both views, playing a stored PCM file for tagged list
 * entries or opening the alarm list from the grid.
 */
package com.jieli.jl_aimate.ui.skills;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jieli.ai_commonlib.ui.activitys.FragmentContainerActivity;
import com.jieli.ai_commonlib.ui.fragments.alarm.DefaultAlarmListFrament;
import com.jieli.ai_commonlib.utils.ParamSettings;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.component.Logcat;
import com.jieli.component.audio.PlayAudio;
import com.jieli.component.audio.PlayAudioListener;
import com.jieli.component.utils.FileUtil;
import com.jieli.component.utils.StreamUtil;
import com.jieli.jl_aimate.bean.ItemBean;
import com.jieli.jl_aimate.ui.adapter.SkillAdapter;
import com.jieli.jl_aimate.ui.base.BaseFragment;
import com.jieli.jl_aimate.ui.widget.NoScrollGridView;
import com.youjing.aimate.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * desc: 技能管理界面
 */
public class SkillsFragment extends BaseFragment {

    /**
     * Filled by initGridView; its adapter is created once and later cleared and refilled.
     */
    private NoScrollGridView mGridView;
    private SkillAdapter mGridAdapter;
    private ListView mListView;
    private SkillAdapter mListAdapter;
    /**
     * Taken from the application in onCreate; initGridView reads the enable flags from its state
     * info.
     */
    private JL_BluetoothRcsp mJl_bluetoothRcsp;
    /**
     * Keeps the grid in step with the features the connected device reports.
     */
    private JL_BluetoothRcspCallback jl_bluetoothRcspCallback = new JL_BluetoothRcspCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // Only status 2 triggers a rebuild; any other status leaves the grid unchanged.
            if (status == 2) {
                initGridView();
            }
        }

        @Override
        public void onFunEnableConfigCallback(int enableConfig) {
            super.onFunEnableConfigCallback(enableConfig);
            // initGridView does not use the enableConfig argument; it reads enableConfig from
            // getStateInfos().
            initGridView();
        }
    };

    public static SkillsFragment newInstance() {
        return new SkillsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the callback stays active while the
        // fragment is hidden or its view is torn down.
        mJl_bluetoothRcsp = mApplication.getJl_bluetoothRcsp();
        mJl_bluetoothRcsp.registerBluetoothCallback(jl_bluetoothRcspCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skills, container, false);
        mGridView = view.findViewById(R.id.skill_grid_view);
        mListView = view.findViewById(R.id.skill_tip_view);
        // Both views share one listener, which tells them apart by comparing the adapterView
        // argument.
        mGridView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The top bar is set first, then the grid and the list, whose views were bound in
        // onCreateView.
        initTopBar();
        initGridView();
        initListView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment switched by hide/show does not get onActivityCreated again, so the activity's
        // top bar is restored here each time this screen becomes visible.
        if (!hidden) {
            initTopBar();
        }
    }

    /**
     * 初始化gridview
     */
    private void initGridView() {
        List<ItemBean> itemBeans = new ArrayList<>();
        // The static isAlarmEnable and isMapEnable helpers each test this value; every enabled
        // feature adds one grid entry, so the grid holds zero, one or two items.
        int enableConfig = mJl_bluetoothRcsp.getStateInfos().enableConfig;
        //闹钟管理
        if (JL_BluetoothRcsp.isAlarmEnable(enableConfig)) {
            ItemBean itemBean = new ItemBean();
            itemBean.setTitle(getString(R.string.alarm_manager));
            itemBean.setResId(R.mipmap.ic_default_clock_fun);
            // Grid entries use type 0; list entries use type 1.
            itemBean.setType(0);
            itemBeans.add(itemBean);
        }
        //导航
        if (JL_BluetoothRcsp.isMapEnable(enableConfig)) {
            ItemBean itemBean = new ItemBean();
            itemBean.setTitle(getString(R.string.map_fun));
            itemBean.setResId(R.mipmap.ic_default_map_fun);
            itemBean.setType(0);
            itemBeans.add(itemBean);
        }
        // The first call creates and attaches the adapter; later calls from the Bluetooth callback
        // clear it first, so entries are not duplicated.
        if (mGridAdapter == null) {
            mGridAdapter = new SkillAdapter(getContext());
            mGridView.setAdapter(mGridAdapter);
            mGridAdapter.addAll(itemBeans);
        } else {
            mGridAdapter.clear();
            mGridAdapter.addAll(itemBeans);
        }
        mGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mJl_bluetoothRcsp.unregisterBluetoothCallback(jl_bluetoothRcspCallback);
    }

    /**
     * 初始化TopBar
     */
    private void initTopBar() {
        // The top bar views live in the activity layout, so nothing can be set while the fragment
        // is detached.
        if (getActivity() == null) {
            return;
        }

        ImageView leftView = getActivity().findViewById(R.id.top_left_view);
        ImageView rightView = getActivity().findViewById(R.id.top_right_view);
        ImageView centerImg = getActivity().findViewById(R.id.top_center_iv);
        DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawer_layout);
        LinearLayout centerViewLayout = getActivity().findViewById(R.id.top_center_view);
        TextView centerView = getActivity().findViewById(R.id.top_center_tv);

        // Each view is null-checked, so a host activity without it is simply skipped.
        if (leftView != null) {
            if (leftView.getVisibility() != View.VISIBLE) {
                leftView.setVisibility(View.VISIBLE);
            }
            // A new listener replaces the previous one on each call; it opens the drawer from the
            // start edge only when the activity has a drawer_layout.
            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (drawerLayout != null) {
                        drawerLayout.openDrawer(Gravity.START);
                    }
                }
            });
        }

        if (centerView != null) {
            if (centerView.getVisibility() != View.VISIBLE) {
                centerView.setVisibility(View.VISIBLE);
            }
            centerView.setText(getString(R.string.tab_skill));
        }

        if (rightView != null) {
            if (rightView.getVisibility() != View.GONE) {
                rightView.setVisibility(View.GONE);
            }
        }
        if (centerViewLayout != null) {
            if (centerViewLayout.getVisibility() != View.GONE) {
                centerViewLayout.setVisibility(View.GONE);
            }
        }
        if (centerImg != null) {
            // The center image is visible only while the application reports a connected device.
            centerImg.setVisibility(mApplication.isDeviceConnected() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        // Playback entries, each added only when its ParamSettings flag is set, come before the
        // skill entries.
        String[] skillList = getResources().getStringArray(R.array.skill_list);
        List<ItemBean> itemBeans = new ArrayList<>();
        if (ParamSettings.getInstance().isPlayFile()) {
            ItemBean item = new ItemBean();
            item.setTitle("播放文件模式下的录音文件");
            item.setType(1);
            itemBeans.add(item);
            // Setting the value after adding still reaches the listed item, because the list holds
            // this same object.
            item.setValue(20);
        }
        if (ParamSettings.getInstance().isPlayStream()) {
            ItemBean item = new ItemBean();
            item.setTitle("播放流模式下的录音文件");
            item.setType(1);
            // 21 marks the stream-mode entry and 20 the file-mode entry; the click listener uses
            // these values to pick the PCM file.
            item.setValue(21);
            itemBeans.add(item);
        }
        // Built as in SkillSubFragment but with this screen's own example phrases; an unmatched
        // name keeps resId 0 and gets no content.
        for (String itemString : skillList) {
            ItemBean item = new ItemBean();
            item.setTitle(itemString);
            item.setType(1);
            int draw = 0;
            if (getString(R.string.alarm).equals(itemString)) {
                draw = R.mipmap.ic_alarm_round;
                item.setContent("五分钟后提醒我起床");
            } else if (getString(R.string.weather).equals(itemString)) {
                draw = R.mipmap.ic_weather_round;
                item.setContent("珠海天气怎么样");
            } else if (getString(R.string.memorandum).equals(itemString)) {
                draw = R.mipmap.ic_alarm_round;
                item.setContent("记一下，明天是我妈的生日");
            } else if (getString(R.string.travel).equals(itemString)) {
                draw = R.mipmap.ic_travel_round;
                item.setContent("现在回公司的路况怎么样");
            } else if (getString(R.string.time).equals(itemString)) {
                draw = R.mipmap.ic_time_round;
                item.setContent("现在几点了");
            } else if (getString(R.string.listen_voice).equals(itemString)) {
                draw = R.mipmap.ic_listen_music;
                item.setContent("下雨的声音");
            } else if (getString(R.string.translation).equals(itemString)) {
                draw = R.mipmap.ic_translate_round;
                item.setContent("苹果英语怎么说");
            } else if (getString(R.string.player_control).equals(itemString)) {
                draw = R.mipmap.ic_player_control;
                item.setContent("声音大一点");
            } else if (getString(R.string.calculation).equals(itemString)) {
                draw = R.mipmap.ic_calculation_round;
                item.setContent("3加5等于几");
            } else if (getString(R.string.search).equals(itemString)) {
                draw = R.mipmap.ic_baike_round;
                item.setContent("比特币是什么");
            } else if (getString(R.string.music).equals(itemString)) {
                draw = R.mipmap.ic_music_round;
                item.setContent("播放张学友的歌");
            } else if (getString(R.string.joke).equals(itemString)) {
                draw = R.mipmap.ic_joke_round;
                item.setContent("讲个笑话");
            } else if (getString(R.string.radio).equals(itemString)) {
                draw = R.mipmap.ic_radio_round;
                item.setContent("我想听珠海的电台");
            }
            item.setResId(draw);
            itemBeans.add(item);
        }

        // onActivityCreated is the only caller, so the list adapter is built once per created
        // view.
        mListAdapter = new SkillAdapter(getContext());
        mListView.setAdapter(mListAdapter);
        mListAdapter.addAll(itemBeans);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the whole file into memory and passes the bytes to a new PlayAudio for each call; an
     * empty path returns without playing.
     */
    private void playPcm(String pcmPath) {
        if (TextUtils.isEmpty(pcmPath)) {
            return;
        }
        InputStream inputStream = StreamUtil.getFileInputStream(pcmPath);
        byte[] data = null;
        try {
            // If available() throws, data stays null and the method returns at the check below.
            data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (data == null) {
            return;
        }
        // All three listener methods are empty, so starting, finishing or failing playback changes
        // nothing on screen.
        PlayAudio playAudio = new PlayAudio(data, new PlayAudioListener() {
            @Override
            public void playAudioStart() {

            }

            @Override
            public void playAudioComplete() {

            }

            @Override
            public void playAudioError(int errorCode, String message) {
            }
        });
        playAudio.start();
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // An identity comparison decides which of the two views was clicked.
            if (adapterView == mListView) {
                if (mListAdapter != null) {
                    ItemBean item = mListAdapter.getItem(position);
                    if (item != null) {
                        // Entries without value 20 or 21 play nothing; a tagged entry plays its
                        // PCM file and then continues to the logging and title checks below.
                        if (item.getValue() == 21) {
                            String fileName = "stream_data.pcm";
                            // The file path is the directory built by FileUtil.splicingFilePath
                            // from the package name and "audio", followed by "/stream_data.pcm".
                            String path = FileUtil.splicingFilePath(getContext().getPackageName(), "audio", null, null) + "/" + fileName;
                            playPcm(path);
                        } else if (item.getValue() == 20) {
                            String fileName = "jl_ai_data.pcm";
                            String path = FileUtil.splicingFilePath(getContext().getPackageName(), "audio", null, null) + "/" + fileName;
                            playPcm(path);
                        }
                        // Logged for every list item, including the two playback entries.
                        Logcat.i(TAG, "clicked : " + item.getTitle());
                        if (item.getTitle().equals(getString(R.string.player_control))) {
                        } else if (item.getTitle().equals(getString(R.string.weather))) {

                        } else if (item.getTitle().equals(getString(R.string.music))) {
                        } else if (item.getTitle().equals(getString(R.string.joke))) {
                        } else if (item.getTitle().equals(getString(R.string.radio))) {
                        }
                    }
                }
            } else if (adapterView == mGridView) {
                if (mGridAdapter != null) {
                    // A title match on the alarm manager entry launches FragmentContainerActivity,
                    // passing the simple class name of DefaultAlarmListFrament as the tag.
                    if (mGridAdapter.getItem(position).getTitle().equals(getString(R.string.alarm_manager))) {
                        FragmentContainerActivity.toFragmentByTag(getContext(), DefaultAlarmListFrament.class.getSimpleName());
                    } else if (mGridAdapter.getItem(position).getTitle().equals(getString(R.string.map_fun))) {
                    } else if (mGridAdapter.getItem(position).getTitle().equals(getString(R.string.translate_fun))) {
                    }
                }
            }
        }
    };

}
