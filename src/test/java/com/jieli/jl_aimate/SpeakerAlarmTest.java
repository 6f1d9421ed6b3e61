/*
 * Drives the speaker's alarm list and setting pages against a simulated speaker. It checks that
 * switching, swiping, editing and adding alarms change the speaker's own alarm store, and that the
 * list redraws from that store. Each test calls openAlarms first, because it fills the speaker and
 * list fields that rows, row, swipe, edit and backToList all read. Edits go through edit, which
 * opens the setting page, and then backToList, which pauses and resumes the list so it reads the
 * alarms again. Other tests make the speaker busy or disconnect it to check retries and the
 * notices shown.
 */
package com.jieli.jl_aimate;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jieli.ai_commonlib.ui.activitys.FragmentContainerActivity;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.jl_aimate.ui.MainActivity;
import com.youjing.aimate.R;

import org.junit.Test;

import androidx.test.platform.app.InstrumentationRegistry;
import standin.SimulatedSpeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The speaker's alarms (FragmentContainerActivity with the alarm list and setting pages). */
public class SpeakerAlarmTest extends AppTestBase {
    /**
     * Set by openAlarms; the tests also change it directly (busy, alarm, disconnect) to make the
     * speaker refuse requests or push changes to the app.
     */
    private SimulatedSpeaker speaker;
    private Activity list;

    /** Skills grid → "alarm manager" with three alarms on the speaker (four fit). */
    private void openAlarms() {
        MainActivity main = startApp();
        // The week masks 0x1f, 0x60 and 0 appear in the list as 工作日, 周末 and 仅一次, and 0x7f appears
        // as 每天, as the assertions expect; maxAlarms(4) leaves room for exactly one more alarm.
        speaker = SimulatedSpeaker.add("音箱", "AA:BB:CC:DD:EE:11", null)
                .enableConfig(JL_BluetoothRcsp.FUN_ALARM).maxAlarms(4)
                .alarm("起床", 7, 5, 0x1f, true).alarm("午睡", 13, 30, 0x60, false).alarm("吃药", 21, 0, 0, true);
        JL_BluetoothRcsp.instantiate(app).connect(speaker.getDevice());
        // Lets the connection and the function exchange finish before the grid is tapped,
        // otherwise the alarm page would open with no speaker data.
        idle(1000);
        GridView grid = main.findViewById(R.id.skill_grid_view);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The list page is the activity that the main screen started; the later edit pages are
        // started from this one.
        list = next(main, FragmentContainerActivity.class);
        idle(300);
    }

    /**
     * Builds one string per list row, as "time name week " followed by 开| or 关| for the switch,
     * for example "07:05 起床 工作日 开|". Rows are counted from the adapter, so every row must be laid
     * out for row(i) to find it.
     */
    private String rows() {
        RecyclerView rv = list.findViewById(R.id.rv_default_alarm_list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(i);
            for (int id : new int[]{R.id.tv_alarm_time, R.id.tv_alarm_name, R.id.tv_alarm_week}) {
                sb.append(((TextView) row.findViewById(id)).getText()).append(' ');
            }
            sb.append(((CompoundButton) row.findViewById(R.id.sw_default_alarm)).isChecked() ? "开|" : "关|");
        }
        return sb.toString();
    }

    private View row(int i) {
        return row(list.findViewById(R.id.rv_default_alarm_list), i);
    }

