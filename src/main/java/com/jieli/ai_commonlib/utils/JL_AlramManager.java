/*
 * Wraps a JL_BluetoothRcsp instance as a process-wide singleton that reads, saves, deletes and
 * switches alarms on the connected device. It passes each outcome on to registered
 * AlarmManagerStateChangeCallback listeners. init must run first: it stores the RCSP object and
 * registers an RCSP callback, which turns device alarm-list reports into onAlarmListChange. Each
 * device operation checks the connection and sends one request. Failure is reported at once from a
 * non-zero return code, or later from the response status, where status 5 re-runs the whole
 * operation. The edit bean is separate state kept for callers.
 */
package com.jieli.ai_commonlib.utils;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.AlarmBean;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspRespond;

import java.util.ArrayList;
import java.util.List;

//闹钟管理工具类
public class JL_AlramManager {

    /**
     * Listeners are kept in registration order. Each notify loop walks this ArrayList directly, so
     * a listener must not register or unregister from inside a callback, or the iterator throws
     * ConcurrentModificationException.
     */
    private List<AlarmManagerStateChangeCallback> callbacks = new ArrayList<>();

    /**
     * Stores the reference as given; only the getter makes a copy.
     */
    public void setEditAlarmBean(AlarmBean editAlarmBean) {
        this.editAlarmBean = editAlarmBean;
    }

    /**
     * Returns AlarmBean.copy(), so edits to the result do not touch the stored bean until it is
     * set again. Returns null when nothing was set.
     */
    public AlarmBean getEditAlarmBean() {
        return editAlarmBean==null?null:editAlarmBean.copy();
    }

    private AlarmBean editAlarmBean;

    /**
     * Delegates straight to the RCSP object, so, like every device method here, it needs init to
     * have run first.
     */
    public AlarmBean getAvailableAddAlarm(){
        return mJl_bluetoothRcsp.getAvailableAddAlarm();
    }

    public boolean isAlarmFilled(){
       return mJl_bluetoothRcsp.isAlarmFilled();
    }

    /**
     * Creates the single instance on the first call; the RCSP object stays null until init.
     */
    public static JL_AlramManager getInstance() {
        if (mInstance == null) {
            mInstance = new JL_AlramManager();
        }
        return mInstance;
    }

    private JL_AlramManager() {
    }

    private JL_BluetoothRcsp mJl_bluetoothRcsp;
    private static JL_AlramManager mInstance;

