// Stand-in for the Baidu speech SDK's event manager (com.baidu.speech.EventManager).
package com.baidu.speech;

public interface EventManager {

    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    /**
     * @param name   command, e.g. "asr.start" (params: json), "asr.stop", "asr.cancel"
     */
    void send(String name, String params, byte[] data, int offset, int length);
}
