/*
 * Sets up app-wide services when the process starts, then builds the speech stack once the
 * connected device sends a license. Each license releases the current speech manager and handler
 * and creates a new pair for the language platform the device reports, or the in-app settings
 * report when those are enabled, with Baidu or iFly picked for recognition and speech output. The
 * music player field is filled by the player service bind or, on the deepbrain platform, by a
 * music push. Other classes reach the manager, handler and player through the static
 * getApplication accessor, so onCreate must run before they do.
 */
package com.jieli.jl_aimate;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.util.Log;

import com.baidu.tts.client.SpeechSynthesizer;
import com.iflytek.cloud.SpeechConstant;
import com.jieli.ai.deepbrain.mpush.jieli.MPushCallback;
import com.jieli.ai_commonlib.BaseSpeechAiHandler;
import com.jieli.ai_commonlib.BluetoothApplication;
import com.jieli.ai_commonlib.ui.activitys.DeviceConnectActivity;
import com.jieli.ai_commonlib.utils.JL_MediaPlayerServiceManager;
import com.jieli.ai_commonlib.utils.ParamSettings;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.Music;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.component.ActivityManager;
import com.jieli.component.Logcat;
import com.jieli.component.network.WifiHelper;
import com.jieli.component.utils.ToastUtil;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.impl.baidu.asr.BaiduAsrActionImpl;
import com.jieli.jlAI.impl.baidu.tts.BaiduTtsActionImpl;
import com.jieli.jlAI.impl.baidu.tts.BaiduTtsConfig;
import com.jieli.jlAI.impl.ifly.IFlyConfig;
import com.jieli.jlAI.impl.ifly.IflyAsrActionImpl;
import com.jieli.jlAI.impl.ifly.IflyTtsActionImpl;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.IEnableConfigFunc;
import com.jieli.jlAI.interfaces.ISpeechAiFunc;
import com.jieli.jlAI.interfaces.asr.AsrAction;
import com.jieli.jlAI.interfaces.tts.TtsAction;
import com.jieli.jl_ai_oldtree.SpeechAiFactory;
import com.jieli.jl_ai_oldtree.SpeechAiManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * 主应用
 */
public class MainApplication extends BluetoothApplication {
    /**
     * Set in onCreate; getApplication returns null until then.
     */
    private static MainApplication sMyApplication;
    private BaseSpeechAiHandler mSpeechAiHandler;
    private ISpeechAiFunc mSpeechAiManager;
    private JL_MediaPlayer mJL_MusicPlayer;

    /**
     * Last license received, or the fixed value swapped in when in-app settings are enabled;
     * getDevLicense returns it, and it stays null before any license.
     */
    private String license;