    /**
     * RCSP callback registered by init. Its onAlarmListCallback forwards the device's list to
     * every listener, which is how the result of readAlarmList arrives.
     */
    private JL_BluetoothRcspCallback callback = new JL_BluetoothRcspCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
        }

        @Override
        public void onAlarmListCallback(List<AlarmBean> alarmList) {
            super.onAlarmListCallback(alarmList);
            notifyOnAlarmListChange(alarmList);
        }
    };

    /**
     * Must be called before any other device method, since every one dereferences
     * mJl_bluetoothRcsp. Calling it again with another object registers the callback there without
     * unregistering it from the previous one.
     */
    public void init(JL_BluetoothRcsp bluetoothRcsp) {
        this.mJl_bluetoothRcsp = bluetoothRcsp;
        mJl_bluetoothRcsp.registerBluetoothCallback(callback);
    }

    /**
     * Only detaches the RCSP callback. The listeners and the RCSP reference stay, so device
     * methods can still send requests after release.
     */
    public void release() {
        mJl_bluetoothRcsp.unregisterBluetoothCallback(callback);
    }

    /**
     * Duplicates are detected with contains, that is by equals, so registering the same listener
     * twice still notifies it once.
     */
    public void registerAlarmManagerStateChangeCallback(AlarmManagerStateChangeCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterAlarmManagerStateChangeCallback(AlarmManagerStateChangeCallback callback) {
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }

    //开关闹钟
    public void openOrCloseAlram(final AlarmBean alarmBean) {
        // When no device is connected, listeners get onDeviceNotConnected and nothing is sent.
        if (!checkDeviceConnected()) return;
        int result = mJl_bluetoothRcsp.openOrCloseAalarm(alarmBean, new JL_BluetoothRcspRespond() {
            @Override
            public void onRespond(int status, int value) {
                super.onRespond(status, value);
                // Status 5 calls this method again with the same bean, which re-checks the
                // connection and sends a new request; this repeats as long as responses return 5.
                // Status 0 reports success and any other status reports failure.
                if (status == 5) {
                    openOrCloseAlram(alarmBean);
                } else {
                    if (status != 0) {
                        notifyOnAlarmOpenOrCloseFailed(alarmBean);
                    } else {
                        notifyOnAlarmOpenOrCloseSuccessed(alarmBean);
                    }
                }
            }
        });
        // A non-zero return code reports failure right here, independent of the response callback.
        if (result != 0) {
            notifyOnAlarmOpenOrCloseFailed(alarmBean);
        }
    }

    //删除闹钟
    public void deleteAlarm(final AlarmBean alarmBean) {
        if (!checkDeviceConnected()) return;
        // The device-side alarm is addressed only by the bean's index.
        int result = mJl_bluetoothRcsp.deleteAlarm(alarmBean.getIndex(), new JL_BluetoothRcspRespond() {
            @Override
            public void onRespond(int status, int value) {

                super.onRespond(status, value);
                // Same rule as openOrCloseAlram: status 5 re-runs deleteAlarm, 0 reports success,
                // and anything else reports failure.
                if (status == 5) {
                    deleteAlarm(alarmBean);
                } else {
                    if (status != 0) {
                        notifyOnAlarmDeleteFailed(alarmBean);
                    } else {
                        notifyOnAlarmDeleteSuccessed(alarmBean);
                    }
                }
            }
        });
        if (result != 0) {
            notifyOnAlarmDeleteFailed(alarmBean);
        }
    }

    //保存闹钟
    public void saveAlarm(final AlarmBean alarmBean) {
        if (!checkDeviceConnected()) return;
        // An unchanged bean short-circuits: listeners get onAlarmInfoNotChange and no request is
        // sent. Because a status-5 retry re-enters this method, the check runs again on every
        // retry.
        if (!mJl_bluetoothRcsp.isAlarmChange(alarmBean)) {
            notifyOnAlarmInfoNotChange(alarmBean);
            return;
        }
        int result = mJl_bluetoothRcsp.addOrModifyAlarm(alarmBean, new JL_BluetoothRcspRespond() {


            @Override
            public void onRespond(int status, int value) {
                super.onRespond(status, value);
                if (status == 5) {
                    saveAlarm(alarmBean);
                } else if (status != 0) {
                    notifyOnSaveAlramFailed(alarmBean);
                } else {
                    notifyOnSaveAlramSuccessed(alarmBean);
                }
            }
        });
        if (result != 0) {
            notifyOnSaveAlramFailed(alarmBean);
        }
    }

    //读取闹钟列表
    public void readAlarmList() {
        // Unlike the three write operations, a missing connection returns silently, without
        // onDeviceNotConnected.
        if (mJl_bluetoothRcsp.getConnectedDevice() == null) return;
        int result = mJl_bluetoothRcsp.readAlarmList(new JL_BluetoothRcspRespond() {
            @Override
            public void onRespond(int status, int value) {
                super.onRespond(status, value);
                // Success notifies nothing here; the list itself comes through the RCSP callback's
                // onAlarmListCallback.
                if (status == 5) {
                    readAlarmList();
                } else if (status != 0) {
                    notifyOnAlarmListReadFailed();
                }
            }
        });
        if (result != 0) {
            notifyOnAlarmListReadFailed();
        }
    }

    /**
     * Shared guard for open/close, delete and save. A false result has already notified
     * onDeviceNotConnected.
     */
    private boolean checkDeviceConnected() {
        boolean result = mJl_bluetoothRcsp.getConnectedDevice() != null;
        if (!result) notifyOnDeviceNotConnected();
        return result;
    }

    private void notifyOnDeviceNotConnected() {
        for (AlarmManagerStateChangeCallback callback : callbacks) {
            callback.onDeviceNotConnected();
        }
    }

    private void notifyOnAlarmOpenOrCloseFailed(AlarmBean alarmBean) {
        for (AlarmManagerStateChangeCallback callback : callbacks) {
            callback.onAlarmOpenOrCloseFailed(alarmBean);
        }
    }

    private void notifyOnAlarmOpenOrCloseSuccessed(AlarmBean alarmBean) {
        for (AlarmManagerStateChangeCallback callback : callbacks) {
            callback.onAlarmOpenOrCloseSuccessed(alarmBean);
        }
    }

    private void notifyOnAlarmDeleteSuccessed(AlarmBean alarmBean) {
        for (AlarmManagerStateChangeCallback callback : callbacks) {
            callback.onAlarmDeleteSuccessed(alarmBean);
        }
    }

    private void notifyOnAlarmDeleteFailed(AlarmBean alarmBean) {
        for (AlarmManagerStateChangeCallback callback : callbacks) {
            callback.onAlarmDeleteFilaed(alarmBean);
        }
    }

    private void notifyOnAlarmListChange(List<AlarmBean> alarmList) {
        for (AlarmManagerStateChangeCallback callback : callbacks) {
            callback.onAlarmListChange(alarmList);
        }
    }

    private void notifyOnAlarmListReadFailed() {
        for (AlarmManagerStateChangeCallback callback : callbacks) {
            callback.onAlarmListReadFailed();
        }
    }

    private void notifyOnSaveAlramFailed(AlarmBean alarmBean) {
        for (AlarmManagerStateChangeCallback callback : callbacks) {
            callback.onSaveAlarmmFailed(alarmBean);
        }
    }

    private void notifyOnSaveAlramSuccessed(AlarmBean alarmBean) {
        for (AlarmManagerStateChangeCallback callback : callbacks) {
            callback.onSaveAlarmSuccessed(alarmBean);
        }
    }

    private void notifyOnAlarmInfoNotChange(AlarmBean alarmBean) {
        for (AlarmManagerStateChangeCallback callback : callbacks) {
            callback.onAlarmInfoNotChange(alarmBean);
        }
    }

    /**
     * Listener contract for every outcome above. Methods are invoked synchronously from the
     * manager's notify loops, on whichever thread triggered the notification.
     */
    public interface AlarmManagerStateChangeCallback {
        void onDeviceNotConnected();

        void onAlarmOpenOrCloseFailed(AlarmBean alarmBean);

        void onAlarmOpenOrCloseSuccessed(AlarmBean alarmBean);

        void onAlarmDeleteSuccessed(AlarmBean alarmBean);

        void onAlarmDeleteFilaed(AlarmBean alarmBean);

        void onAlarmListChange(List<AlarmBean> alarmList);

        void onAlarmListReadFailed();

        void onSaveAlarmmFailed(AlarmBean alarmBean);

        void onSaveAlarmSuccessed(AlarmBean alarmBean);

        void onAlarmInfoNotChange(AlarmBean alarmBean);
    }
}
