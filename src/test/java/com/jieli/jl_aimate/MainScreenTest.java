/*
 * Checks the main screen's navigation drawer. The alarm item is hidden until a connected speaker
 * enables FUN_ALARM, and each drawer item starts the expected activity with the expected
 * fragment_tag extra. assertOpens triggers a menu item and then reads the next started intent from
 * the activity's Robolectric shadow, so every call consumes one launched intent.
 */
package com.jieli.jl_aimate;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.jieli.ai_commonlib.ui.activitys.DeviceConnectActivity;
import com.jieli.ai_commonlib.ui.activitys.FragmentContainerActivity;
import com.jieli.ai_commonlib.ui.activitys.ParamSettingActivity;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.jl_aimate.ui.GenericActivity;
import com.jieli.jl_aimate.ui.MainActivity;
import com.youjing.aimate.R;

import org.junit.Test;

import standin.SimulatedSpeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and its drawer. */
public class MainScreenTest extends AppTestBase {

    @Test
    public void drawerEntriesOpenTheirScreens_alarmOnlyWithAlarmSpeaker() {
        MainActivity main = startApp();
        Menu menu = ((NavigationView) main.findViewById(R.id.main_navigation)).getMenu();
        // With no speaker connected, the alarm entry starts hidden.
        assertFalse(menu.findItem(R.id.alarm).isVisible());

        // The licence is null and only the alarm function bit is enabled.
        SimulatedSpeaker speaker = SimulatedSpeaker.add("音箱", "AA:BB:CC:DD:EE:01", null)
                .enableConfig(JL_BluetoothRcsp.FUN_ALARM);
        JL_BluetoothRcsp.instantiate(app).connect(speaker.getDevice());
        idle(1000);
        assertTrue(menu.findItem(R.id.alarm).isVisible());

        // A null tag means the intent carries no fragment_tag extra, since getStringExtra returns
        // null for a missing key.
        assertOpens(main, menu, R.id.menu_connect, DeviceConnectActivity.class, null);
        assertOpens(main, menu, R.id.alarm, FragmentContainerActivity.class, "DefaultAlarmListFrament");
        assertOpens(main, menu, R.id.menu_param_setting, ParamSettingActivity.class, null);
        assertOpens(main, menu, R.id.menu_about, GenericActivity.class, "AboutFragment");
    }

    @Test
    public void speakerWithoutAlarms_keepsAlarmEntryHidden() {
        MainActivity main = startApp();
        SimulatedSpeaker speaker = SimulatedSpeaker.add("音箱", "AA:BB:CC:DD:EE:02", null)
                .enableConfig(JL_BluetoothRcsp.FUN_MAP);
        JL_BluetoothRcsp.instantiate(app).connect(speaker.getDevice());
        idle(1000);
        Menu menu = ((NavigationView) main.findViewById(R.id.main_navigation)).getMenu();
        assertFalse(menu.findItem(R.id.alarm).isVisible());
    }

    private static void assertOpens(MainActivity main, Menu menu, int itemId, Class<?> screen, String tag) {
        menu.performIdentifierAction(itemId, 0);
        // getNextStartedActivity hands out launched intents in order, so each check sees the
        // launch caused by the action just performed.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(tag, intent.getStringExtra("fragment_tag"));
    }
}
