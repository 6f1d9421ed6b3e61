/*
 * Hosts the device search-and-connect fragment inside the shared fragment-container layout. It
 * sets the top-bar title, hides the right icon and makes the left icon act as back.
 */
package com.jieli.ai_commonlib.ui.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jieli.ai_commonlib.R;
import com.jieli.ai_commonlib.ui.base.CommonActivity;
import com.jieli.ai_commonlib.ui.fragments.DefaultBluetoothFragment;

/**
 * 连接设备页面：显示 DefaultBluetoothFragment，连接成功后关闭
 */
public class DeviceConnectActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment_comtainer);
        ((TextView) findViewById(R.id.tv_common_top_title)).setText(R.string.default_connect_device);
        findViewById(R.id.iv_common_top_right).setVisibility(View.GONE);
        findViewById(R.id.iv_common_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // On recreation the framework restores the fragment that was already attached, so a new
        // instance is only created on a fresh start.
        if (savedInstanceState == null) {
            changeFragment(R.id.generic_container, DefaultBluetoothFragment.newInstance(), DefaultBluetoothFragment.class.getSimpleName());
        }
    }
}
