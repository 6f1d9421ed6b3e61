/*
 * Checks how the app connects speakers. It covers picking one from the drawer's connect screen and
 * choosing the speech manager and handler from the speaker's platform or from app parameters. It
 * also covers swapping managers when another speaker connects and reacting to failed connections
 * and disconnects with tips, toasts and closed pages. Each test adds SimulatedSpeaker devices,
 * starts the app through AppTestBase, and connects either by tapping rows or by calling
 * JL_BluetoothRcsp directly, then lets the main looper run. DeepbrainServer answers the deepbrain
 * platform's HTTP calls through the proxy properties set in startDeepbrain.
 */
package com.jieli.jl_aimate;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jieli.ai_commonlib.ui.activitys.DeviceConnectActivity;
import com.jieli.ai_commonlib.utils.ParamSettings;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.jl_aimate.ui.GenericActivity;
import com.jieli.jl_aimate.ui.MainActivity;
import com.youjing.aimate.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.DeepbrainServer;
import standin.SimulatedSpeaker;
import standin.SpeechWorld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Connecting a speaker from the drawer, its licence, failures and disconnects. */
public class DeviceConnectionTest extends AppTestBase {
    /**
     * The greeting each platform gives, which shows which platform answered "你好".
     */
    private static final String OLDTREE_HELLO = "你好呀，有什么可以帮你的吗？";
    private static final String DEEPBRAIN_HELLO = "你好，有什么可以帮你的吗";
    private final DeepbrainServer server = new DeepbrainServer(500);
    /**
     * Kept so closeConnectScreen can end the screen that was opened last.
     */
    private ActivityController<DeviceConnectActivity> connectScreen;

