/*
 * Drives a voice-assistant session: it attaches its own callbacks to the factory's recognition and
 * synthesis engines, forwards control calls to those engines, and passes their events to listeners
 * through one CallBacker. Recognised text flows from the recognition callback through optional
 * local navigation detection to an asynchronous HTTP NLP request. The JSON reply is parsed,
 * delivered raw, converted to a DomainResult and routed through the factory's handlers. Every
 * final SpeechAiResult passes through dispatchSpeechAiResult, which may replace it with a network
 * warning. A push manager is rebuilt whenever the device and user ids are set, and release tears
 * down both engines and the push state.
 */
package com.jieli.ai.deepbrain;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jieli.ai.deepbrain.internal.CallBacker;
import com.jieli.ai.deepbrain.internal.HttpNetworkModule;
import com.jieli.ai.deepbrain.internal.json.meta.ApiAccount;
import com.jieli.ai.deepbrain.internal.json.meta.SecurityToken;
import com.jieli.ai.deepbrain.internal.json.meta.request.NlpData;
import com.jieli.ai.deepbrain.internal.json.meta.request.RequestHead;
import com.jieli.ai.deepbrain.internal.json.meta.request.RequestLocation;
import com.jieli.ai.deepbrain.internal.json.meta.request.ServiceRequest;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.ai.deepbrain.internal.json.meta.response.ServiceResponse;
import com.jieli.ai.deepbrain.mpush.jieli.MPushCallback;
import com.jieli.ai.deepbrain.mpush.jieli.MPushManager;
import com.jieli.ai.deepbrain.mpush.jieli.MPushReceiver;
import com.jieli.ai.deepbrain.utils.SecretUtil;
import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.NavigationBean;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.Config;
import com.jieli.jlAI.interfaces.IEnableConfigFunc;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.interfaces.ISpeechAiFunc;
import com.jieli.jlAI.interfaces.ParamConfigAction;
import com.jieli.jlAI.interfaces.SpeechAiListener;
import com.jieli.jlAI.interfaces.asr.AsrCallback;
import com.jieli.jlAI.interfaces.tts.TtsCallback;
import com.jieli.jlAI.util.CodeUtil;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;
import com.jieli.jlAI.util.NetWorkSmoothCheckUtil;

import java.util.Arrays;
import java.util.Date;

/**
 * 语音助手
 */
public class SpeechAiManager implements ISpeechAiFunc, ParamConfigAction, IEnableConfigFunc {

    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private String tag = this.getClass().getSimpleName();

    private MPushManager mMPushManager;

    private SpeechAiFactory mSpeechAiFactory;

    private HttpNetworkModule networkModule;

    private Config config;

    /**
     * Every listener-facing event in this class goes through this single instance.
     */
    private CallBacker callBacker = new CallBacker();

    private String userId;
    private String deviceId;
    private String sn;
    private Gson gson;

    /**
     * Static, so setRobotName changes the name used by every manager.
     */
    private static String robotName = "";


    /**
     * mAsrCallback and mTtsCallback are field initializers, so they already exist when they are
     * attached here, before either engine's init runs.
     */
    public SpeechAiManager(Context context, String deviceId, String userId, SpeechAiFactory speechAiFactory) {
        CommonUtil.setMainContext(context);
        gson = new Gson();
        networkModule = new HttpNetworkModule();
        mSpeechAiFactory = speechAiFactory;
        mSpeechAiFactory.getAsrAction().setAsrCallback(mAsrCallback);
        mSpeechAiFactory.getTtsAction().setTtsCallback(mTtsCallback);
        mSpeechAiFactory.getAsrAction().init();
        mSpeechAiFactory.getTtsAction().init();
        // addExtParams casts getParams() to DeepbrainConfig, so any later setParams call must pass
        // that type.
        setParams(DeepbrainConfig.cretaConfig()); //map保存ai的各种参数
        setDeviceIdAndUserId(deviceId, userId);
    }


    /**
     * 设置ai引擎的回应名称，默认是空字串
     *
     * @param robotName
     */
    public static void setRobotName(String robotName) {
        SpeechAiManager.robotName = robotName;
    }

    /**
     * Null or empty falls back to "我", so with the default empty name the failure text becomes
     * "我不理解你的话".
     */
    public static String getRobotName() {
        return TextUtils.isEmpty(robotName) ? "我" : robotName;
    }

    public SpeechAiManager(Context context, String deviceId, String userId) {
        this(context, deviceId, userId, new SpeechAiFactory(context));
    }


