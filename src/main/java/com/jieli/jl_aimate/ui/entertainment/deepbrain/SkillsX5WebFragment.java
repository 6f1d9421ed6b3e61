/*
 * Follows the same flow as the system-WebView store page, but uses the com.tencent.smtt WebView
 * and runs as a tab of the entertainment page, so loading also waits until the tab is visible to
 * the user. Loads are attempted on view creation with a device connected, on network becoming
 * available, on each visibility change and on each license event. homePageRequested stops repeat
 * loads, and a failed homepage load clears it. setBackListener installs a handler that steps back
 * through web history, and installs it again each time the tab becomes visible after a load.
 */
package com.jieli.jl_aimate.ui.entertainment.deepbrain;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jieli.ai.deepbrain.SpeechAiManager;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.component.Logcat;
import com.jieli.component.base.Jl_BaseActivity;
import com.jieli.jl_aimate.ui.base.BaseFragment;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.youjing.aimate.R;

/**
 * 深脑技能商店页面（X5内核），娱乐页的一个标签。标签可见时才加载；设备连接后到授权前显示提示，
 * 返回键先回退网页历史。
 */
public class SkillsX5WebFragment extends BaseFragment {

    private WebView mWebView;
    private View mTipView;
    /**
     * Set in onActivityCreated and cleared in onDestroyView; loads and callbacks check it before
     * touching views.
     */
    private boolean isCreate;
    /**
     * 已开始加载主页；主页加载失败时清除，网络变化时重新加载
     */
    private boolean homePageRequested;
    /**
     * URL of the last homepage load, used to tell whether a reported error belongs to the
     * homepage.
     */
    private String mHomePage;

    public static SkillsX5WebFragment newInstance() {
        return new SkillsX5WebFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so it outlives the view; isCreate
        // guards view access meanwhile.
        mApplication.getJl_bluetoothRcsp().registerBluetoothCallback(jl_bluetoothRcspCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_x5_web, container, false);
        mWebView = view.findViewById(R.id.x5_web_view);
        mTipView = view.findViewById(R.id.tv_device_connected_tip);
        mWebView.setWebViewClient(mWebClient);
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isCreate = true;
        // Without a connected device no load is attempted here; a later license event or
        // visibility change can still load.
        if (mApplication.getJl_bluetoothRcsp().getConnectedDevice() != null) {
            showPage(true);
            loadHomepage();
        }
    }

    @Override
    protected void onNetworkAvailableChange(boolean isNetAvailable, int netMode) {
        super.onNetworkAvailableChange(isNetAvailable, netMode);
        if (isNetAvailable) {
            loadHomepage();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before the view exists; loadHomepage then returns early on isCreate,
        // and onActivityCreated tries again if a device is connected.
        super.setUserVisibleHint(isVisibleToUser);
        // 标签切回时恢复本页的返回处理
        if (isVisibleToUser && homePageRequested) {
            setBackListener();
        }
        // Also called when the tab is hidden; the visibility gate inside loadHomepage makes that
        // call do nothing.
        loadHomepage();
    }

    @Override
    public void onDestroyView() {
        isCreate = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mApplication.getJl_bluetoothRcsp().unregisterBluetoothCallback(jl_bluetoothRcspCallback);
        super.onDestroy();
    }

    private void loadHomepage() {
        // Four gates: no load already requested, view present, tab visible, and a SpeechAiManager
        // that supplies the homepage. For example, a license event while the tab is hidden clears
        // the flag but loads nothing; the next setUserVisibleHint(true) then loads and installs
        // the back handler.
        if (homePageRequested || !isCreate || !getUserVisibleHint() || !(mApplication.getSpeechAiManager() instanceof SpeechAiManager)) {
            return;
        }
        mHomePage = ((SpeechAiManager) mApplication.getSpeechAiManager()).getSkillHomePage();
        Logcat.i(TAG, "loadHomepage : " + mHomePage);
        mWebView.loadUrl(mHomePage);
        homePageRequested = true;
        setBackListener();
    }

    private void setBackListener() {
        // Skips when getActivity is null or is not a Jl_BaseActivity, since the back handler can
        // only be set on that type.
        if (!(getActivity() instanceof Jl_BaseActivity)) return;
        ((Jl_BaseActivity) getActivity()).setCustomBackPress(new Jl_BaseActivity.CustomBackPress() {
            @Override
            public boolean onBack() {
                // While the page has history, back goes back in it and returns true; otherwise
                // false hands back to the activity.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
                return false;
            }
        });
    }

    private void showPage(boolean show) {
        // INVISIBLE keeps both views' space in the layout, and exactly one of the web page and the
        // tip is visible.
        mWebView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mTipView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 新连接先显示提示，收到授权后显示并重新加载该设备的主页
     */
    private JL_BluetoothRcspCallback jl_bluetoothRcspCallback = new JL_BluetoothRcspCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // A new connection hides the page behind the tip until that device's license arrives.
            if (isCreate) showPage(false);
        }

        @Override
        public void onDeviceLicenseCallback(String license) {
            super.onDeviceLicenseCallback(license);
            if (!isCreate) return;
            showPage(true);
            // Clearing the flag allows a reload for the possibly different homepage of this
            // device, if the tab is currently visible.
            homePageRequested = false;
            loadHomepage();
        }
    };

    private WebViewClient mWebClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Both error overloads lead to onLoadFailed: this one receives the URL directly, the
            // other reads it from the request.
            onLoadFailed(failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            onLoadFailed(String.valueOf(request.getUrl()));
        }

        private void onLoadFailed(String url) {
            Logcat.i(TAG, "onReceivedError : " + url);
            // Only a homepage failure clears the flag; errors on other resources leave it set, so
            // no retry follows.
            if (url.equals(mHomePage)) {
                homePageRequested = false;
            }
        }
    };
}