    /**
     * Drags across row i from x 10 to x 310, in ten moves of 30 px over 120 ms, along the row's
     * vertical centre; the tests expect this gesture to delete the alarm.
     */
    private void swipe(int i) {
        RecyclerView rv = list.findViewById(R.id.rv_default_alarm_list);
        float y = row(i).getTop() + row(i).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int k = 1; k <= 10; k++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 10 + k * 30, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 310, y, 0));
        // Gives the delete request and the list refresh time to finish before the caller reads
        // rows or the speaker.
        idle(1000);
    }

    /** Opens the setting page from the list (row i, or the add button when i < 0). */
    private Activity edit(int i) {
        tap(i < 0 ? list.findViewById(R.id.btn_default_alarm_add) : row(i));
        Activity setting = next(list, FragmentContainerActivity.class);
        idle(300);
        return setting;
    }

    /** The setting page is left: the list shows again. */
    private void backToList() {
        // Pausing and resuming the list stands for coming back from the setting page; the
        // assertions after backToList expect the list to hold the speaker's current alarms again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        idle(300);
    }

    private static String tip(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listSwitchDeleteEditAdd_savedOnSpeaker_listFollowsPushes() {
        openAlarms();
        assertEquals("07:05 起床 工作日 开|13:30 午睡 周末 关|21:00 吃药 仅一次 开|", rows());

        // Row 1 (午睡) starts off, so one tap turns it on, and the speaker store must show this
        // straight away.
        tap(row(1).findViewById(R.id.sw_default_alarm));
        assertTrue(speaker.getAlarms().get(1).isOpen());
        assertEquals("07:05 起床 工作日 开|13:30 午睡 周末 开|21:00 吃药 仅一次 开|", rows());
        View onOff = row(1).findViewById(R.id.sw_default_alarm);
        // Two writes in a row: the final state has to be on in both the store and the list, so the
        // app must apply them in the order they were made.
        onOff.performClick();
        tap(onOff); // off and on again before the list is read back
        assertTrue(speaker.getAlarms().get(1).isOpen());
        assertEquals("07:05 起床 工作日 开|13:30 午睡 周末 开|21:00 吃药 仅一次 开|", rows());

        // Deletes 吃药, the third alarm, leaving two on the speaker.
        swipe(2);
        assertEquals(2, speaker.getAlarms().size());
        assertEquals("07:05 起床 工作日 开|13:30 午睡 周末 开|", rows());

        // Sets the hour to 8 and ticks checkbox 6, which the expected row shows as 周日 being added
        // to the weekdays.
        Activity setting = edit(0);
        ((TimePicker) setting.findViewById(R.id.tp_default_alarm)).setCurrentHour(8);
        ((CheckBox) ((ViewGroup) setting.findViewById(R.id.ll_default_alarm_week)).getChildAt(6)).setChecked(true);
        tap(setting.findViewById(R.id.btn_default_alarm_save));
        // A changed alarm that is saved closes the setting page.
        assertTrue(setting.isFinishing());
        backToList();
        assertEquals("08:05 起床 周一 周二 周三 周四 周五 周日 开|13:30 午睡 周末 开|", rows());

        // A negative index presses the add button; the new alarm becomes index 2, after the two
        // that remain.
        setting = edit(-1);
        ((TextView) setting.findViewById(R.id.et_default_alarm_name)).setText("喝水");
        ((TimePicker) setting.findViewById(R.id.tp_default_alarm)).setCurrentMinute(45);
        tap(setting.findViewById(R.id.btn_default_alarm_save));
        backToList();
        assertEquals("喝水", speaker.getAlarms().get(2).getName());
        assertEquals(45, speaker.getAlarms().get(2).getMin());

        // An alarm added on the speaker side must show at the end of the list with no action in
        // the app.
        speaker.alarm("推送", 6, 0, 0x7f, true);
        idle(300);
        assertTrue(rows(), rows().endsWith("06:00 推送 每天 开|"));
    }

    @Test
    public void busySpeaker_switchDeleteSaveAndReadRetried() {
        openAlarms();
        // Every change below is made while the speaker is busy; the assertions expect each one to
        // land anyway.
        speaker.busy(2);
        tap(row(0).findViewById(R.id.sw_default_alarm));
        // Row 0 (起床) was on, so the tap switches it off.
        assertFalse(speaker.getAlarms().get(0).isOpen());
        speaker.busy(2);
        swipe(1);
        assertEquals(2, speaker.getAlarms().size());
        Activity setting = edit(0);
        ((TextView) setting.findViewById(R.id.et_default_alarm_name)).setText("上班");
        speaker.busy(2);
        tap(setting.findViewById(R.id.btn_default_alarm_save));
        assertEquals("上班", speaker.getAlarms().get(0).getName());
        speaker.busy(2);
        backToList();
        // The list read back shows all three changes: 午睡 deleted, 起床 renamed 上班 and switched off.
        assertEquals("07:05 上班 工作日 关|21:00 吃药 仅一次 开|", rows());
    }

    @Test
    public void notices_unchangedFullAndNoSpeaker() {
        openAlarms();
        // Saving an unchanged alarm shows 闹钟未修改 and leaves the page open.
        Activity setting = edit(2);
        tap(setting.findViewById(R.id.btn_default_alarm_save));
        assertEquals("闹钟未修改", tip(setting, R.id.tv_default_alarm_setting_tip));
        assertFalse(setting.isFinishing());

        // A fourth alarm fills the limit of four, so the add button shows the full notice and
        // starts no page.
        speaker.alarm("第四个", 9, 0, 0, true);
        idle(300);
        tap(list.findViewById(R.id.btn_default_alarm_add));
        assertEquals("闹钟已满，无法添加", tip(list, R.id.tv_default_alarm_tip));
        assertNull(shadowOf(list).getNextStartedActivity());

        // Once the speaker is disconnected, save, switch and swipe all leave both the list and the
        // four stored alarms unchanged, and show 设备未连接.
        speaker.disconnect();
        idle(300);
        ((TextView) setting.findViewById(R.id.et_default_alarm_name)).setText("改名");
        tap(setting.findViewById(R.id.btn_default_alarm_save));
        assertEquals("设备未连接", tip(setting, R.id.tv_default_alarm_setting_tip));
        String before = rows();
        tap(row(0).findViewById(R.id.sw_default_alarm));
        assertEquals(before, rows());
        swipe(1);
        assertEquals(before, rows());
        assertEquals("设备未连接", tip(list, R.id.tv_default_alarm_tip));
        assertEquals(4, speaker.getAlarms().size());
    }
}