    /**
     * 设置ble_mac 和 user_id
     *
     * @param deviceId
     * @param userId
     */
    @Deprecated
    public void setDeviceIdAndUserId(String deviceId, String userId) {
        // sn always mirrors deviceId; both are used for the push binding and the page query
        // strings.
        this.deviceId = deviceId;
        this.userId = userId;
        this.sn = deviceId;

        // The old push manager is released before a new one binds, so each manager instance keeps
        // at most one binding.
        if (mMPushManager != null) {
            mMPushManager.release();
        }
        mMPushManager = new MPushManager(userId, deviceId, sn);
        mMPushManager.bindDevice();
    }


    /**
     * 注册mpush 回调
     *
     * @param mPushCallback
     */
    public void registerMPushCallback(MPushCallback mPushCallback) {
        MPushReceiver.registerMPushCallback(mPushCallback);
    }


    /**
     * 注销mpush 回调
     *
     * @param mPushCallback
     */
    public void unregisterMPushCallback(MPushCallback mPushCallback) {
        MPushReceiver.unregisterMPushCallback(mPushCallback);
    }


    /**
     * 获取服务端提供的技能商店的h5地址，用于内置webview加载
     *
     * @return
     */
    public String getSkillHomePage() {
        // userId and sn are concatenated without encoding, and a null value becomes the text null.
        return "http://www.deepbrain.ai/skillstore/index.html?appId=YOUR_APP_ID&robotId=YOUR_ROBOT_ID&userId=" + userId + "&sn=" + sn;
    }

    /**
     * 获取服务端的歌曲列表的h5地址，用于内置webview加载
     *
     * @return
     */
    public String getResHomePage() {
        return "http://www.deepbrain.ai/skillstore/playList.html?appId=YOUR_APP_ID&robotId=YOUR_ROBOT_ID&userId=" + userId + "&sn=" + sn;
    }


    @Override
    public boolean registerSpeechAiListener(SpeechAiListener speechAiListener) {
        return callBacker.registerSpeechAiListener(speechAiListener);
    }

    @Override
    public boolean unregisterSpeechAiListener(SpeechAiListener speechAiListener) {
        return callBacker.unregisterSpeechAiListener(speechAiListener);
    }

    /**
     * Set when the object is created and reset by each startAsr; used only for elapsed-time log
     * lines.
     */
    private long beginTime = new Date().getTime();

    /**
     * Both wake-up methods are empty, so this class never starts or stops wake-up.
     */
    @Override
    public void startWakeup() {
    }

    @Override
    public void stopWakeup() {
    }

    @Override
    public void startAsr(String inFile) {
        // Restarts the timer that the recognition-result and NLP-reply logs measure from.
        beginTime = new Date().getTime();
        Log.e(tag, "----------------------begin asr---------------");
        mSpeechAiFactory.getAsrAction().startAsr(inFile);
    }

    @Override
    public void writeData(byte[] data) {
        mSpeechAiFactory.getAsrAction().writeAudioData(data);
    }

    @Override
    public void cancelAsr() {
        mSpeechAiFactory.getAsrAction().cancelAsr();
    }

    @Override
    public void stopAsr() {
        mSpeechAiFactory.getAsrAction().stopAsr();
    }

    @Override
    public void speak(String content, String utteranceId) {
        mSpeechAiFactory.getTtsAction().speak(content, utteranceId);
    }

    @Override
    public void synthesize(String text, String utteranceId) {
        // The save path is read from config under "synthesize_save_path" on every call and cast to
        // String.
        mSpeechAiFactory.getTtsAction().synthesize(text, utteranceId, (String) config.getParam("synthesize_save_path"));
    }

    @Override
    public void pauseTts() {
        mSpeechAiFactory.getTtsAction().pauseTts();
    }

    @Override
    public void stopTts() {
        mSpeechAiFactory.getTtsAction().stopTts();
    }

    @Override
    public void resumeTts() {
        mSpeechAiFactory.getTtsAction().resumeTts();
    }

    @Override
    public void release() {
        // Each engine is null-checked before release. Push callbacks are cleared through the
        // static MPushReceiver rather than per instance.
        if (null != mSpeechAiFactory.getTtsAction()) {
            mSpeechAiFactory.getTtsAction().release();
        }
        if (null != mSpeechAiFactory.getAsrAction()) {
            mSpeechAiFactory.getAsrAction().release();
        }
        MPushReceiver.cleanMPushCallback();
        if (mMPushManager != null) {
            mMPushManager.release();
        }
    }

