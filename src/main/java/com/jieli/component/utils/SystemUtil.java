/*
 * Static platform helpers: reading a raw resource fully into memory, drawing content under a
 * transparent status bar, and reading the app's version name. Failures are logged under one tag
 * and turned into null or an empty string instead of being thrown.
 */
package com.jieli.component.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jieli.component.Logcat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 系统相关工具
 */
public class SystemUtil {
    private static final String TAG = "SystemUtil";

    /**
     * 读取raw资源的全部内容，失败返回null
     */
    public static byte[] getFromRaw(Context context, int rawId) {
        // Declared outside the try so the finally block can close it even when reading fails part
        // way.
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read returns -1. The whole resource ends up in one
            // array, so its size is limited only by the heap.
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } catch (Exception e) {
            Logcat.e(TAG, "getFromRaw failed : " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 沉浸式状态栏：内容延伸到透明状态栏下
     *
     * @param isDarkFont 状态栏是否用深色文字
     */
    public static void setImmersiveStateBar(Window window, boolean isDarkFont) {
        // Below Lollipop there is no setStatusBarColor, so only the translucent flag is used, and
        // isDarkFont has no effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return;
        }
        // setStatusBarColor is ignored while the translucent flag is set, so the flag is cleared
        // before the transparent colour is applied.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE keeps the
        // insets steady. The light-status-bar flag exists only from Marshmallow, so on Lollipop
        // dark text is never requested.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (isDarkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // This replaces any system UI visibility flags set on the decor view earlier.
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * 应用版本名，获取失败返回空串
     */
    public static String getVersioName(Context context) {
        try {
            // Looks up this app's own package with no extra flags; NameNotFoundException is the
            // only checked failure.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logcat.e(TAG, "getVersioName failed : " + e.getMessage());
            return "";
        }
    }
}
