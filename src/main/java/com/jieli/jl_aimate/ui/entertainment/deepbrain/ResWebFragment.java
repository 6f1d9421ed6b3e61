/*
 * Shows the deepbrain speech manager's online resource home page in a WebView. Three triggers can
 * start the load: onActivityCreated when a device is connected, setUserVisibleHint, and network
 * changes. homePageRequested makes the load one-shot until onDestroyView or a main-frame error on
 * the home page clears it, so a later trigger can retry. Bluetooth events swap the WebView with a
 * tip text: a connection hides the page and the licence shows it again. Whenever the page loads or
 * the tab becomes visible, a back handler is installed on MainActivity that steps back through web
 * history before the activity handles back.
 */
package com.jieli.jl_aimate.ui.entertainment.deepbrain;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jieli.ai.deepbrain.SpeechAiManager;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.audio.media_player.Music;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.component.Logcat;
import com.jieli.component.base.Jl_BaseActivity;
import com.jieli.jl_aimate.MainApplication;
import com.jieli.jl_aimate.ui.MainActivity;
import com.jieli.jl_aimate.ui.base.BaseFragment;
import com.youjing.aimate.R;

/**
 * Web page for online resources from the deepbrain speech manager. It loads the home page lazily,
 * once per view, only after the view exists and the tab is visible.
 */
@SuppressWarnings("ALL")
public class ResWebFragment extends BaseFragment {

    /**
     * Every callback registered on this player only calls super or logs.
     */
    private JL_MediaPlayer mJl_mediaPlayer;
    /**
     * True from onActivityCreated until onDestroyView. loadHomepage needs it because
     * setUserVisibleHint can arrive before the WebView exists.
     */
    private boolean isCreate;
    WebView mWebView;
    private String TAG = this.getClass().getSimpleName();
    private H5WebViewClient mWebClient = new H5WebViewClient();

    /**
     * Set once the home page load is issued. onDestroyView or a main-frame failure of the home
     * page clears it again.
     */
    private boolean homePageRequested;

    public static BaseFragment newInstance() {
        return new ResWebFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mJl_mediaPlayer = MainApplication.getApplication().getJL_MusicPlayer();
        mJl_mediaPlayer.registerMusicPlayerCallback(mJl_mediaPlayerCallback);
        // These listeners are removed in onDestroy rather than onDestroyView, so they can fire
        // while no view exists. The Bluetooth handlers check for a missing view for that reason.
        mApplication.getJl_bluetoothRcsp().registerBluetoothCallback(jl_bluetoothRcspCallback);
    }

    @Override
    public void onDestroy() {
        mJl_mediaPlayer.unregisterMusicPlayerCallback(mJl_mediaPlayerCallback);
        mApplication.getJl_bluetoothRcsp().unregisterBluetoothCallback(jl_bluetoothRcspCallback);
        super.onDestroy();
    }


    @Override
    protected void onNetworkAvailableChange(boolean isNetAvailable, int netMode) {
        super.onNetworkAvailableChange(isNetAvailable, netMode);
        // Gives a failed load another try when connectivity changes. For example, the home page
        // fails offline, the error handler clears the flag, and regaining the network loads it
        // again.
        if (!homePageRequested)
            loadHomepage();
    }

    private void loadHomepage() {
        if (homePageRequested) {
            return;
        }
        if (isCreate && getUserVisibleHint()) {
            Logcat.e(tag, "------------loadHomepage--------------");
            // The cast assumes the deepbrain manager, and MusicFragment adds this page only when
            // that manager is active.
            SpeechAiManager speechAiManager = (SpeechAiManager) mApplication.getSpeechAiManager();
            mWebView.loadUrl(speechAiManager.getResHomePage());
            homePageRequested = true;
            // Installs web-history back handling as soon as the page starts loading.
            setBackListener();
        }
    }