    /**
     * request nlp server for the recognized text
     *
     * @param text recognized text
     */
    public void requestNlp(String text) {

        Log.e(tag, "----------------------begin nlp---------------");
        // Starts the smoothness measurement that endRequest closes, either in
        // dispatchSpeechAiResult or in the non-ok branch below.
        NetWorkSmoothCheckUtil.getInstance().startRequest();

        // Final so the anonymous callback can read it when the reply arrives.
        final long beginNlp = new Date().getTime();

        ServiceRequest requestData = new ServiceRequest();
        // Each request gets a fresh header: account ids first, then a newly generated token.
        wrapHeader(requestData); //设置开放平台帐号信息
        addNlpData(requestData, text); //设置识别结果
        addLocationInfo(requestData);//城市


        // 以下可选参数
        requestData.setSimpleView(true);
        addExtParams(requestData); //额外参数，如果有


        Gson gson = new Gson();
        gson.toJson(requestData);
        Log.e(tag, gson.toJson(requestData));
        // The post returns at once; the outcome arrives only through this callback.
        networkModule.post("http://api.deepbrain.ai:8383/deep-brain-api/ask", requestData, new HttpNetworkModule.Callback() {

            @Override
            public void onFailure(int code, String response) {
                // Goes through dispatchSpeechAiResult, so the measurement started above is ended
                // and the failure carries result 0.
                dispatchSpeechAiResult(failResult(code, response));
            }

            @Override
            public void onResponse(String json) {
                Log.e(tag, "-----------------------------------------\n");
                Log.e(tag, json);


                Log.e(tag, "----------------------end nlp--------------- take time=" + (new Date().getTime() - beginNlp));
                Log.e(tag, "----------------------end asr and nlp--------------- take time=" + (new Date().getTime() - beginTime));

                NluResult<ServiceResponse> nluResult = new NluResult<>();
                nluResult.setOriginalJson(json);

                // Parsed with the instance's gson field, not the local gson created above.
                ServiceResponse response = SpeechAiManager.this.gson.fromJson(json, ServiceResponse.class);
                // Only an "ok" status, compared case-insensitively, continues to handler routing.
                if ("ok".equalsIgnoreCase(response.getResponseHead().getStatusCode())) {
                    nluResult.setParseResult(response);

                    //deliver nlu result first
                    callBacker.handlerNluResult(nluResult);

                    DomainResult domainResult = convertNluResult(nluResult);
                    // Null means the reply had no command data; convertNluResult has already
                    // dispatched a failure in that case.
                    if (null != domainResult) {
                        // The factory chooses a handler by intent, and that handler's result is
                        // dispatched like every other result.
                        mSpeechAiFactory.onHandler(domainResult, new INluHandler.HandlerResultListener() {
                            @Override
                            public void onResult(SpeechAiResult result) {
                                dispatchSpeechAiResult(result);
                            }
                        });
                    }
                } else {

                    // This branch does not use dispatchSpeechAiResult, so it ends the measurement
                    // itself.
                    NetWorkSmoothCheckUtil.getInstance().endRequest();
                    AISpeechError error;
                    // NO_PRIVILEGE maps to one error code and every other non-ok status maps to a
                    // second one; both are reported as recognition-finish errors, not as results.
                    if (response.getResponseHead().getStatusCode().equalsIgnoreCase("NO_PRIVILEGE")) {
                        error = new AISpeechError(-1, 2336, CodeUtil.translateCode(2336));
                    } else {
                        error = new AISpeechError(-1, 60982, CodeUtil.translateCode(60982));
                    }
                    callBacker.onAsrFinishError(error);
                }

            }
        });
    }

    /**
     * The city comes from the config's "location" param, with a fixed city used only when no
     * config is set.
     */
    private void addLocationInfo(ServiceRequest requestData) {
        RequestLocation requestLocation = new RequestLocation();
        if (null != config) {
            requestLocation.setCityName((String) config.getParam("location"));
        } else {
            requestLocation.setCityName("珠海");
        }

        requestData.setLocation(requestLocation);

    }


    /**
     * A null or empty deviceId or userId is replaced by the same fixed fallback id.
     */
    private void addAccountInfo(RequestHead requestHead) {
        ApiAccount account = new ApiAccount();
        account.setAppId("YOUR_APP_ID");
        account.setRobotId("YOUR_ROBOT_ID");
        account.setDeviceId(TextUtils.isEmpty(deviceId) ? "JIELIAI" : deviceId);
        account.setUserId(TextUtils.isEmpty(userId) ? "JIELIAI" : userId);
        requestHead.setApiAccount(account);
    }


