/*
 * Turns device voice-interaction traffic into callbacks and sends voice-control commands back over
 * the RCSP link. Incoming command bytes go through parseCmd and raw audio through
 * parseDeviceVoice, and both fan out to every registered VoiceInteractionCallback in registration
 * order. Outgoing commands are small byte arrays built by the send and input-control methods and
 * handed to one shared JL_BluetoothRcsp instance. The single manager is created eagerly at class
 * load, and its callback list is an unsynchronized ArrayList, so registration and dispatch should
 * not run concurrently.
 */
package com.jieli.ai_commonlib.communicaion;

import com.jieli.ai_commonlib.utils.ContextUtil;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspRespond;
import com.jieli.component.Logcat;

import java.util.ArrayList;
import java.util.List;

public class AiRcspManager {
    /**
     * Built when the class loads, so the RCSP instance below already exists before any getInstance
     * call returns.
     */
    private static final AiRcspManager INSTANCE = new AiRcspManager();
    private List<VoiceInteractionCallback> mVoiceInteractionCallbacks;
    /**
     * Obtained with a null context in the constructor, whereas the static recover methods
     * instantiate with the application context from ContextUtil.
     */
    private JL_BluetoothRcsp mJl_bluetoothRcsp;
    public static final byte CMD_AI_RECOVER_STATE = (byte) 0x98;
    public static final byte CHILD_CMD_AI_RECOVER_STATE = 0X03;

    public static final byte ACTION_AI_FINISH_REMAIN = 0x00;

    public static final byte ACTION_AI_FINISH_RESUME = 0x01;

    public static final byte ACTION_AI_FINISH_PREV = 0x02;

    public static final byte ACTION_AI_FINISH_NEXT = 0x03;

    public static final byte ACTION_AI_FINISH_PAUSE = 0x04;

    public static final byte ACTION_AI_FINISH_PLAY = 0x05;

    private AiRcspManager() {
        mVoiceInteractionCallbacks = new ArrayList<>();
        mJl_bluetoothRcsp = JL_BluetoothRcsp.instantiate(null);
    }

    public void registerVoiceInteractionCallback(VoiceInteractionCallback voiceInteractionCallback) {
        // Duplicates are rejected via equals, so the same callback is notified at most once per
        // event.
        if (!mVoiceInteractionCallbacks.contains(voiceInteractionCallback)) {
            mVoiceInteractionCallbacks.add(voiceInteractionCallback);
        }
    }

    public void unregisterVoiceInteractionCallback(VoiceInteractionCallback voiceInteractionCallback) {
        // Removing a callback that was never registered does nothing.
        if (mVoiceInteractionCallbacks.contains(voiceInteractionCallback)) {
            mVoiceInteractionCallbacks.remove(voiceInteractionCallback);
        }
    }

    public static AiRcspManager getInstance() {
        return INSTANCE;
    }

    /**
     * 发送语音交互结束指令(此命令在会话是在结束语音会话的时候可以再发送一个，不是必须要发送的)
     */
    @Deprecated
    public void sendHandleSpeechFinishCmd(JL_BluetoothRcspRespond respond) {
        Logcat.e("", "--------------sendHandleSpeechFinishCmd----------------");
        byte[] data = new byte[1];
        data[0] = (byte) 0xA2;
        sendCmdTodevice(data, respond);
    }

    /**
     * 发送语音交互结束指令
     *
     * @param playTws 是否播放音频
     */
    public void sendHandleSpeechFinishCmd(boolean playTws, JL_BluetoothRcspRespond respond) {
        Logcat.e("", "--------------sendHandleSpeechFinishCmd----------------");
        byte[] data = new byte[2];
        data[0] = (byte) 0xA2;
        // The flag is inverted on the wire: playTws true sends 0x00 and false sends 0x01, so true
        // yields {0xA2, 0x00}.
        data[1] = (byte) (playTws ? 0 : 1);
        sendCmdTodevice(data, respond);
    }

    /**
     * 发送停止采集语音命令
     */
    public void sendHandleSpeechStopCmd(JL_BluetoothRcspRespond respond) {
        Logcat.e("", "--------------sendAsrStopCmd----------------");
        byte[] data = new byte[1];
        data[0] = (byte) 0xA1;
        sendCmdTodevice(data, respond);
    }

    /**
     * 命令设备禁止使用输入功能 (比如：APP端控制语音助手时，不让设备同时使用Mic等，即在不需要同时采集时，暂停采集麦克风信号）
     *
     * @param respond 响应
     */
    public void forbidDeviceInput(JL_BluetoothRcspRespond respond) {
        // Uses the same 0xA4 command as allowDeviceInput; only the second byte differs, 0x01 here
        // versus 0x00 there.
        byte[] data = new byte[]{(byte) 0xA4, 0x01};
        sendCmdTodevice(data, respond);

    }

