/*
 * Binds AlarmBean items into draggable rows that show the name, the repeat description, the time
 * as HH:mm and an on/off switch. Toggling the switch reports the row's bean and new state to the
 * registered OnAlarmOpenStateChangeListener. The adapter itself does not change the bean's open
 * state.
 */
package com.jieli.ai_commonlib.ui.adapters;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.ai_commonlib.R;
import com.jieli.bluetooth.bean.AlarmBean;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

public class DefaultAlarmAdapter extends BaseItemDraggableAdapter<AlarmBean, BaseViewHolder> {

    private OnAlarmOpenStateChangeListener mOnAlarmOpenStateChangeListener;

    public void setOnAlarmOpenStateChangeListener(OnAlarmOpenStateChangeListener mOnAlarmOpenStateChangeListener) {
        this.mOnAlarmOpenStateChangeListener = mOnAlarmOpenStateChangeListener;
    }

    public DefaultAlarmAdapter(List<AlarmBean> data) {
        super(R.layout.item_default_alarm, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AlarmBean alarmBean) {
        if (helper == null) return;
        final TextView tv_alarm_name = helper.getView(R.id.tv_alarm_name);
        tv_alarm_name.setText(alarmBean.getName());
        final TextView tv_alarm_week = helper.getView(R.id.tv_alarm_week);
        tv_alarm_week.setText(AlarmBean.getRepeatDescsModify(alarmBean));
        SwitchButton sb_default_alarm = helper.getView(R.id.sw_default_alarm);
        // A recycled row still carries the listener from its previous bind at this point. Setting
        // the state with no event keeps that old listener from reporting a change the user never
        // made.
        sb_default_alarm.setCheckedImmediatelyNoEvent(alarmBean.isOpen());
        // A fresh listener is attached on every bind, so it holds this row's alarmBean rather than
        // the bean the recycled view showed before.
        sb_default_alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mOnAlarmOpenStateChangeListener != null) {
                    mOnAlarmOpenStateChangeListener.onAlarmOpen(buttonView, alarmBean, isChecked);
                }
            }
        });
        byte hour = alarmBean.getHour();
        byte min = alarmBean.getMin();
        // Pads each part to two digits, so hour 7 and min 5 give "07:05".
        String time = String.format("%02d", hour) + ":" + String.format("%02d", min);
        final TextView tv_alarm_time = helper.getView(R.id.tv_alarm_time);
        tv_alarm_time.setText(time);
    }

    /**
     * Implemented by the screen that owns the list; buttonView lets it revert the switch if
     * applying the change fails.
     */
    public interface OnAlarmOpenStateChangeListener {
        void onAlarmOpen(View buttonView, AlarmBean alarmBean, boolean isChecked);
    }

}