    private void addNlpData(ServiceRequest requestData, String text) {
        NlpData nlpData = new NlpData();
        nlpData.setInputText(text);
        requestData.setNlpData(nlpData);

    }


    /**
     * The private key is a digest of this request's nonce, its creation time and the robot id, so
     * the token changes with every request.
     */
    private void addSecurityToken(RequestHead requestHead) {
        SecurityToken securityToken = new SecurityToken();
        securityToken.setNonce(SecretUtil.generateNonceStr(32));
        securityToken.setCreatedTime(SecretUtil.getCreatedTime());
        String privateKey = SecretUtil.doPasswordDigest(securityToken.getNonce(), securityToken.getCreatedTime(), "YOUR_ROBOT_ID");
        securityToken.setPrivateKey(privateKey);
        requestHead.setAccessToken(securityToken);
    }


    private void wrapHeader(ServiceRequest requestData) {
        RequestHead requestHead = new RequestHead();
        addAccountInfo(requestHead);
        addSecurityToken(requestHead);
        requestData.setRequestHead(requestHead);
    }


    /**
     * Extra params are copied only when both the config and its ext params are non-null; casting a
     * null config yields null, which the check handles.
     */
    private void addExtParams(ServiceRequest requestData) {
        DeepbrainConfig config = (DeepbrainConfig) getParams();
        if (null != config && null != config.getExtParams()) {
            requestData.setExtParams(config.getExtParams());
        }
    }


    /**
     * Maps function code to domain and command code to intent; the intent is what SpeechAiFactory
     * matches against its keys. The score is fixed at 1, and the whole CommandData is attached as
     * the object for handlers.
     */
    private DomainResult convertNluResult(NluResult<ServiceResponse> nluResult) {
        ServiceResponse serviceResponse = nluResult.getParseResult();
        CommandData commandData = serviceResponse.getCommandData();
        // A reply without command data is answered with a "not understood" failure built from
        // getRobotName, and returning null makes the caller skip routing.
        if (null == commandData) {
            Debug.e(tag, "commandData is null");
            dispatchSpeechAiResult(failResult(-1, getRobotName() + "不理解你的话"));
            return null;
        }
        DomainResult domainResult = new DomainResult();
        domainResult.setDomain(commandData.getFunctionCode());
        domainResult.setIntent(commandData.getCommandCode());
        domainResult.setScore(1);
        domainResult.setObject(commandData);

        Debug.i(tag, commandData.getFunctionCode() + " --> " + commandData.getCommandCode());
        // Link resources are only logged here; handlers receive them through the attached
        // CommandData.
        if (commandData.getLinkResources() != null) {
            Debug.i(tag, Arrays.deepToString(commandData.getLinkResources().toArray()));
        }

        return domainResult;
    }

    /**
     * Each final result passes through here. If the checker reports the connection as not smooth,
     * the original result is discarded and a fixed network warning with result 1 is delivered
     * instead, even when a handler had succeeded.
     */
    private void dispatchSpeechAiResult(SpeechAiResult speechAiResult) {

        NetWorkSmoothCheckUtil.getInstance().endRequest();
        if (NetWorkSmoothCheckUtil.getInstance().isNotSmooth()) {
            speechAiResult = new SpeechAiResult();
            speechAiResult.setInstruction(new Instruction(88));
            speechAiResult.setMessage("网络连接不顺畅，切换网络获取更佳体验！");
            speechAiResult.setType(5);
            speechAiResult.setResult(1);
        }
        callBacker.onSpeechAiResult(speechAiResult);
    }


    /**
     * Result 0 marks failure; type 5 matches the other results built in this class.
     */
    private SpeechAiResult failResult(int code, String message) {
        SpeechAiResult speechAiResult = new SpeechAiResult();
        speechAiResult.setResult(0);
        speechAiResult.setCode(code);
        speechAiResult.setMessage(message);
        speechAiResult.setType(5);
        return speechAiResult;
    }

