/*
 * Shows the alarms stored on the connected device and lets the user toggle, swipe-delete, edit or
 * add one, all through the JL_AlramManager singleton. Each change goes to the device and the list
 * is read again afterwards: success callbacks call readAlarmList, and onAlarmListChange stores the
 * result in mAlarms and redraws the adapter from it. Failure callbacks redraw from mAlarms, which
 * undoes a swipe or switch the UI had already shown. Editing passes the chosen bean through
 * setEditAlarmBean and opens DefaultAlarmSettingFragment; onResume reads the list again when that
 * page closes.
 */
package com.jieli.ai_commonlib.ui.fragments.alarm;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.jieli.ai_commonlib.R;
import com.jieli.ai_commonlib.ui.activitys.FragmentContainerActivity;
import com.jieli.ai_commonlib.ui.adapters.DefaultAlarmAdapter;
import com.jieli.ai_commonlib.ui.base.CommonFragment;
import com.jieli.ai_commonlib.utils.JL_AlramManager;
import com.jieli.bluetooth.bean.AlarmBean;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.component.Logcat;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备闹钟列表：开关、左右滑动删除、点击编辑、添加
 */
public class DefaultAlarmListFrament extends CommonFragment {
    /**
     * The same singleton is used by the settings page, which is how the bean to edit reaches it.
     */
    private JL_AlramManager mAlarmManager = JL_AlramManager.getInstance();
    private JL_BluetoothRcsp mJl_bluetoothRcsp;
    private DefaultAlarmAdapter mAdapter;
    private TextView tvTip;
    /**
     * 设备上最近读到的闹钟，滑掉或拨动的行在失败时按它恢复
     */
    private List<AlarmBean> mAlarms = new ArrayList<>();

