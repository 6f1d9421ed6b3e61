package com.jieli.jl_aimate;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jieli.ai_commonlib.playcontrol.PlayControlImpl;
import com.jieli.ai_commonlib.utils.JL_MediaPlayerServiceManager;
import com.jieli.ai_commonlib.utils.ParamSettings;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.ai_commonlib.utils.RecordUtil;
import com.jieli.component.network.WifiHelper;
import com.jieli.component.phone.ContactsManager;
import com.jieli.audio.media_player.JL_MediaPlayerService;
import com.jieli.jl_aimate.ui.MainActivity;
import com.jieli.jl_aimate.ui.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.SimulatedSpeaker;
import standin.SpeechWorld;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a person would: permissions granted, location on, the playback service bound,
 * WelcomeActivity's delay let pass. The speaker stand-in starts empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG};

    protected MainApplication app;

    /** A fresh process: Robolectric keeps static fields between tests, so the singletons go. */
    @Before
    public void setUpWorld() {
        for (Class<?> c : new Class<?>[]{JL_MediaPlayerServiceManager.class, PlayControlImpl.class,
                ContactsManager.class, ParamSettings.class, RecordUtil.class}) {
            clear(c, "mInstance");
        }
        clear(JL_MediaPlayer.class, "mJLMusicPlayer");
        clear(WifiHelper.class, "instance");
        SimulatedSpeaker.reset();
        SpeechWorld.reset();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        WifiHelper.getInstance(app).registerBroadCastReceiver(app);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JL_MediaPlayerService.class),
                Robolectric.setupService(JL_MediaPlayerService.class).onBind(new Intent()));
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Ends the app as the process would, so no handler or push poll outlives the test. */
    @After
    public void endApp() {
        app.release();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    protected static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected void grantAll() {
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** Lets the main looper run for the given time. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Scrolls the list to the row and returns the row's view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the view and lets the app answer. */
    protected static void tap(View view) {
        view.performClick();
        idle(300);
    }

    /** WelcomeActivity → (3 s) → MainActivity. */
    protected MainActivity startApp() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // the user allows what the app asks for, and nothing else is granted
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        shadowOf(welcome).getNextStartedActivity(); // the system's permission dialog
        shadowOf(app).grantPermissions(request.requestedPermissions);
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        idle(3100);
        return (MainActivity) next(welcome, MainActivity.class);
    }

    /** Builds the activity that {@code from} started last, and checks its class. */
    protected static Activity next(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