    private AsrCallback mAsrCallback = new AsrCallback() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // The single volume level fills both volume arguments, and the audio bytes are not
            // forwarded.
            callBacker.onAsrVolume(volume, volume);
        }

        @Override
        public void onBeginOfAsr() {
            Log.e(tag, "----------------------onBeginOfAsr--------------");
            // Reports two status values, always in this order, at the start of recognition.
            callBacker.changeAsrStatus(1);
            callBacker.changeAsrStatus(3);
        }

        @Override
        public void onEndOfAsr() {
            Log.e(tag, "----------------------onEndOfAsr--------------");
            // onStopOfAsr reports the same status value.
            callBacker.changeAsrStatus(10);
        }

        @Override
        public void onResult(String text) {
            Log.e(tag, "----------------------asr result-------------- take time=" + (new Date().getTime() - beginTime));

            // The plain text fills both the original and the parsed fields, because no parsing has
            // happened yet.
            NluResult<String> nluResult = new NluResult<>();
            nluResult.setOriginalJson(text);
            nluResult.setParseResult(text);
            //asr finish
            callBacker.changeAsrStatus(6);
            callBacker.onAsrResult(text);

            callBacker.handlerNluResult(nluResult);
            // Navigation is checked only when the factory flag is false and navigation is enabled;
            // a detected navigation is dispatched and skips the network NLP request entirely.
            if (!mSpeechAiFactory.isHandlerNluResult() && isNaviEnable()) {
                //在这里处理导航
                NavigationBean navigationBean = CommonUtil.judgeNavigation(text);
                if (null != navigationBean) {
                    SpeechAiResult speechAiResult = new SpeechAiResult();
                    speechAiResult.setType(5);
                    speechAiResult.setResult(1);
                    Instruction instruction = new Instruction();
                    instruction.setCode(80);
                    speechAiResult.setInstruction(instruction);
                    speechAiResult.setObject(navigationBean);
                    // Op 1 adds the target location to the reply; any other op gets a plain
                    // acknowledgement.
                    if (navigationBean.getOp() == 1) {
                        speechAiResult.setMessage("好的！导航到" + navigationBean.getTargetLocation());
                    } else {
                        speechAiResult.setMessage("好的！");
                    }
                    dispatchSpeechAiResult(speechAiResult);
                    return;
                }
            }
            // When the flag is true, the app handles NLU itself and no request is sent.
            if (!mSpeechAiFactory.isHandlerNluResult()) {
                requestNlp(text);
            }
        }

        @Override
        public void onError(int code, String desc) {
            // The error is reported before the status change, in that order.
            AISpeechError error = new AISpeechError(-1, code, desc);
            callBacker.onAsrFinishError(error);
            callBacker.changeAsrStatus(13);
        }


        @Override
        public void onStopOfAsr() {
            callBacker.changeAsrStatus(10);
        }

        @Override
        public void onCancelOfAsr() {
        }
    };

    private TtsCallback mTtsCallback = new TtsCallback() {


        @Override
        public void onSpeakBegin(String utteranceId) {
            // Start and completion report two different status values on the same listener method.
            callBacker.onSpeechStatus(8233, utteranceId);
        }

        @Override
        public void onSpeakProgress(String utteranceId, int percent) {
            callBacker.onSpeechProgress(utteranceId, percent);
        }

        // Pause and resume events are not forwarded.
        @Override
        public void onSpeakPaused(String utteranceId) {

        }

        @Override
        public void onSpeakResumed(String utteranceId) {

        }

        @Override
        public void onSpeakCompleted(String utteranceId) {
            Debug.i(tag, "-------------------onSpeakCompleted---------------");
            callBacker.onSpeechStatus(8234, utteranceId);
        }

        @Override
        public void onSpeakError(String utteranceId, int errorCode, String description) {
            AISpeechError error = new AISpeechError(-1, errorCode, description);
            callBacker.onSpeechError(utteranceId, error);
        }

        @Override
        public void onSynthesizeCompleted(String utteranceId, String synthesizeSavePath) {
            // The save path is not forwarded; listeners get only the utterance id and a status
            // value.
            Debug.i(tag, "-------------------onSynthesizeCompleted---------------");
            callBacker.onSynthesizeStatus(8001, utteranceId);
        }

        @Override
        public void onSynthesizeError(String utteranceId, int code, String desc) {
            // Synthesis errors use the same onSpeechError channel as playback errors.
            AISpeechError error = new AISpeechError(-1, code, desc);
            callBacker.onSpeechError(utteranceId, error);
        }

    };

    @Override
    public void setParams(Config params) {
        this.config = params;
    }

    @Override
    public Config getParams() {
        return config;
    }

    /*---------------导航功能---------------*/
    private boolean naviEnable;

    @Override
    public boolean isNaviEnable() {
        return naviEnable;
    }

    @Override
    public void setNaviEnable(boolean enable) {
        naviEnable = enable;

    }

    /*---------------导航功能---------------*/
}
