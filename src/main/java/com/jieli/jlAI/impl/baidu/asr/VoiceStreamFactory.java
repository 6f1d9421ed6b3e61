/*
 * Hands out one shared BaiduVoiceStream, and builds a string that names the static getter which
 * returns it.
 */
package com.jieli.jlAI.impl.baidu.asr;

/**
 * 提供给百度识别的语音流：infile参数取 "#包名.类名.方法名()"，sdk调用该静态方法得到输入流
 */
public class VoiceStreamFactory {
    private static final BaiduVoiceStream voiceStream = new BaiduVoiceStream();

    public static BaiduVoiceStream getVoiceStream() {
        return voiceStream;
    }

    public static String createVoiveStreamMethod() {
        // The result is "#", then the fully qualified class name, then ".getVoiceStream()". That
        // is the form IflyAsrActionImpl splits back into a class and a method.
        return "#" + VoiceStreamFactory.class.getName() + ".getVoiceStream()";
    }
}
