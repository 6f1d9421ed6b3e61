/*
 * Requests an activity's missing runtime permissions and reports the outcome through
 * OnPermissionStateCallback. The activity calls onResume from its own onResume, which checks each
 * permission and either reports success or requests only the missing ones. The activity also
 * forwards onRequestPermissionsResult to onRequestResult. isRequesting links the two: it is set
 * when a request goes out and cleared when the matching result arrives, so resumes in between do
 * nothing.
 */
package com.jieli.component;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限管理：onResume时检查权限，缺少的权限向用户申请，结果通过回调通知
 */
public class PermissionManager {
    private static final String TAG = "PermissionManager";
    /**
     * onRequestResult ignores results carrying any other code, so the activity can forward every
     * result here.
     */
    private static final int REQUEST_CODE = 0x1A2B;

    private final String[] mPermissions;
    private final Activity mActivity;
    private OnPermissionStateCallback mCallback;
    /**
     * True from requestPermissions until onRequestResult sees REQUEST_CODE.
     */
    private boolean isRequesting = false;

    public PermissionManager(String[] permissions, Activity activity) {
        mPermissions = permissions;
        mActivity = activity;
    }

    public void setOnPermissionStateCallback(OnPermissionStateCallback callback) {
        mCallback = callback;
    }

    /**
     * 在activity的onResume中调用。全部已授权时回调onSuccess，否则申请未授权的权限
     */
    public void onResume() {
        // 申请结果未返回前不重复申请
        if (isRequesting) return;
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // An empty permission array also ends here and reports success.
        if (denied.isEmpty()) {
            if (mCallback != null) mCallback.onSuccess();
            return;
        }
        Logcat.i(TAG, "request permissions : " + denied);
        isRequesting = true;
        ActivityCompat.requestPermissions(mActivity, denied.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * 在activity的onRequestPermissionsResult中调用
     */
    public void onRequestResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        isRequesting = false;
        // Bounding the loop by both arrays covers lengths that differ; an empty result skips the
        // loop and is treated below like a full grant.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Logcat.w(TAG, "permission refused : " + permissions[i]);
                // Only the first refused permission is reported, together with an intent for the
                // app's settings page; the rest are not checked.
                if (mCallback != null) mCallback.onFailed(permissions[i], getAppSettingIntent());
                return;
            }
        }
        // 结果在activity暂停时返回，接着的onResume会再次检查并回调onSuccess，这里不重复回调
        if (mActivity instanceof LifecycleOwner && !((LifecycleOwner) mActivity).getLifecycle()
                .getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        if (mCallback != null) mCallback.onSuccess();
    }

    private Intent getAppSettingIntent() {
        // Opens the app details screen for this package, where the user can grant permissions by
        // hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        return intent;
    }

    public interface OnPermissionStateCallback {
        /**
         * 所有权限都已授权
         */
        void onSuccess();

        /**
         * 权限被拒绝
         *
         * @param permission 被拒绝的权限
         * @param intent     打开应用设置界面的intent
         */
        void onFailed(String permission, Intent intent);
    }
}