    private JL_BluetoothRcspCallback jl_bluetoothRcspCallback = new JL_BluetoothRcspCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // Any connection event hides the page and shows the tip. It stays that way until
            // onDeviceLicenseCallback shows the page again.
            if (mWebView == null || getView() == null) return;
            mWebView.setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.tv_device_connected_tip).setVisibility(View.VISIBLE);
        }

        @Override
        public void onDeviceLicenseCallback(String s) {
            super.onDeviceLicenseCallback(s);
            if (mWebView == null || getView() == null) return;
            mWebView.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.tv_device_connected_tip).setVisibility(View.INVISIBLE);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        mWebView = view.findViewById(R.id.mWebView);
        initView();
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's back and forward history in the bundle.
        if (mWebView != null)
            mWebView.saveState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the history that onSaveInstanceState stored.
        if (mWebView != null && savedInstanceState != null)
            mWebView.restoreState(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isCreate = true;
        // Without a connected device nothing loads here, but a later setUserVisibleHint or network
        // change can still start the load. Inside this branch a device is connected, so the page
        // is shown and the tip hidden.
        if (mApplication.getJl_bluetoothRcsp().getConnectedDevice() != null) {
            mWebView.setVisibility(mApplication.getJl_bluetoothRcsp().getConnectedDevice() != null ? View.VISIBLE : View.INVISIBLE);
            if (getView() != null)
                getView().findViewById(R.id.tv_device_connected_tip).setVisibility(mApplication.getJl_bluetoothRcsp().getConnectedDevice() != null ? View.INVISIBLE : View.VISIBLE);
            loadHomepage();
        }

        Logcat.e(tag, "----------onActivityCreated------------");

    }

    @Override
    public void onDestroyView() {
        Logcat.i(TAG, "-----------onDestroyView----------");
        // Stops loadHomepage from touching a WebView whose view is being destroyed. The next view
        // has a new WebView, which loads the home page again.
        isCreate = false;
        homePageRequested = false;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logcat.e(tag, "setUserVisibleHint=" + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // Re-installs the back handler each time this tab becomes visible to the user.
        if (isVisibleToUser) {
            setBackListener();
        }
        // Called for both true and false, because loadHomepage checks visibility itself.
        loadHomepage();
    }

    private void setBackListener() {
        MainActivity act = (MainActivity) getActivity();
        if (null == act) {
            return;
        }
        // Returning true consumes the back press after stepping back in web history. Returning
        // false leaves the press to the activity.
        act.setCustomBackPress(new Jl_BaseActivity.CustomBackPress() {
            @Override
            public boolean onBack() {
                Logcat.i(TAG, "-----------mWebView.canGoBack----------" + mWebView.canGoBack());
                if (null != mWebView && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logcat.e(tag, "onHiddenChanged" + hidden);
        super.onHiddenChanged(hidden);
    }

    private void initView() {
        // The client keeps link clicks inside this WebView and resets the request flag when the
        // home page fails.
        mWebView.setWebViewClient(mWebClient);
        WebSettings webSetting = mWebView.getSettings();
        // Enables JavaScript plus DOM and database storage for the loaded web pages.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        // setMixedContentMode exists only from API 21. A secure page loads no insecure scripts;
        // insecure images and media still load.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }


    private JL_MediaPlayerCallback mJl_mediaPlayerCallback = new JL_MediaPlayerCallback() {
        @Override
        public void onMusicPause() {
            super.onMusicPause();
            Logcat.i(TAG, "---------onMusicPause----------------");
        }

        @Override
        public void onMusicCompletion() {
            super.onMusicCompletion();
        }

        @Override
        public void onMusicPlay() {
            super.onMusicPlay();
        }

        @Override
        public void onMusicChanged(Music music) {
            super.onMusicChanged(music);
        }
    };

    class H5WebViewClient extends WebViewClient {
        private String startedUrl = "";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logcat.i(TAG, "--shouldOverrideUrlLoading--" + url);
            // Below Android O the URL is loaded here and reported as handled. From O, returning
            // false lets the WebView load it itself, so either way navigation stays in this
            // WebView.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                view.loadUrl(url);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logcat.i(TAG, "--onPageStarted--" + url);
            // Remembers the URL of the latest page start so the error handlers can tell whether
            // the home page itself failed.
            startedUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logcat.i(TAG, "--onPageFinished--" + url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logcat.i(TAG, "--onReceivedError--  \t" + request.getUrl());
            SpeechAiManager speechAiManager = (SpeechAiManager) mApplication.getSpeechAiManager();
            // Only the page itself failing counts, not one of its images or scripts.
            if (homePageRequested && request.isForMainFrame() && startedUrl.equals(speechAiManager.getResHomePage())) {
                homePageRequested = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logcat.i(TAG, "--onReceivedError-- failingUrl\t" + failingUrl);
            SpeechAiManager speechAiManager = (SpeechAiManager) mApplication.getSpeechAiManager();
            if (homePageRequested && startedUrl.equals(speechAiManager.getResHomePage())) {
                homePageRequested = false;
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            Logcat.i(TAG, "--onPageCommitVisible--  \t" + url);
        }
    }
}