    public static DefaultAlarmListFrament newInstance() {
        return new DefaultAlarmListFrament();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mJl_bluetoothRcsp = JL_BluetoothRcsp.instantiate(getContext());
        // init ties the manager to the Bluetooth instance; the callback then stays registered for
        // the fragment's whole life, until onDestroy.
        mAlarmManager.init(mJl_bluetoothRcsp);
        mAlarmManager.registerAlarmManagerStateChangeCallback(mCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_default_alarm_list, container, false);
        tvTip = root.findViewById(R.id.tv_default_alarm_tip);
        final RecyclerView rvAlarm = root.findViewById(R.id.rv_default_alarm_list);
        mAdapter = new DefaultAlarmAdapter(new ArrayList<AlarmBean>());
        rvAlarm.setLayoutManager(new LinearLayoutManager(getContext()));
        rvAlarm.setAdapter(mAdapter);
        // The helper with the library's drag-and-swipe callback supplies the swipe gesture;
        // enableSwipeItem switches swiping on in the adapter.
        new ItemTouchHelper(new ItemDragAndSwipeCallback(mAdapter)).attachToRecyclerView(rvAlarm);
        mAdapter.enableSwipeItem();
        mAdapter.setOnItemSwipeListener(new OnItemSwipeListener() {
            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
                // Taken now, while pos still refers to the swiped alarm.
                final AlarmBean alarmBean = mAdapter.getItem(pos);
                // 等滑掉的行移出列表后再删除，失败时才能按设备上的列表恢复
                rvAlarm.post(new Runnable() {
                    @Override
                    public void run() {
                        mAlarmManager.deleteAlarm(alarmBean);
                    }
                });
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                toAlarmSetting(mAdapter.getItem(position));
            }
        });
        mAdapter.setOnAlarmOpenStateChangeListener(new DefaultAlarmAdapter.OnAlarmOpenStateChangeListener() {
            @Override
            public void onAlarmOpen(View buttonView, AlarmBean alarmBean, boolean isChecked) {
                // isChecked 是开关的新状态，发送带新状态的副本，成功后重新读取列表
                AlarmBean bean = alarmBean.copy();
                // Changing a copy leaves the bean shared by the adapter and mAlarms untouched, so
                // a failed switch restores the device's real state.
                bean.setOpen(isChecked);
                mAlarmManager.openOrCloseAlram(bean);
            }
        });
        root.findViewById(R.id.btn_default_alarm_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding checks the connection first, then capacity; only then does the manager
                // supply a bean for a new alarm, which goes to the editor like an existing one.
                if (mJl_bluetoothRcsp.getConnectedDevice() == null) {
                    tvTip.setText(R.string.default_device_not_connected);
                } else if (mAlarmManager.isAlarmFilled()) {
                    tvTip.setText(R.string.default_alarm_full);
                } else {
                    toAlarmSetting(mAlarmManager.getAvailableAddAlarm());
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof FragmentContainerActivity) {
            FragmentContainerActivity activity = (FragmentContainerActivity) getActivity();
            activity.setTitle(getString(R.string.default_alarm_title));
            activity.setRightViewVisibable(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从编辑页返回时也重新读取
        if (mJl_bluetoothRcsp.getConnectedDevice() == null) {
            tvTip.setText(R.string.default_device_not_connected);
        } else {
            mAlarmManager.readAlarmList();
        }
    }

    @Override
    public void onDestroy() {
        mAlarmManager.unregisterAlarmManagerStateChangeCallback(mCallback);
        mAlarmManager.release();
        super.onDestroy();
    }

    private void toAlarmSetting(AlarmBean alarmBean) {
        // A null bean, such as when the manager has none to add, opens nothing.
        if (alarmBean == null) return;
        // The bean travels through the manager, not fragment arguments; the settings page reads it
        // in its onCreate, so it must be set before that page starts.
        mAlarmManager.setEditAlarmBean(alarmBean);
        FragmentContainerActivity.toFragmentByTag(getContext(), DefaultAlarmSettingFragment.class.getSimpleName());
    }

    private void restoreList() {
        // The adapter gets its own list so a swipe removal does not shrink mAlarms; the null check
        // covers callbacks that arrive before the view exists.
        if (mAdapter != null) mAdapter.setNewData(new ArrayList<>(mAlarms));
    }

    private void showTip(int resId) {
        // Tips can arrive before the view exists, since the callback is registered in onCreate.
        if (tvTip != null) tvTip.setText(resId);
    }

    private JL_AlramManager.AlarmManagerStateChangeCallback mCallback = new JL_AlramManager.AlarmManagerStateChangeCallback() {
        @Override
        public void onDeviceNotConnected() {
            showTip(R.string.default_device_not_connected);
            restoreList();
        }

        @Override
        public void onAlarmOpenOrCloseFailed(AlarmBean alarmBean) {
            showTip(R.string.default_alarm_switch_failed);
            restoreList();
        }

        @Override
        public void onAlarmOpenOrCloseSuccessed(AlarmBean alarmBean) {
            // The list is read again instead of patching one row, so the rows match what the
            // device now holds.
            mAlarmManager.readAlarmList();
        }

        @Override
        public void onAlarmDeleteSuccessed(AlarmBean alarmBean) {
            mAlarmManager.readAlarmList();
        }

        @Override
        public void onAlarmDeleteFilaed(AlarmBean alarmBean) {
            showTip(R.string.default_alarm_delete_failed);
            restoreList();
        }

        @Override
        public void onAlarmListChange(List<AlarmBean> alarmList) {
            Logcat.i(TAG, "onAlarmListChange size=" + alarmList.size());
            // A copy keeps the manager's list separate from mAlarms and the adapter.
            mAlarms = new ArrayList<>(alarmList);
            restoreList();
            // An empty list shows the no-alarm tip; otherwise the tip is cleared, which also
            // removes earlier failure messages.
            if (tvTip != null) tvTip.setText(alarmList.isEmpty() ? getString(R.string.default_no_alarm) : "");
        }

        @Override
        public void onAlarmListReadFailed() {
            // The rows shown are left as they were.
            showTip(R.string.default_alarm_read_failed);
        }

        @Override
        public void onSaveAlarmmFailed(AlarmBean alarmBean) {
            // 保存结果由编辑页显示
        }

        @Override
        public void onSaveAlarmSuccessed(AlarmBean alarmBean) {
            // 返回本页时 onResume 重新读取
        }

        @Override
        public void onAlarmInfoNotChange(AlarmBean alarmBean) {
            // 由编辑页提示
        }
    };
}
