/*
 * Base fragment that keeps a Bundle supplied by the caller, shows short toasts, swaps child
 * fragments and turns WifiHelper network broadcasts into an overridable onNetworkAvailableChange
 * call. The listener is registered in onCreate and removed in onDestroy, so subclasses hear
 * changes for the whole fragment lifetime. Broadcasts reach it only once registerBroadCastReceiver
 * has been called on WifiHelper.
 */
package com.jieli.component.base;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.jieli.component.network.WifiHelper;

/**
 * fragment基类：保存打开时传入的数据，切换子fragment，转发网络变化
 */
public class Jl_BaseFragment extends Fragment {
    private Bundle mBundle;

    /**
     * Held in a final field so the same instance is both registered and unregistered.
     */
    private final WifiHelper.OnNetworkStateListener mNetworkStateListener = new WifiHelper.OnNetworkStateListener() {
        @Override
        public void onNetworkStateChange(boolean connected, NetworkInfo info) {
            // A null NetworkInfo becomes type -1; otherwise the ConnectivityManager type constant
            // is passed on.
            onNetworkAvailableChange(connected, info == null ? -1 : info.getType());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WifiHelper.getInstance(getContext()).registerOnNetworkStateListener(mNetworkStateListener);
    }

    @Override
    public void onDestroy() {
        WifiHelper.getInstance(getContext()).unregisterOnNetworkStateListener(mNetworkStateListener);
        super.onDestroy();
    }

    /**
     * 网络状态变化
     *
     * @param netMode 网络类型，无网络时为-1
     */
    protected void onNetworkAvailableChange(boolean isNetAvailable, int netMode) {
    }

    public void showToastShort(String text) {
        if (getContext() != null) Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Kept in a plain field, separate from getArguments, so it is not restored when the fragment
     * is recreated.
     */
    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /**
     * 把子fragment放到本fragment的容器中显示
     */
    public void changeFragment(int containerId, Fragment fragment, String tag) {
        // A fragment that is not attached has no host for its child manager, so the change is
        // dropped.
        if (!isAdded()) return;
        getChildFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .commitAllowingStateLoss();
    }
}
