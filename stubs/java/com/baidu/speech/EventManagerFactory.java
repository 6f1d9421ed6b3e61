// Stand-in for the Baidu speech SDK's factory (com.baidu.speech.EventManagerFactory).
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {

    /**
     * @param name only "asr" (recognition) is provided; other names give null
     */
    public static EventManager create(Context context, String name) {
        if ("asr".equals(name)) {
            return new AsrEventManager();
        }
        return null;
    }
}
