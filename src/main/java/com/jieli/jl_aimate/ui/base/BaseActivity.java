/*
 * Base activity that tracks whether a voice input session is active and ignores the Back key while
 * one is. A callback registered with the shared AiRcspManager in onCreate sets the recording flag
 * when input starts and clears it when input ends. onBackPressed checks that flag before handing
 * the key to the superclass. The callback is unregistered again in onDestroy.
 */
package com.jieli.jl_aimate.ui.base;

import android.os.Bundle;

import com.jieli.ai_commonlib.communicaion.AiRcspManager;
import com.jieli.ai_commonlib.communicaion.InputInfo;
import com.jieli.ai_commonlib.communicaion.VoiceInteractionCallback;
import com.jieli.ai_commonlib.ui.base.CommonActivity;
import com.jieli.jl_aimate.MainApplication;

public class BaseActivity extends CommonActivity {
    protected MainApplication mApplication;
    protected String tag = getClass().getSimpleName();
    /**
     * Set by onStartInput(InputInfo) and cleared by onEndInput, onCancelInput or onExitChatMode;
     * only onBackPressed reads it.
     */
    private boolean recording = false;

    private VoiceInteractionCallback voiceInteractionCallback = new VoiceInteractionCallback() {
        @Override
        public void onStartInput(InputInfo inputInfo) {
            recording = true;
        }

        @Override
        public void onStartInput(byte opCode) {

        }

        @Override
        public void onEndInput() {
            recording = false;
        }

        @Override
        public void onCancelInput() {
            onEndInput();
        }

        @Override
        public void onExitChatMode() {
            onEndInput();
        }

        @Override
        public void onSpeexDataReceive(byte[] bytes) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = MainApplication.getApplication();
        // Paired with the unregister call in onDestroy, so the manager stops holding this
        // activity's callback once the activity is destroyed.
        AiRcspManager.getInstance().registerVoiceInteractionCallback(voiceInteractionCallback);
    }

    @Override
    protected void onDestroy() {
        AiRcspManager.getInstance().unregisterVoiceInteractionCallback(voiceInteractionCallback);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (recording) return;
        super.onBackPressed();
    }
}
