/*
 * Edits the alarm that the list page handed to JL_AlramManager. The 24-hour time picker, name
 * field and weekday boxes are filled from the bean, save writes the values back into the same bean
 * and sends it with saveAlarm. Results come through the callback registered in onCreate: success
 * finishes the activity so the list page reads again in onResume, while failure, no change or no
 * connection show a tip. With no bean to edit the activity finishes at once.
 */
package com.jieli.ai_commonlib.ui.fragments.alarm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jieli.ai_commonlib.R;
import com.jieli.ai_commonlib.ui.activitys.FragmentContainerActivity;
import com.jieli.ai_commonlib.ui.base.CommonFragment;
import com.jieli.ai_commonlib.utils.JL_AlramManager;
import com.jieli.bluetooth.bean.AlarmBean;

import java.util.List;

/**
 * 添加或修改一个设备闹钟：时间、名称、重复日
 */
public class DefaultAlarmSettingFragment extends CommonFragment {
    private JL_AlramManager mAlarmManager = JL_AlramManager.getInstance();
    /**
     * 列表页交给 JL_AlramManager 的闹钟副本
     */
    private AlarmBean mAlarmBean;
    private TimePicker tpTime;
    private EditText etName;
    private LinearLayout llWeek;
    private TextView tvTip;

    public static DefaultAlarmSettingFragment newInstance() {
        return new DefaultAlarmSettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; null when the list page set nothing, which onActivityCreated handles by
        // closing.
        mAlarmBean = mAlarmManager.getEditAlarmBean();
        mAlarmManager.registerAlarmManagerStateChangeCallback(mCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_default_alarm_setting, container, false);
        tpTime = root.findViewById(R.id.tp_default_alarm);
        etName = root.findViewById(R.id.et_default_alarm_name);
        llWeek = root.findViewById(R.id.ll_default_alarm_week);
        tvTip = root.findViewById(R.id.tv_default_alarm_setting_tip);
        // The picker shows hours 0 to 23, the same range save writes into the bean.
        tpTime.setIs24HourView(true);
        if (mAlarmBean != null) {
            // Hour and minute are stored as bytes in the bean and widened to int for the picker.
            tpTime.setCurrentHour((int) mAlarmBean.getHour());
            tpTime.setCurrentMinute((int) mAlarmBean.getMin());
            etName.setText(mAlarmBean.getName());
            // 第i个勾选框对应重复模式的第i位（周一..周日）
            for (int i = 0; i < llWeek.getChildCount(); i++) {
                ((CheckBox) llWeek.getChildAt(i)).setChecked((mAlarmBean.getRepeatMode() & (1 << i)) != 0);
            }
        }
        root.findViewById(R.id.btn_default_alarm_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Finishing here means the page never stays open without a bean for save to write into.
        if (mAlarmBean == null) {
            // 没有从列表页带来要编辑的闹钟
            getActivity().finish();
            return;
        }
        if (getActivity() instanceof FragmentContainerActivity) {
            FragmentContainerActivity activity = (FragmentContainerActivity) getActivity();
            activity.setTitle(getString(R.string.default_alarm_setting_title));
            activity.setRightViewVisibable(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Only the callback is removed; this page neither initializes nor releases the manager.
        mAlarmManager.unregisterAlarmManagerStateChangeCallback(mCallback);
        super.onDestroy();
    }

    private void save() {
        // getCurrentHour returns an Integer, which is unboxed and then narrowed to a byte; hours 0
        // to 23 and minutes 0 to 59 fit.
        mAlarmBean.setHour((byte) (int) tpTime.getCurrentHour());
        mAlarmBean.setMin((byte) (int) tpTime.getCurrentMinute());
        mAlarmBean.setName(etName.getText().toString());
        int repeatMode = 0;
        // The mask is rebuilt from scratch, box i setting bit i: boxes 0 and 2 checked give 1 + 4
        // = 5.
        for (int i = 0; i < llWeek.getChildCount(); i++) {
            if (((CheckBox) llWeek.getChildAt(i)).isChecked()) repeatMode |= 1 << i;
        }
        // With up to eight day boxes the byte cast keeps every bit that was set.
        mAlarmBean.setRepeatMode((byte) repeatMode);
        // The outcome comes back through mCallback as success, failure, no change or no
        // connection.
        mAlarmManager.saveAlarm(mAlarmBean);
    }

    private JL_AlramManager.AlarmManagerStateChangeCallback mCallback = new JL_AlramManager.AlarmManagerStateChangeCallback() {
        @Override
        public void onDeviceNotConnected() {
            tvTip.setText(R.string.default_device_not_connected);
        }

        @Override
        public void onAlarmOpenOrCloseFailed(AlarmBean alarmBean) {
            // 开关在列表页
        }

        @Override
        public void onAlarmOpenOrCloseSuccessed(AlarmBean alarmBean) {
            // 开关在列表页
        }

        @Override
        public void onAlarmDeleteSuccessed(AlarmBean alarmBean) {
            // 删除在列表页
        }

        @Override
        public void onAlarmDeleteFilaed(AlarmBean alarmBean) {
            // 删除在列表页
        }

        @Override
        public void onAlarmListChange(List<AlarmBean> alarmList) {
            // 列表在列表页
        }

        @Override
        public void onAlarmListReadFailed() {
            // 列表在列表页
        }

        @Override
        public void onSaveAlarmmFailed(AlarmBean alarmBean) {
            tvTip.setText(R.string.default_alarm_save_failed);
        }

        @Override
        public void onSaveAlarmSuccessed(AlarmBean alarmBean) {
            // 回到列表页，列表页重新读取
            getActivity().finish();
        }

        @Override
        public void onAlarmInfoNotChange(AlarmBean alarmBean) {
            // Shown when the manager finds nothing to save; the page stays open.
            tvTip.setText(R.string.default_alarm_not_change);
        }
    };
}
