/*
 * Checks that a connected SimulatedSpeaker's talk comes back as spoken answers, that the iFly and
 * Baidu synthesizer voices follow either the speaker's config or the app's own settings, and that
 * a failed recognition is answered with a fixed phrase. Each test starts the app, connects a
 * speaker through connect, makes it speak, then calls awaitSpoken. awaitSpoken counts every text
 * spoken so far in the test, so the expected count grows by one with each exchange. The
 * recognizer-error test routes plain HTTP through a local DeepbrainServer by proxy properties, and
 * tearDown stops that server.
 */
package com.jieli.jl_aimate;

import android.support.design.widget.NavigationView;
import android.widget.RadioGroup;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechSynthesizer;
import com.jieli.ai_commonlib.ui.activitys.ParamSettingActivity;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.jl_aimate.ui.MainActivity;
import com.youjing.aimate.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.DeepbrainServer;
import standin.SimulatedSpeaker;
import standin.SpeechWorld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Voice chat with iFly recognition and voices. */
public class IflyVoiceChatTest extends AppTestBase {
    /**
     * The exact phrase the app must speak when recognition yields no text.
     */
    private static final String NOT_HEARD = "我没有听清楚，请再说一遍";
    /**
     * Only the recognizer-error test creates this, so it stays null in the other tests.
     */
    private DeepbrainServer server;

    @After
    public void tearDown() {
        // The null check lets tearDown run after tests that never started a server.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void talkButton_answerIsSpokenInTheSpeakersIflyVoice() {
        // The speaker is configured with nlp 0, asrAndTts 1 and ttsType 1.
        startApp();
        SimulatedSpeaker speaker = connect(0, 1, 1);
        assertTrue(speaker.speak("你好"));
        assertEquals("你好呀，有什么可以帮你的吗？", awaitSpoken(1));
        // ttsType 1 gives vixf, the same entry (index 1 + 1 = 2) that the table in
        // voiceChoice_reachesTheSynthesizer expects.
        assertEquals("vixf", iflyVoice());
        // The loop starts at 2 because the first answer is already spoken text number 1, so six
        // streamed talks raise the total to 7.
        for (int i = 2; i <= 7; i++) { // streamed voice: every phrase is heard
            assertTrue(speaker.speak("你好", 2, 0, 0, 0));
            assertEquals("你好呀，有什么可以帮你的吗？", awaitSpoken(i));
        }
    }

    @Test
    public void voiceChoice_reachesTheSynthesizer() {
        MainActivity main = startApp();
        SimulatedSpeaker speaker = connect(0, 1, 0);
        // The table is indexed by type + 1 because type starts at -1, so type -1 reads index 0.
        // For example, type 2 reads ifly[3], which is nannan, while -1, 0 and 4 all expect vixy.
        String[] ifly = {"vixy", "vixy", "vixf", "nannan", "xiaoxin", "vixy"};
        for (int type = -1; type <= 4; type++) {
            speaker.config(0, 1, type);
            // The manager is rebuilt after each config change so that it reads the new type, and
            // the licence matches the one given in connect.
            app.initSpeechAiManager("LIC-6");
            assertEquals("iFly " + type, ifly[type + 1], iflyVoice());
        }
        // Types 2 and 3 both expect Baidu speaker "4".
        String[] baidu = {"0", "1", "4", "4"};
        for (int type = 0; type <= 3; type++) {
            speaker.config(0, 0, type);
            app.initSpeechAiManager("LIC-6");
            assertEquals("Baidu " + type, baidu[type],
                    com.baidu.tts.client.SpeechSynthesizer.getInstance().getParam(com.baidu.tts.client.SpeechSynthesizer.PARAM_SPEAKER));
        }
        // the user takes the app's parameters: iFly with the third voice, over the speaker's Baidu
        ((NavigationView) main.findViewById(R.id.main_navigation)).getMenu()
                .performIdentifierAction(R.id.menu_param_setting, 0);
        // The app's own settings now take over from the speaker's Baidu config.
        ParamSettingActivity settings = (ParamSettingActivity) next(main, ParamSettingActivity.class);
        settings.findViewById(R.id.app_enable).performClick();
        settings.findViewById(R.id.rb_platform_ifly).performClick();
        ((RadioGroup) settings.findViewById(R.id.rg_tts_type)).getChildAt(2).performClick();
        // After the rebuild, the third radio choice gives nannan, the same voice as speaker type
        // 2.
        app.initSpeechAiManager("LIC-6");
        assertEquals("nannan", iflyVoice());
    }

    @Test
    public void recognizerError_speaksNotHeard_thenNextTalkIsAnswered() throws Exception {
        server = new DeepbrainServer();
        server.start();
        // These proxy properties send the app's HTTP requests to the local server on its chosen
        // port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        startApp();
        // nlp is 1 here, and ttsType 2 is the voice checked at the end of the test.
        SimulatedSpeaker speaker = connect(1, 1, 2);
        // Empty text makes recognition produce nothing, so the app speaks the not-heard phrase.
        assertTrue(speaker.speak(""));
        assertEquals(NOT_HEARD, awaitSpoken(1));
        assertTrue(speaker.speak("", 2, 0, 0, 0)); // streamed voice
        assertEquals(NOT_HEARD, awaitSpoken(2));
        // Neither failed talk sent any text to the server.
        assertTrue(server.getAskedTexts().isEmpty());
        assertTrue(speaker.speak("你好"));
        // This reply differs from the one in the first test, which talks with nlp 0.
        assertEquals("你好，有什么可以帮你的吗", awaitSpoken(3));
        assertEquals("nannan", iflyVoice());
    }

    /**
     * The speaker uses address suffix 06 and licence LIC-6, the licence that initSpeechAiManager
     * is called with elsewhere in this class.
     */
    private SimulatedSpeaker connect(int nlp, int asrAndTts, int ttsType) {
        SimulatedSpeaker speaker = SimulatedSpeaker.add("音箱", "AA:BB:CC:DD:EE:06", "LIC-6")
                .config(nlp, asrAndTts, ttsType);
        JL_BluetoothRcsp.instantiate(app).connect(speaker.getDevice());
        idle(1000);
        return speaker;
    }

    private static String iflyVoice() {
        // A synthesizer is created on each call with a null init listener, and its VOICE_NAME
        // parameter is read.
        return SpeechSynthesizer.createSynthesizer(RuntimeEnvironment.getApplication(), null).getParameter(SpeechConstant.VOICE_NAME);
    }

    /** Lets the speech threads and the main looper run until the count-th text is spoken. */
    private static String awaitSpoken(int count) {
        // The loop runs at most 500 rounds, and each round idles the looper and also sleeps 20 ms
        // of real time so that background speech threads can progress.
        List<String> spoken = SpeechWorld.getSpoken();
        for (int i = 0; i < 500 && spoken.size() < count; i++) {
            idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption is turned into a test failure.
                throw new AssertionError(e);
            }
            spoken = SpeechWorld.getSpoken();
        }
        // The count must match exactly, so an extra spoken text also fails, and the failure
        // message shows the whole list.
        assertEquals(spoken.toString(), count, spoken.size());
        // count is 1-based, so count 1 returns the first spoken text.
        return spoken.get(count - 1);
    }
}