    /**
     * 命令设备允许使用输入功能 （APP端释放了其他的输入采集源后可以发送此命令，可恢复输入）
     *
     * @param respond 响应
     */
    public void allowDeviceInput(JL_BluetoothRcspRespond respond) {
        byte[] data = new byte[]{(byte) 0xA4, 0x00};
        sendCmdTodevice(data, respond);
    }

    private void sendCmdTodevice(byte[] cmdData, JL_BluetoothRcspRespond respond) {
        // If no RCSP instance exists, the command is dropped silently and respond is never
        // invoked.
        if (mJl_bluetoothRcsp != null) {
            mJl_bluetoothRcsp.sendCommandToDevice(cmdData, respond);
        }
    }

    /**
     * 解析设备命令
     *
     * @param data
     */
    public void parseCmd(byte[] data) {
        if (data == null || data.length < 1) {
            return;
        }
        // Masking with 0xFF turns the signed byte into 0..255; without it 0xA0 would read as -96
        // and no case label would match.
        int cmd = data[0] & 0xFF;
        switch (cmd) {
            case 0xA0:
                // A bare 0xA0 with no payload notifies nobody.
                if (data.length < 2) {
                    break;
                }
                // The deprecated byte overload fires for every 0xA0 frame of two or more bytes, so
                // with a full frame each callback receives both overloads, this one first.
                notifyStartInput(data[1]);
                if (data.length < 5) {
                    break;
                }
                // Example: {0xA0, 0x01, 0x04, 0x00, 0x00} yields inputWay 1 and funCode 4. Bytes
                // are sign-extended into the int fields, so 0x80 arrives as -128, and bytes past
                // index 4 are ignored.
                InputInfo inputInfo = new InputInfo();
                inputInfo.setInputWay(data[1]);
                inputInfo.setFunCode(data[2]);
                inputInfo.setExtendOne(data[3]);
                inputInfo.setExtendTwo(data[4]);
                notifyStartInput(inputInfo);
                break;
            // End, cancel and exit need only the command byte, so trailing bytes are ignored;
            // command values with no case are dropped without any notification.
            case 0xA1:
                notifyEndInput();
                break;
            case 0xA3:
                notifyCancelInput();
                break;
            case 0xA7:
                notifyExitChatMode();
                break;

        }

    }

    /**
     * Audio bytes pass through unchecked, including null or empty arrays, to every callback's
     * onSpeexDataReceive.
     */
    public void parseDeviceVoice(byte[] data) {
        notifySpeexDataReceive(data);
    }

    private void notifyStartInput(byte byteCommand) {
        // Callbacks must not register or unregister from inside a notification, because modifying
        // the ArrayList during this for-each throws ConcurrentModificationException.
        for (VoiceInteractionCallback voiceInteraction : mVoiceInteractionCallbacks) {
            voiceInteraction.onStartInput(byteCommand);
        }
    }

    private void notifyStartInput(InputInfo inputInfo) {
        for (VoiceInteractionCallback voiceInteraction : mVoiceInteractionCallbacks) {
            voiceInteraction.onStartInput(inputInfo);
        }
    }

    private void notifyEndInput() {
        for (VoiceInteractionCallback voiceInteraction : mVoiceInteractionCallbacks) {
            voiceInteraction.onEndInput();
        }
    }

    private void notifyCancelInput() {
        for (VoiceInteractionCallback voiceInteraction : mVoiceInteractionCallbacks) {
            voiceInteraction.onCancelInput();
        }
    }

    private void notifyExitChatMode() {
        for (VoiceInteractionCallback voiceInteraction : mVoiceInteractionCallbacks) {
            voiceInteraction.onExitChatMode();
        }
    }

    private void notifySpeexDataReceive(byte[] speexData) {
        for (VoiceInteractionCallback voiceInteraction : mVoiceInteractionCallbacks) {
            voiceInteraction.onSpeexDataReceive(speexData);
        }
    }

    public static void remainCurrentState() {
        JL_BluetoothRcsp.instantiate(ContextUtil.getContext()).sendCommandToDevice(new byte[]{}, null);
    }

    public static void recoverState() {
        JL_BluetoothRcsp.instantiate(ContextUtil.getContext()).sendCommandToDevice(new byte[]{}, null);

    }


    public static void recoverModeAndNext() {
        JL_BluetoothRcsp.instantiate(ContextUtil.getContext()).sendCommandToDevice(new byte[]{}, null);
    }

    public static void recoverModeAndPrev() {
        JL_BluetoothRcsp.instantiate(ContextUtil.getContext()).sendCommandToDevice(new byte[]{}, null);
    }

    public static void recoverModeAndPause() {
        JL_BluetoothRcsp.instantiate(ContextUtil.getContext()).sendCommandToDevice(new byte[]{}, null);

    }

    public static void recoverModeAndPlay() {
        JL_BluetoothRcsp.instantiate(ContextUtil.getContext()).sendCommandToDevice(new byte[]{}, null);

    }
}