    @Before
    public void startDeepbrain() throws Exception {
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopDeepbrain() {
        server.stop();
    }

    @Test
    public void drawerScanTapConnect_speakerAnswersOnItsPlatform() throws Exception {
        SimulatedSpeaker speaker = SimulatedSpeaker.add("AI音箱", "AA:BB:CC:DD:EE:01", "LIC-1").config(0, 0, 1);
        SimulatedSpeaker.add(null, "AA:BB:CC:DD:EE:02", "LIC-2").config(1, 1, 0);
        MainActivity main = startApp();
        DeviceConnectActivity screen = openConnectScreen(main);
        // A speaker with no name is listed by its address.
        assertEquals(Arrays.asList("AI音箱", "AA:BB:CC:DD:EE:02"), rows(screen));

        // Tapping the first row connects that speaker and makes the screen finish.
        tap(screen, 0);
        assertTrue(speaker.isConnected());
        assertTrue(screen.isFinishing());
        // Robolectric doesn't run the lifecycle on finish, so the screen is taken through pause,
        // stop and destroy here.
        closeConnectScreen();
        assertTrue(speaker.speak("你好"));
        assertEquals(Arrays.asList(OLDTREE_HELLO), waitSpoken(1));

        // back to the list: the connected speaker is marked and listed once
        assertEquals(Arrays.asList("AI音箱*", "AA:BB:CC:DD:EE:02"), rows(openConnectScreen(main)));
    }

    @Test
    public void licence_buildsManagerForSpeakerPlatformOrAppParams() {
        SimulatedSpeaker oldtree = SimulatedSpeaker.add("老树", "AA:BB:CC:DD:EE:01", "LIC-1").config(0, 0, 0);
        SimulatedSpeaker deepbrain = SimulatedSpeaker.add("深脑", "AA:BB:CC:DD:EE:02", "LIC-2").config(1, 0, 0);
        startApp();
        connect(oldtree);
        assertTrue(app.getSpeechAiManager() instanceof com.jieli.jl_ai_oldtree.SpeechAiManager);
        assertTrue(app.getSpeechAiHandler() instanceof OldtreeSpeechAiHandler);
        assertEquals("LIC-1", app.getDevLicense());
        connect(deepbrain);
        assertTrue(app.getSpeechAiManager() instanceof com.jieli.ai.deepbrain.SpeechAiManager);
        assertTrue(app.getSpeechAiHandler() instanceof DeepbrainSpeechAiHandler);
        assertEquals("LIC-2", app.getDevLicense());

        // enabled app parameters win over the speaker's platform
        ParamSettings.getInstance().setEnableAppParam(true);
        ParamSettings.getInstance().setNlpPlatform(0);
        // The app's platform 0 now overrides the speaker, so connecting deepbrain still gives the
        // oldtree handler.
        connect(oldtree);
        connect(deepbrain);
        assertTrue(app.getSpeechAiHandler() instanceof OldtreeSpeechAiHandler);
        ParamSettings.getInstance().setNlpPlatform(1);
        connect(oldtree);
        assertTrue(app.getSpeechAiHandler() instanceof DeepbrainSpeechAiHandler);
        // Platform 2 matches neither manager here, so both are left null.
        ParamSettings.getInstance().setNlpPlatform(2);
        connect(deepbrain);
        assertNull(app.getSpeechAiManager());
        assertNull(app.getSpeechAiHandler());
    }

    @Test
    public void newLicence_releasesEarlierManager_onlyNewPlatformAnswers() throws Exception {
        SimulatedSpeaker oldtree = SimulatedSpeaker.add("老树", "AA:BB:CC:DD:EE:01", "LIC-1").config(0, 0, 0);
        SimulatedSpeaker deepbrain = SimulatedSpeaker.add("深脑", "AA:BB:CC:DD:EE:02", "LIC-2").config(1, 0, 0);
        startApp();
        connect(oldtree);
        connect(deepbrain);
        assertTrue(deepbrain.speak("你好"));
        assertEquals(Arrays.asList(DEEPBRAIN_HELLO), waitSpoken(1));

        // Clears the spoken texts so only the next greeting is counted.
        SpeechWorld.reset();
        connect(oldtree);
        assertTrue(oldtree.speak("你好"));
        // Only the oldtree greeting comes back, so the deepbrain manager connected before no
        // longer answers.
        assertEquals(Arrays.asList(OLDTREE_HELLO), waitSpoken(1));
    }

    @Test
    public void failureAndDisconnect_toastUnlessConnectScreenOnTop_taggedPagesClose() {
        SimulatedSpeaker good = SimulatedSpeaker.add("好音箱", "AA:BB:CC:DD:EE:01", "LIC-1");
        // This speaker has no licence and refuses to connect.
        SimulatedSpeaker refusing = SimulatedSpeaker.add("拒绝音箱", "AA:BB:CC:DD:EE:02", null).acceptConnection(false);
        MainActivity main = startApp();
        // a closed page leaves no callback behind
        int callbacks = JL_BluetoothRcsp.instantiate(app).getBluetoothCallbacks().size();
        Robolectric.buildActivity(GenericActivity.class, new Intent(app, GenericActivity.class)
                .putExtra("fragment_tag", "AboutFragment")).setup().pause().stop().destroy();
        assertEquals(callbacks, JL_BluetoothRcsp.instantiate(app).getBluetoothCallbacks().size());
        DeviceConnectActivity screen = openConnectScreen(main);
        // The failed tap shows a tip on the screen and keeps the screen open.
        tap(screen, 1);
        assertEquals("连接 拒绝音箱 失败，请重试", tip(screen));
        assertFalse(screen.isFinishing());
        tap(screen, 0);
        assertTrue(good.isConnected());
        closeConnectScreen();

        openConnectScreen(main);
        good.disconnect();
        idle(500);
        // A disconnect while the connect screen is on top shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        closeConnectScreen();

        connect(good);
        menu(main).performIdentifierAction(R.id.menu_about, 0);
        Activity about = next(main, GenericActivity.class);
        // With the about page opened from the drawer, a disconnect shows a toast and finishes that
        // page.
        good.disconnect();
        idle(500);
        assertEquals("设备已断开连接", ShadowToast.getTextOfLatestToast());
        assertTrue(about.isFinishing());
        // A refused connection made outside the connect screen shows the failure toast.
        connect(refusing);
        assertEquals("设备连接失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Connects through JL_BluetoothRcsp directly, without the connect screen, then gives the link
     * a second of looper time.
     */
    private void connect(SimulatedSpeaker speaker) {
        JL_BluetoothRcsp.instantiate(app).connect(speaker.getDevice());
        idle(1000);
    }

    private static android.view.Menu menu(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.main_navigation)).getMenu();
    }

    /**
     * Opens the connect screen from the drawer, checks the started intent and builds the activity.
     * The 500 ms of looper time lets the list fill.
     */
    private DeviceConnectActivity openConnectScreen(MainActivity main) {
        menu(main).performIdentifierAction(R.id.menu_connect, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceConnectActivity.class.getName(), intent.getComponent().getClassName());
        connectScreen = Robolectric.buildActivity(DeviceConnectActivity.class, intent).setup();
        idle(500);
        return connectScreen.get();
    }

    private void closeConnectScreen() {
        connectScreen.pause().stop().destroy();
    }

    private static RecyclerView list(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_default_bluetooth_list);
        // Measures and lays out the list at 1000 by 2000, so RecyclerView binds its rows. Without
        // a layout, findViewHolderForAdapterPosition finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** Each row's name, with "*" when it is marked connected. */
    private static List<String> rows(Activity screen) {
        RecyclerView list = list(screen);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // The selected state of the row's state icon is what marks the connected speaker.
            rows.add(((TextView) row.findViewById(R.id.tv_default_bluetooth_name)).getText()
                    + (row.findViewById(R.id.iv_default_bluetooth_state).isSelected() ? "*" : ""));
        }
        return rows;
    }

    private static void tap(Activity screen, int position) {
        list(screen).findViewHolderForAdapterPosition(position).itemView.performClick();
        // A second of looper time lets the connection attempt finish before the test checks it.
        idle(1000);
    }

    private static String tip(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_default_bluetooth_tip)).getText().toString();
    }

    /** Recognition and language understanding run on threads: waits up to 15 s, then a little more. */
    private static List<String> waitSpoken(int count) throws InterruptedException {
        // Runs up to 75 rounds of 100 ms sleep plus 100 ms of looper time, which is the 15 s
        // limit.
        for (int i = 0; i < 75 && SpeechWorld.getSpoken().size() < count; i++) {
            Thread.sleep(100);
            idle(100);
        }
        // Ten more rounds catch any later texts, so a check on the count also sees extra replies.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            idle(100);
        }
        return SpeechWorld.getSpoken();
    }
}