    @Override
    public void onCreate() {
        super.onCreate();

        ActivityManager.init(this);// 初始化注册activity管理
        WifiHelper.getInstance(this).registerBroadCastReceiver(this);
        sMyApplication = this;
        ToastUtil.init(this);
        //初始化X5内核
        initX5WebView();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    private void initX5WebView() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // x5內核初始化完成的回调
                Log.e("app", " onViewInitFinished is " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {
                Log.e("app", " onCoreInitFinished ");
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    @Override
    protected void onLicenseReceive(String license) {
        super.onLicenseReceive(license);
        this.license = license;
        // Every license, even a repeat of the same one, tears down and rebuilds the speech manager
        // and handler.
        initSpeechAiManager(license);
    }

    @Override
    protected void onFunEnableConfig(int enableConfig) {
        super.onFunEnableConfig(enableConfig);
        // Only a manager that implements IEnableConfigFunc gets the navigation flag; before any
        // license the field is null, the instanceof test fails, and the call does nothing.
        if (mSpeechAiManager instanceof IEnableConfigFunc) {
            ((IEnableConfigFunc) mSpeechAiManager).setNaviEnable(JL_BluetoothRcsp.isMapEnable(enableConfig));
        }
    }

    @Override
    public void init() {
        super.init();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        key_device = "KEY_JIELI_AI_DEEPBRAIN";
        // Lets a successful player-service bind fill mJL_MusicPlayer; release removes this
        // listener again.
        JL_MediaPlayerServiceManager.getInstance().registerOnBindStateChangeListener(onBindStateChangeListener);
    }

    public static MainApplication getApplication() {
        return sMyApplication;
    }

    public void initSpeechAiManager(String license) {
        // The old pair is released before any new one is built, and both fields are nulled so a
        // skipped build leaves no stale object behind.
        if (mSpeechAiManager != null) {
            mSpeechAiManager.release();
            mSpeechAiManager = null;
        }

        if (mSpeechAiHandler != null) {
            mSpeechAiHandler.release();
            mSpeechAiHandler = null;
        }

        // 0 selects the oldtree platform and 1 the deepbrain one; any other value leaves both
        // fields null after the release above, so getSpeechAiManager and getSpeechAiHandler then
        // return null.
        int platform = getPlatformType();
        if (platform == 0) {
            creatOldtreeSpeechAiManager(license);
        } else if (platform == 1) {
            createDeepbrainSpeechAiManager(license);
        }
    }

    /**
     * 创建老树的语音处理器
     */
    private void creatOldtreeSpeechAiManager(String license) {
        // With in-app settings enabled, the received license is replaced by a fixed value, which
        // is also stored for getDevLicense.
        if (ParamSettings.getInstance().isEnableAppParam()) {
            license = "YOUR_OLDTREE_LICENSE";//自动填充
            this.license = license;
        }
        // The factory gets a fresh recognition object and a fresh synthesis object, each chosen
        // from the configuration as it stands now.
        SpeechAiFactory factory = new SpeechAiFactory(this, createAsrImpl(), createTtsImpl());
        mSpeechAiManager = new SpeechAiManager(getApplication(), license, factory);
        // The handler is created from the manager and then registered on it.
        mSpeechAiHandler = new OldtreeSpeechAiHandler(mSpeechAiManager);
        mSpeechAiManager.registerSpeechAiListener(mSpeechAiHandler);
    }

    /**
     * 创建深脑的语音处理器
     */
    private void createDeepbrainSpeechAiManager(String license) {
        if (ParamSettings.getInstance().isEnableAppParam()) {
            license = "YOUR_DEEPBRAIN_LICENSE";//自动填充
            this.license = license;
        }
        com.jieli.ai.deepbrain.SpeechAiFactory iSpeechAiFactory = new com.jieli.ai.deepbrain.SpeechAiFactory(this,
                createAsrImpl(), createTtsImpl());
        // The same license string fills both of the manager's license arguments.
        mSpeechAiManager = new com.jieli.ai.deepbrain.SpeechAiManager(getApplication(), license, license, iSpeechAiFactory);
        mSpeechAiHandler = new DeepbrainSpeechAiHandler(mSpeechAiManager);
        mSpeechAiManager.registerSpeechAiListener(mSpeechAiHandler);
        ((com.jieli.ai.deepbrain.SpeechAiManager) mSpeechAiManager).registerMPushCallback(mMPushCallback);
        // Applies the device's current enable configuration at once, so navigation is set without
        // waiting for the next config event.
        onFunEnableConfig(getJl_bluetoothRcsp().getStateInfos().enableConfig);
    }

    /**
     * 创建语音识别的代理类
     */
    private AsrAction createAsrImpl() {
        // Picks Baidu when isBaiImpl reports platform 0, and iFly for any other value.
        if (this.isBaiImpl()) {
            return new BaiduAsrActionImpl();
        }
        return new IflyAsrActionImpl();
    }

    /**
     * 创建语音合成的代理类
     */
    private TtsAction createTtsImpl() {
        int ttsType = getTtsType();
        TtsAction ttsAction;
        if (this.isBaiImpl()) {
            ttsAction = new BaiduTtsActionImpl();
            Config config = BaiduTtsConfig.createDefaultConfig();
            // Baidu speaker: types 2 and 3 both become 4 and other values pass through, so a type
            // of 3 sends speaker "4" and a type of 1 sends "1".
            if (ttsType == 2 || ttsType == 3) {
                ttsType = 4;
            }
            config.setParam(SpeechSynthesizer.PARAM_SPEAKER, ttsType + "");
            ttsAction.setParams(config);
        } else {
            ttsAction = new IflyTtsActionImpl();
            Config config = IFlyConfig.createDefaultConfig();
            String[] voiceNames = {"vixy", "vixf", "nannan", "xiaoxin"};
            // iFly voice: a type outside 0 to 3 falls back to 0, so type 2 gives "nannan" and type
            // 7 or -1 gives "vixy".
            ttsType = ttsType < 0 || ttsType >= voiceNames.length ? 0 : ttsType;
            config.setParam(SpeechConstant.VOICE_NAME, voiceNames[ttsType]);
            ttsAction.setParams(config);
        }

        return ttsAction;
    }

    /**
     * 查询是是否使用百度的识别方案
     *
     * @return true 百度，false iFly
     */
    public boolean isBaiImpl() {
        // In-app settings, when enabled, override the values the device reported; getTtsType and
        // getPlatformType follow the same rule.
        if (ParamSettings.getInstance().isEnableAppParam()) {
            return ParamSettings.getInstance().getAsrAnaTtsPlatform() == 0;
        }
        return this.getJl_bluetoothRcsp().getStateInfos().configInfo.getAsrAndTtsPlatform() == 0;
    }

    private int getTtsType() {
        if (ParamSettings.getInstance().isEnableAppParam()) {
            return ParamSettings.getInstance().getTtsType();
        }
        return this.getJl_bluetoothRcsp().getStateInfos().configInfo.getTtsType();
    }

    private int getPlatformType() {
        if (ParamSettings.getInstance().isEnableAppParam()) {
            return ParamSettings.getInstance().getNlpPlatform();
        }
        return this.getJl_bluetoothRcsp().getStateInfos().configInfo.getNlpPlatform();
    }

    public ISpeechAiFunc getSpeechAiManager() {
        return mSpeechAiManager;
    }

    public BaseSpeechAiHandler getSpeechAiHandler() {
        return mSpeechAiHandler;
    }

    public JL_MediaPlayer getJL_MusicPlayer() {
        return mJL_MusicPlayer;
    }

    @Override
    public void release() {
        // Tears down in order: open activities, handler, music player (paused first), manager,
        // then the bind listener.
        ActivityManager.getInstance().popAllActivity();
        if (mSpeechAiHandler != null) {
            mSpeechAiHandler.release();
            mSpeechAiHandler = null;
        }
        if (mJL_MusicPlayer != null) {
            mJL_MusicPlayer.pause();
            mJL_MusicPlayer.release();
        }
        if (mSpeechAiManager != null) {
            mSpeechAiManager.release();
            mSpeechAiManager = null;
        }
        JL_MediaPlayerServiceManager.getInstance().unregisterOnBindStateChangeListener(onBindStateChangeListener);
    }

    private MPushCallback mMPushCallback = new MPushCallback() {
        @Override
        public void onMusicPush(List<JL_Music> jl_musics) {

            Logcat.e("mainApplication", "-------------MPushCallback-------------");
            super.onMusicPush(jl_musics);
            // Each pushed track becomes a Music entry with its title, URL and id, marked with
            // local flag 1.
            List<Music> mp3s = new ArrayList<>();
            for (JL_Music jlMusic : jl_musics) {
                Music music = new Music();
                music.setTitle(jlMusic.getTitle());
                music.setUrl(jlMusic.getUrl());
                music.setId(Long.valueOf(jlMusic.getId()));
                music.setLocal(1);
                mp3s.add(music);
            }
            // A push that comes before the player service is bound, or after its bind failed,
            // plays on the same shared player that the service holds.
            if (mJL_MusicPlayer == null) {
                mJL_MusicPlayer = JL_MediaPlayer.instantiate(MainApplication.this);
            }
            mJL_MusicPlayer.setData(mp3s);
            // Playback starts from the first pushed track.
            mJL_MusicPlayer.play(0);
        }
    };


    private JL_MediaPlayerServiceManager.OnBindStateChangeListener onBindStateChangeListener = new JL_MediaPlayerServiceManager.OnBindStateChangeListener() {
        @Override
        public void onSuccess(JL_MediaPlayer jl_mediaPlayer, ComponentName name) {
            // The music player is set when the service bind succeeds, unless a music push set the
            // same shared player first. On failure, the field keeps its previous value.
            mJL_MusicPlayer = jl_mediaPlayer;
            // Turns off the player's proxy option on every successful bind.
            mJL_MusicPlayer.setOpenProxy(false);
        }

        @Override
        public void onFailed(ComponentName name) {
        }
    };

    @Override
    protected void onConnectFailed(BluetoothDevice device) {
        // With the connect screen on top, the base class's connect-failure handling is skipped;
        // the disconnect handler below uses the same check.
        if (ActivityManager.getInstance().getTopActivity() instanceof DeviceConnectActivity) {
            return;
        }
        super.onConnectFailed(device);
    }

    @Override
    protected void onDisconnected(BluetoothDevice device) {
        if (ActivityManager.getInstance().getTopActivity() instanceof DeviceConnectActivity) {
            return;
        }
        super.onDisconnected(device);
    }

    /**
     * May be null before any license, or the fixed in-app value.
     */
    public String getDevLicense(){
        return license;
    }
}
