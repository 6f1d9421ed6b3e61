/*
 * Splash screen that plays a zoom animation while it requests the runtime permissions in
 * mPermissions through PermissionManager. onResume runs the check again unless the permission
 * dialog is showing. If a permission is refused, a dialog points the user to the app's permission
 * settings. If every permission is granted but GPS is off, a second dialog sends the user to the
 * location settings. Once both conditions hold, the application is initialised and a delayed
 * handler message opens MainActivity and closes this screen. Each dialog is kept in a field and
 * built again after that field is cleared.
 */
package com.jieli.jl_aimate.ui;

import android.Manifest;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jieli.component.Logcat;
import com.jieli.component.PermissionManager;
import com.jieli.jl_aimate.MainApplication;
import com.jieli.jl_dialog.Jl_Dialog;
import com.jieli.jl_dialog.interfaces.OnViewClickListener;
import com.youjing.aimate.R;

/**
 * 欢迎页面.
 */

public class WelcomeActivity extends AppCompatActivity {

    private static final String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * Delay in milliseconds between application init and opening MainActivity: 3000 ms, or 3
     * seconds.
     */
    private static final int LAUNCHER_TIME = 3000;
    /**
     * Only compared inside the handler callback below.
     */
    private static final int MSG_TO_MAIN_ACTIVITY = 0x2222;


    private PermissionManager mPermissionManager;
    private int mRequestCode = 0x1BCD;
    /**
     * Request code sent with the location settings screen.
     */
    private int CHECK_GPS_CODE = 0x1FB6;

    private Jl_Dialog notifyDialog;


    private ImageView ivWelcome;

    /**
     * Turns true at the first success that also has GPS on, and then stays true.
     */
    private boolean isGrantPermissions = false;

