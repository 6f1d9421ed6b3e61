/*
 * Shows toasts from any thread. init stores the application context, and each request is posted to
 * the main looper, where the previous toast is cancelled before the new one is shown, so only the
 * latest stays visible. Requests made before init are dropped silently.
 */
package com.jieli.component.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 全局toast，可在任意线程调用（切到主线程显示）
 */
public class ToastUtil {
    private static Context sContext;
    private static Toast sToast;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        // The application context is kept, so this static field does not hold on to an Activity.
        sContext = context.getApplicationContext();
    }

    public static void showToastShort(int resId) {
        if (sContext == null) return;
        show(sContext.getString(resId), Toast.LENGTH_SHORT, false);
    }

    /**
     * 在屏幕顶部显示
     */
    public static void showToastTop(String text, int duration) {
        show(text, duration, true);
    }

    private static void show(final String text, final int duration, final boolean top) {
        if (sContext == null) return;
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // 新的提示替换正在显示的提示
                if (sToast != null) sToast.cancel();
                sToast = Toast.makeText(sContext, text, duration);
                // Top toasts sit 100 px below the top edge, centred horizontally; other toasts
                // keep the default position.
                if (top) sToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                sToast.show();
            }
        });
    }
}
