/*
 * Runs the app from start to the main screen with a simulated speaker that offers the alarm, map
 * and local-music functions. It then draws the window into a PNG under target/ and prints every
 * shown, non-empty text. It does the same again after opening the navigation drawer. Native
 * graphics mode makes draw produce real pixels in Robolectric.
 */
package com.jieli.jl_aimate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.jl_aimate.ui.MainActivity;
import com.youjing.aimate.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.SimulatedSpeaker;

/**
 * The start command (README), not part of the test run: WelcomeActivity → MainActivity with a
 * speaker stand-in connected; saves target/start-screen.png and prints the visible texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        SimulatedSpeaker speaker = SimulatedSpeaker.add("AI音箱", "AA:BB:CC:DD:EE:FF", null)
                .enableConfig(JL_BluetoothRcsp.FUN_ALARM | JL_BluetoothRcsp.FUN_MAP | JL_BluetoothRcsp.FUN_LOCAL_MUSIC);
        MainActivity main = startApp();
        JL_BluetoothRcsp.instantiate(app).connect(speaker.getDevice());
        // Lets the connection settle so the screenshot shows the connected state.
        idle(1000);
        View root = main.getWindow().getDecorView();
        System.out.println("Reached " + main.getClass().getSimpleName() + "; screen saved to " + save(root, "start-screen"));
        System.out.println("Visible texts:");
        printTexts(root);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        idle(1000);
        System.out.println("Drawer open; saved to " + save(root, "start-drawer"));
        printTexts(main.findViewById(R.id.main_navigation));
    }

    /**
     * The bitmap takes the root's laid-out size, so the view must already be measured, because
     * createBitmap throws for a zero width or height. The file path is relative to the working
     * directory, and the target directory has to exist already. The quality of 100 has no effect
     * on PNG, which is lossless.
     */
    private static String save(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.getAbsolutePath();
    }

    /**
     * Walks the view tree depth first, printing each TextView that has text. Returning early when
     * isShown is false skips hidden views and everything under them.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
