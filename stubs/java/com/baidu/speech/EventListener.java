// Stand-in for the Baidu speech SDK's event listener (com.baidu.speech.EventListener).
package com.baidu.speech;

public interface EventListener {

    /**
     * @param name   event name, e.g. "asr.ready", "asr.partial", "asr.finish"
     * @param params event parameters as json
     */
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