    /**
     * Each of these has its message in showToPermissionSettingDialog.
     */
    private String[] mPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
    };

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper. Returning
     * false also lets Handler's own handleMessage run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null && msg.what == MSG_TO_MAIN_ACTIVITY) {
                toMainActivity();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);

        ivWelcome = findViewById(R.id.welcome_text);
        showAnim();
        Logcat.e("onCreate","onCreate 1");

        // onFailed receives one refused permission and an Intent, which the dialog's settings
        // button starts.
        mPermissionManager = new PermissionManager(mPermissions, this);
        mPermissionManager.setOnPermissionStateCallback(new PermissionManager.OnPermissionStateCallback() {
            @Override
            public void onSuccess() {
                Logcat.e(TAG, "onSuccess ");
                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                // A missing LocationManager is treated as GPS being on, so the flow does not stop
                // there.
                boolean isGpsEnable = locationManager == null
                        || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!isGpsEnable) {
                    //开启GPS
                    showNotifyGPSDialog();
                } else if (!isGrantPermissions) {
                    // Application init runs only once permissions are granted and GPS is on;
                    // MainActivity opens LAUNCHER_TIME later. A later resume starts neither again.
                    isGrantPermissions = true;
                    MainApplication.getApplication().init();
                    handler.sendEmptyMessageDelayed(MSG_TO_MAIN_ACTIVITY, LAUNCHER_TIME);
                }
            }

            @Override
            public void onFailed(String permission, Intent intent) {
                  showToPermissionSettingDialog(permission, intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the check while the permission dialog is on screen, so the same prompt is not
        // raised over itself.
        if (notifyDialog != null && notifyDialog.isShow()) {
            return;
        }
        mPermissionManager.onResume();
    }


    /**
     * Builds the message from a fixed opening, a phrase for the refused permission and the
     * settings path. For RECORD_AUDIO that is the opening, the microphone phrase, then the path. A
     * permission with no phrase returns without showing any dialog.
     */
    private void showToPermissionSettingDialog(final String permission, final Intent intent) {
        StringBuilder msgBuilder = new StringBuilder();
        msgBuilder.append( "为了能正常的使用软件，请");
        if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            msgBuilder.append("允许使用麦克风");
        } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            msgBuilder.append("允许读取手机信息");
        } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            msgBuilder.append("允许获取定位信息");
        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            msgBuilder.append("允许获取定位信息");
        } else if (permission.equals(Manifest.permission.BLUETOOTH)) {
            msgBuilder.append("允许使用蓝牙");
        } else if (permission.equals(Manifest.permission.BLUETOOTH_ADMIN)) {
            msgBuilder.append("允许使用蓝牙");
        } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            msgBuilder.append("允许文件读写");
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            msgBuilder.append("允许文件读写");
        } else if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            msgBuilder.append("允许读写通讯录");
        } else if (permission.equals(Manifest.permission.WRITE_CONTACTS)) {
            msgBuilder.append("允许读写通讯录");
        } else if (permission.equals(Manifest.permission.READ_CALL_LOG)) {
            msgBuilder.append("允许读取通话记录");
        } else if (permission.equals(Manifest.permission.WRITE_SETTINGS)) {
            msgBuilder.append("允许使用修改手机设置");
        } else {
            return;
        }
        msgBuilder.append("操作路径为：");
        // app_name comes from com.jieli.jlAI.R, a different resource class from the R used
        // elsewhere here.
        msgBuilder.append("设置>应用管理>" + getString(com.jieli.jlAI.R.string.app_name) + ">权限");

        // The first failure builds the dialog; later failures reuse it and only replace its
        // content through the builder.
        if (notifyDialog == null) {
            notifyDialog = Jl_Dialog.builder().title(getString(R.string.tips)).content(msgBuilder.toString())
                    .left(getString(R.string.cancel)).right(getString(R.string.to_setting))
                    .leftClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment fragment) {
                            // Cancel closes the splash screen, which ends the launch flow.
                            finish();
                        }
                    }).rightClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment fragment) {
                            startActivity(intent);
                            if (notifyDialog != null) {
                                notifyDialog.dismiss();
                            }
                        }
                    }).build();
        } else {
            Logcat.e(TAG, msgBuilder.toString());
            if (notifyDialog.getBuilder() != null) {
                notifyDialog.getBuilder().content(msgBuilder.toString());
            }
        }

        // Prevents showing the same DialogFragment twice.
        if (!notifyDialog.isShow()) {
            Logcat.e(TAG, msgBuilder.toString());
            notifyDialog.show(getSupportFragmentManager(), "request_permission");
        }
    }

    private void dismissNotifyDialog() {
        // Dismisses only while the activity is not destroyed, and clears the field so that the
        // next failure builds a fresh dialog.
        if (notifyDialog != null) {
            if (notifyDialog.isShow() && !isDestroyed()) {
                notifyDialog.dismiss();
            }
            notifyDialog = null;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result on so that PermissionManager can report onSuccess or onFailed.
        mPermissionManager.onRequestResult(requestCode, permissions, grantResults);
    }

    private void toMainActivity() {
        Logcat.e("SpeechAiManager","toMainActivity");
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the splash screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }


    @Override
    protected void onStop() {
        super.onStop();
        Logcat.e("onStop","onStop 1");
        // Closes the prompt when the screen goes to the background, for example when the user
        // opens settings, so the next onResume is not skipped and checks again.
        if (notifyDialog != null && notifyDialog.isShow()) {
            notifyDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // A user who leaves during the delay is not taken to MainActivity afterwards.
        handler.removeCallbacksAndMessages(null);
        // Drops the dialog reference so it does not outlive the activity.
        notifyDialog = null;
        super.onDestroy();
    }

    /**
     * 应用界面动画
     */
    private void showAnim() {
        ivWelcome.setVisibility(View.VISIBLE);
        // Plays the zoom animation from the anim resources on the welcome image; none of the
        // listener callbacks below do anything.
        Animation zoom = AnimationUtils.loadAnimation(this, R.anim.zoom_anim);
        ivWelcome.startAnimation(zoom);
        zoom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Built on first use. Exit finishes the activity and ends the process; the settings button
     * opens the location source settings. Both buttons clear the field, so the next call builds
     * the dialog again.
     */
    private void showNotifyGPSDialog() {
        if (notifyGpsDialog == null) {
            notifyGpsDialog = Jl_Dialog.builder()
                    .title(getString(R.string.tips))
                    .content(getString(R.string.open_gpg_tip))
                    .left(getString(R.string.exit))
                    .right(getString(R.string.to_setting))
                    .leftClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment fragment) {
                            dismissNotifyGPSDialog();
                            finish();
                            // Ends the whole process, not just this activity.
                            System.exit(0);
                        }
                    }).rightClickListener(new OnViewClickListener() {
                        @Override
                        public void onClick(View v, DialogFragment fragment) {
                            dismissNotifyGPSDialog();
                            Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Once the user comes back from settings, onResume calls
                            // PermissionManager.onResume again, which repeats the GPS check
                            // through onSuccess.
                            startActivityForResult(gpsIntent, CHECK_GPS_CODE);
                        }
                    }).build();
        }
        if (!notifyGpsDialog.isShow()) {
            notifyGpsDialog.show(getSupportFragmentManager(), "notify_gps_dialog");
        }
    }

    private void dismissNotifyGPSDialog() {
        // Dismisses only while the activity is not destroyed, then clears the field.
        if (notifyGpsDialog != null) {
            if (notifyGpsDialog.isShow() && !isDestroyed()) {
                notifyGpsDialog.dismiss();
            }
            notifyGpsDialog = null;
        }
    }

    /**
     * Stays null until the first GPS prompt and again after each dismissal.
     */
    private Jl_Dialog notifyGpsDialog;
}
