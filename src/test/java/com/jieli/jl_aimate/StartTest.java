/*
 * Checks the start from WelcomeActivity under Robolectric. With every permission granted and
 * location on, MainActivity opens exactly once, about three seconds in, and init binds the music
 * player. Leaving during that delay starts nothing. A refused permission, or GPS being off, shows
 * a dialog fragment found by its tag instead, and dialogText reads the message from that dialog.
 */
package com.jieli.jl_aimate;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.jieli.jl_aimate.ui.MainActivity;
import com.jieli.jl_aimate.ui.WelcomeActivity;
import com.youjing.aimate.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start from WelcomeActivity. */
public class StartTest extends AppTestBase {

    @Test
    public void grantedAndLocationOn_initsThenOpensMainAfterDelay() {
        grantAll();
        // t0 is taken before setup because the animation moves the clock. The idle below then
        // stops at 2900 ms after t0, so the two checks place the start between 2900 and 3100 ms.
        long t0 = SystemClock.uptimeMillis();
        // setup runs the welcome animation, which moves the clock on
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        // Pausing and resuming must not schedule a second start; the null check after the next
        // 3100 ms proves only one was started.
        controller.pause().resume(); // e.g. the screen goes off and on again
        idle(2900 - (SystemClock.uptimeMillis() - t0));
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        idle(200);
        MainActivity main = (MainActivity) next(welcome, MainActivity.class);
        idle(3100);
        assertNull("MainActivity opens once", shadowOf(welcome).getNextStartedActivity());
        assertTrue(welcome.isFinishing());
        assertNotNull("init binds the player", app.getJL_MusicPlayer());
        assertNotNull(main.findViewById(R.id.drawer_layout));
    }

    @Test
    public void backDuringDelay_noMainActivity() {
        grantAll();
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Destroyed before the delay ends, so the pending start must be dropped.
        controller.pause().stop().destroy();
        idle(3100);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void refusedPermission_dialogNamesIt() {
        grantAll();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // the user refuses the microphone in the system dialog
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Clears anything started earlier, so the null check further down counts only starts that
        // happen after the dialog.
        shadowOf(welcome).getNextStartedActivity();
        idle(100);
        String text = dialogText(welcome, "request_permission");
        assertTrue(text, text.contains("允许使用麦克风"));
        idle(3100);
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // the same for the contacts
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        request = shadowOf(welcome).getLastRequestedPermission();
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle(100);
        text = dialogText(welcome, "request_permission");
        assertTrue(text, text.contains("允许读写通讯录"));
    }

    @Test
    public void locationOff_showsLocationDialog() {
        grantAll();
        // With the GPS provider off and every permission granted, only the location dialog should
        // appear.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle(3100);
        assertEquals(welcome.getString(R.string.open_gpg_tip), dialogText(welcome, "notify_gps_dialog"));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    static String dialogText(WelcomeActivity activity, String tag) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " shown", dialog);
        return findContent(((DialogFragment) dialog).getDialog().getWindow().getDecorView());
    }

    /**
     * Returns the first TextView, depth first, whose text is longer than eight characters, so
     * short labels are passed over; it returns null when there is none.
     */
    private static String findContent(android.view.View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 8) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String found = findContent(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
