/*
 * Base activity that lets a screen intercept the back key through a CustomBackPress and swaps
 * fragments into a container.
 */
package com.jieli.component.base;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * activity基类：可替换返回键处理，切换fragment
 */
public class Jl_BaseActivity extends AppCompatActivity {
    private CustomBackPress mCustomBackPress;

    /**
     * 设置自定义返回处理，null取消
     */
    public void setCustomBackPress(CustomBackPress customBackPress) {
        mCustomBackPress = customBackPress;
    }

    @Override
    public void onBackPressed() {
        // 自定义处理返回true时已消费返回键
        if (mCustomBackPress != null && mCustomBackPress.onBack()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * 把fragment放到容器中显示
     */
    public void changeFragment(int containerId, Fragment fragment, String tag) {
        // Skipped once the activity is finishing or destroyed, because the transaction would have
        // no live host.
        if (isFinishing() || isDestroyed()) return;
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .commitAllowingStateLoss();
    }

    public interface CustomBackPress {
        /**
         * @return true 已处理返回键
         */
        boolean onBack();
    }
}
