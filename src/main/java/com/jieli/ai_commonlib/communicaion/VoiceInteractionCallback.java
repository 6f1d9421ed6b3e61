/*
 * Receives the events AiRcspManager decodes, with one method per device command plus raw audio
 * delivery.
 */
package com.jieli.ai_commonlib.communicaion;

public interface VoiceInteractionCallback {

    @Deprecated
    public void onStartInput(byte byteCommand);

    public void onStartInput(InputInfo inputInfo);

    public void onEndInput();

    public void onCancelInput();

    public void onExitChatMode();

    public void onSpeexDataReceive(byte[] data);
}
