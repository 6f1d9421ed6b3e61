/*
 * Routes NLU domain results to intent-specific handlers and holds the speech-recognition and
 * speech-synthesis engines that SpeechAiManager drives. The constructors store the engines,
 * supplying default implementations for any engine not passed in, and then register one handler
 * for each built-in command code. onHandler compares the result's intent string with each key's
 * code and falls back to a default handler when none matches. replaceModeImpl lets callers swap or
 * add handlers, and the isHandlerNluResult flag tells the manager whether to skip its own
 * navigation check and network NLP request.
 */
package com.jieli.ai.deepbrain;

import android.content.Context;

import com.jieli.ai.deepbrain.internal.CommandCode;
import com.jieli.ai.deepbrain.internal.impl.AlarmHandler;
import com.jieli.ai.deepbrain.internal.impl.AppHandler;
import com.jieli.ai.deepbrain.internal.impl.DefaultHandler;
import com.jieli.ai.deepbrain.internal.impl.PhoneCallHandler;
import com.jieli.ai.deepbrain.internal.impl.PlayControlHandler;
import com.jieli.ai.deepbrain.internal.impl.PlayFractionHandler;
import com.jieli.ai.deepbrain.internal.impl.StarMusicHandler;
import com.jieli.ai.deepbrain.internal.impl.VolumeHandler;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.impl.ifly.IflyAsrActionImpl;
import com.jieli.jlAI.impl.ifly.IflyTtsActionImpl;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.interfaces.asr.AsrAction;
import com.jieli.jlAI.interfaces.tts.TtsAction;
import com.jieli.jlAI.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 语音助手对外工厂
 */
public class SpeechAiFactory implements INluHandler<DomainResult> {

    private TtsAction mTtsAction;
    private AsrAction mAsrAction;

    /**
     * Receives every result whose intent matches no key in handlerMap.
     */
    private INluHandler<DomainResult> defaultHandler = new DefaultHandler(); //默认处理

    /**
     * A HashMap keeps one handler per command code, so putting an existing code replaces its
     * handler.
     */
    protected Map<CommandCode, INluHandler<DomainResult>> handlerMap = new HashMap<>();
    /**
     * Volatile so that a write from any thread is visible to later reads; when true, the manager
     * stops after delivering the raw recognised text.
     */
    private volatile boolean isHandlerNluResult;


    public SpeechAiFactory(Context context, AsrAction asrAction, TtsAction ttsAction) {
        // Must run before getDefaultMode, because AlarmHandler is built with
        // CommonUtil.getContext() rather than with the context parameter.
        CommonUtil.setMainContext(context);
        mTtsAction = ttsAction;
        mAsrAction = asrAction;
        getDefaultMode(context);
    }

    public SpeechAiFactory(Context context) {
        this(context, new IflyAsrActionImpl());
    }

    public SpeechAiFactory(Context context, AsrAction asrAction) {
        this(context, asrAction, new IflyTtsActionImpl());
    }

    public SpeechAiFactory(Context context, TtsAction ttsAction) {
        this(context, new IflyAsrActionImpl(), ttsAction);
    }

    public AsrAction getAsrAction() {
        return mAsrAction;
    }

    public TtsAction getTtsAction() {
        return mTtsAction;
    }

    /**
     * Called from the constructor, so a subclass override runs before that subclass's own field
     * initializers.
     */
    protected void getDefaultMode(Context context) {
        handlerMap.put(CommandCode.VOLUME, new VolumeHandler());
        handlerMap.put(CommandCode.MUSIC_FACTION, new PlayFractionHandler());
        handlerMap.put(CommandCode.STAR_MUSIC, new StarMusicHandler());
        handlerMap.put(CommandCode.MUSIC_CONTROL, new PlayControlHandler());
        handlerMap.put(CommandCode.PHONE_CALL, new PhoneCallHandler());
        handlerMap.put(CommandCode.APP_OPEN, new AppHandler());
        handlerMap.put(CommandCode.ALARM, new AlarmHandler(CommonUtil.getContext()));
    }

    public boolean isHandlerNluResult() {
        return isHandlerNluResult;
    }

    public void setHandlerNluResult(boolean handlerNluResult) {
        isHandlerNluResult = handlerNluResult;
    }

    @Override
    public void onHandler(DomainResult domainResult, HandlerResultListener listener) {
        // HashMap iteration order is unspecified, so if two keys had the same code, which handler
        // runs would be unspecified; the first match handles the result and the loop returns.
        for (Map.Entry<CommandCode, INluHandler<DomainResult>> entry : handlerMap.entrySet()) {
            if (entry.getKey().getCode().equals(domainResult.getIntent())) {
                entry.getValue().onHandler(domainResult, listener);
                return;
            }
        }
        defaultHandler.onHandler(domainResult, listener);
    }

    /**
     * 替换flymode中的事件处理类
     *
     * @param commandCode
     * @param handler
     */
    public void replaceModeImpl(CommandCode commandCode, INluHandler<DomainResult> handler) {
        // Also accepts codes that are not registered yet, which adds a new route.
        handlerMap.put(commandCode, handler);
    }

}
