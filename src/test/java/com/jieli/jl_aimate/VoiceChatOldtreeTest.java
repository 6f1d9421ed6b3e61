/*
 * Drives voice sessions through a simulated speaker and speech world on the oldtree handler, and
 * also checks the oldtree parts on their own: instruction codes, album and song URL queries, and
 * reminder ticks. talk makes the speaker send a phrase together with a way and function bytes. It
 * then waits until a command starting 0xA2 follows the ones already sent, and returns the last
 * spoken text. Sessions run on worker threads, so pump moves the main looper on and also sleeps
 * for real. connect must come before talk, because it sets the speaker field and waits for
 * OldtreeSpeechAiHandler.
 */
package com.jieli.jl_aimate;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Looper;
import android.widget.ListView;

import com.jieli.ai_commonlib.SpeexHandler;
import com.jieli.ai_commonlib.bean.SpeechRecord;
import com.jieli.ai_commonlib.utils.RecordUtil;
import com.jieli.ai_commonlib.utils.TranslateRecoder;
import com.jieli.ai_commonlib.utils.TranslateUtil;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.component.utils.SystemUtil;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Album;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.impl.baidu.asr.BaiduAsrActionImpl;
import com.jieli.jlAI.interfaces.IDataListener;
import com.jieli.jl_ai_oldtree.SpeechAiManager;
import com.jieli.jl_ai_oldtree.bean.AlarmEvent;
import com.jieli.jl_ai_oldtree.database.AlarmDBManager;
import com.jieli.jl_ai_oldtree.task.GetOldTreeMusicList;
import com.jieli.jl_ai_oldtree.task.RequestMusicMsgList;
import com.jieli.jl_ai_oldtree.util.AlarmTaskManager;
import com.jieli.jl_ai_oldtree.util.ImplUtil;
import com.jieli.jl_aimate.ui.MainActivity;
import com.oldtree.talk.Analysis;
import com.youjing.aimate.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import standin.SimulatedSpeaker;
import standin.SpeechWorld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice chat through the speaker with the oldtree platform (Baidu recognition and voice). */
public class VoiceChatOldtreeTest extends AppTestBase {
    /**
     * The reply expected when nothing is recognised, both for an empty phrase and for a press that
     * is released with no speech.
     */
    private static final String NOT_HEARD = "我没有听清楚，请再说一遍";
    private SimulatedSpeaker speaker;

    /** The speech handler registers on process-wide managers: let the app release it. */
    @Test
    public void talkButton_answersPlaysAlbumControlsRemindsAndTranslates() throws Exception {
        // Gives ShadowMediaPlayer a 60 s length for each of the four URLs that the song query
        // fills, so the album can be prepared and played.
        for (String id : new String[]{"2001", "2002", "2004", "2005"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/oldtree/" + id + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(60000, 10));
        }
        final AtomicLong played = new AtomicLong();
        // Adds up the bytes written to any AudioTrack; the assertions compare this total with the
        // wake-up reply and the translation audio.
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                played.addAndGet(data.length);
            }
        });
        // The byte length of one wake-up reply; each talk press plays it once, so the first press
        // must play exactly this many bytes.
        long reply = SystemUtil.getFromRaw(app, R.raw.wakeup_reply).length;
        // Empties the record list so the last record below belongs to this session.
        RecordUtil.getInstance().clearRecord();
        MainActivity main = startApp();
        connect(JL_BluetoothRcsp.FUN_ONLINE_RES);
        main.findViewById(R.id.main_tab_music).performClick();

        assertEquals("我是你的语音助手小杰", talk("你叫什么名字", 1, 0, 0, 0));
        // -94 is 0xA2 as a signed byte, the end-of-session command that finished looks for.
        assertEquals("[-94, 1]", Arrays.toString(speaker.getLastCommand()));
        assertEquals("wake-up reply on the talk button", reply, played.get());

        assertEquals("好的，为你播放专辑儿歌精选", talk("我想听儿歌", 1, 0, 0, 0));
        final JL_MediaPlayer player = app.getJL_MusicPlayer();
        // The album has five songs, but only four get URLs, so the player ends up holding four.
        waitFor(() -> player.getData().size() == 4);
        assertTrue(player.isPlaying());
        assertEquals("小星星", player.getCurrentPlayMusic().getTitle());
        List<SpeechRecord> records = RecordUtil.getInstance().getRecordList();
        assertEquals(4, records.get(records.size() - 1).getMusicList().size());
        final ListView albums = main.findViewById(R.id.album_list_view);
        waitFor(() -> albums.getCount() == 1);
        assertEquals("小星星 (4首)", albums.getItemAtPosition(0));
        talk("下一首", 1, 0, 0, 0);
        assertEquals("两只老虎", player.getCurrentPlayMusic().getTitle());

        assertTrue(talk("十秒后提醒我喝水", 1, 0, 0, 0).endsWith("提醒你喝水"));
        // The reminder is due after one tick. The speaker must then get two new commands, [-92, 1]
        // and [-92, 0] (0xA4 as a signed byte), around the spoken reminder.
        int sent = speaker.getSentCommands().size();
        tick();
        waitFor(() -> app.getJL_MusicPlayer().isPlaying() && speaker.getSentCommands().size() == sent + 2);
        assertEquals("小杰提醒你,该喝水了", last(SpeechWorld.getSpoken()));
        assertEquals("[-92, 1]", Arrays.toString(speaker.getSentCommands().get(sent)));
        assertEquals("[-92, 0]", Arrays.toString(speaker.getSentCommands().get(sent + 1)));

        assertEquals("hello", talk("你好", 1, 4, 0, 1));
        String audio = TranslateRecoder.getInstance().getTranslateResultBean().getTargetUrl();
        // Five talk presses so far (name, album, next, reminder, translation) each played the
        // wake-up reply once, plus the whole translation audio file, so the total must be 5 ×
        // reply + file length.
        long expected = 5 * reply + new File(audio).length();
        waitFor(() -> played.get() == expected);
        long saved = new File(audio).length();
        talk("你叫什么名字", 1, 0, 0, 0);
        // The later reply must not overwrite the translation's audio file.
        assertEquals("a later reply keeps off the translation's audio", saved, new File(audio).length());

        // 0xA0 starts recording and 0xA1 ends it; back is ignored in between and works again
        // after.
        speaker.sendAiCommand(0xA0, 1, 0, 0, 0);
        pump(100);
        main.onBackPressed();
        assertFalse("back blocked while recording", main.isFinishing());
        speaker.sendAiCommand(0xA1);
        pump(100);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void inputWays_fileStreamMicrophone_emptyPressesAndFailures() throws Exception {
        startApp();
        connect(0);
        // Ways 2 and 0 must give the same answer as way 1.
        assertEquals("我是你的语音助手小杰", talk("你叫什么名字", 2, 0, 0, 0));
        assertEquals("我是你的语音助手小杰", talk("你叫什么名字", 0, 0, 0, 0));
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Clearing the utterance means nothing is heard, so each way below ends with NOT_HEARD.
        SpeechWorld.setLastUtterance(null);
        for (int way = 0; way < 3; way++) {
            int n = speaker.getSentCommands().size();
            speaker.sendAiCommand(0xA0, way, 0, 0, 0);
            idle(10);
            // Only way 0 routes the microphone through Bluetooth SCO, and SCO must be off again
            // once the session ends.
            assertEquals("microphone through SCO", way == 0, audio.isBluetoothScoOn());
            speaker.sendAiCommand(0xA1);
            waitFor(() -> finished(n));
            assertEquals("way " + way, NOT_HEARD, last(SpeechWorld.getSpoken()));
            assertFalse(audio.isBluetoothScoOn());
        }
        assertEquals(NOT_HEARD, talk("", 1, 0, 0, 0));
        assertEquals("我没有理解你的话", talk("。。。", 2, 0, 0, 0));
        assertEquals("获取专辑信息失败", talk("播放新歌速递", 0, 0, 0, 0));
        assertEquals("翻译失败", talk("今天天气真好", 1, 4, 0, 1));

        // With translation on and French as the output, even an ordinary reply comes back
        // translated and is stored as the target text.
        TranslateUtil.saveEnableTranslan(true);
        TranslateUtil.saveOutputLan("fra");
        assertEquals("au revoir", talk("再见", 1, 0, 0, 0));
        assertEquals("au revoir", TranslateRecoder.getInstance().getTranslateResultBean().getTargetText());

        // a streamed start that a release overtakes never reaches the released engine
        BaiduAsrActionImpl asr = new BaiduAsrActionImpl();
        asr.init();
        // Threads named baidu-asr are counted before the start, so any thread left over from a
        // start that was released first would show as a higher count.
        int sessions = threads("baidu-asr");
        asr.startAsr("stream");
        asr.release();
        pump(1200);
        assertTrue(threads("baidu-asr") <= sessions);

        // a file save stopped at once, or released while it runs, ends its thread
        SpeexHandler speex = new SpeexHandler(app);
        speex.startFileThread();
        speex.stopSaveFile();
        speex.startFileThread();
        speex.release();
        pump(100);
        // No SaveFile thread may still be alive after either way of ending it.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertFalse(t.getClass().getName().endsWith("SpeexHandler$SaveFile"));
        }
    }

    /**
     * Counts the live threads whose name matches exactly.
     */
    private static int threads(String name) {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (name.equals(t.getName())) n++;
        }
        return n;
    }

    @Test
    public void instructionCodes_followFieldAndIntention() {
        // Each pair holds a phrase and the instruction code it must turn into; 音量调到50 must also
        // carry "50" as its object, and a null analysis must give null.
        Analysis analysis = new Analysis("test");
        String[][] cases = {{"你好", "56"}, {"播放小星星", "31"}, {"继续播放", "5"}, {"暂停", "6"}, {"停止", "0"},
                {"上一首", "4"}, {"下一首", "1"}, {"单曲循环", "19"}, {"随机播放", "20"}, {"声音大一点", "54"},
                {"声音小一点", "55"}, {"十秒后提醒我喝水", "56"}, {"音量调到50", "66"}};
        for (String[] c : cases) {
            Instruction instruction = ImplUtil.covertInstruction(analysis.analysis(c[0], 5000, 3));
            assertEquals(c[0], Integer.parseInt(c[1]), instruction.getCode());
        }
        assertEquals("50", ImplUtil.covertInstruction(analysis.analysis("音量调到50", 5000, 3)).getObject());
        assertNull(ImplUtil.covertInstruction(null));
    }

    @Test
    public void albumUrls_filledBySongQuery_failuresGiveCodes() {
        Analysis analysis = new Analysis("test");
        SpeechAiManager.mAnalysis = analysis;
        Result<JL_Album> album = new Result<>();
        // run is called on the test thread, so Result has its value or code as soon as run
        // returns.
        new GetOldTreeMusicList(analysis, analysis.analysis("我想听儿歌", 5000, 3), album).run();
        List<JL_Music> songs = album.value.getMusicList();
        assertEquals("儿歌精选", album.value.getName());
        assertEquals(5, songs.size());
        assertEquals("http://127.0.0.1/oldtree/2001.mp3", songs.get(0).getUrl());
        // Only the first song comes with a URL; RequestMusicMsgList fills the rest by a song
        // query, and one song (index 2) gets none.
        assertNull(songs.get(1).getUrl());

        Result<List<JL_Music>> filled = new Result<>();
        new RequestMusicMsgList(songs, filled).run();
        List<String> urls = new ArrayList<>();
        for (JL_Music m : filled.value) urls.add(m.getTitle() + " " + m.getUrl());
        assertEquals("[小星星 http://127.0.0.1/oldtree/2001.mp3, 两只老虎 http://127.0.0.1/oldtree/2002.mp3, "
                + "找朋友 http://127.0.0.1/oldtree/2004.mp3, 拔萝卜 http://127.0.0.1/oldtree/2005.mp3]", urls.toString());

        Result<JL_Album> longId = new Result<>();
        new GetOldTreeMusicList(analysis, analysis.analysis("播放相声精选", 5000, 3), longId).run();
        assertEquals("报菜名", longId.value.getMusicList().get(0).getTitle());

        Result<JL_Album> empty = new Result<>();
        new GetOldTreeMusicList(analysis, analysis.analysis("播放新歌速递", 5000, 3), empty).run();
        // An album with no songs reports 60981. A song no query can fill reports 60982, and so
        // does a request stopped before it runs.
        assertEquals(60981, empty.code);
        Result<List<JL_Music>> none = new Result<>();
        new RequestMusicMsgList(songs.subList(2, 3), none).run();
        assertEquals("a song no query can fill", 60982, none.code);
        Result<List<JL_Music>> stopped = new Result<>();
        RequestMusicMsgList request = new RequestMusicMsgList(songs, stopped);
        request.stopRun();
        request.run();
        assertEquals(60982, stopped.code);
    }

    @Test
    public void reminderTick_sendsOnlyEventsInItsWindow_once() {
        // Two events, 45 s and 55 s ahead; after two ticks only 喝水 is broadcast, once, and
        // removed, while 开会 stays in the database.
        long now = System.currentTimeMillis();
        AlarmDBManager.getInstance(app).closeDB();
        AlarmDBManager db = AlarmDBManager.getInstance(app);
        db.insertAlarm(new AlarmEvent(now + 45000, "喝水"));
        db.insertAlarm(new AlarmEvent(now + 55000, "开会"));
        AlarmTaskManager tasks = new AlarmTaskManager(app);
        tasks.startAlarmTask(30000, 7);
        tick();
        tick();
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("ai_speech_cmd_alarm_task_notify".equals(intent.getAction())) {
                sent.add(intent.getBundleExtra("alarm_data").getString("alarm_event_text"));
            }
        }
        assertEquals("[喝水]", sent.toString());
        assertEquals("开会", db.queryAlarmList(0, 0).get(0).getEvent());
        assertEquals(1, db.queryAlarmList(0, 0).size());
        tasks.release();
    }

    /**
     * Keeps the last success value or error code; code stays 0 and value null until a callback
     * comes.
     */
    private static class Result<T> implements IDataListener<T> {
        T value;
        int code;

        @Override
        public void onSuccess(T t) {
            value = t;
        }

        @Override
        public void onError(int code, String message) {
            this.code = code;
        }
    }

    private void connect(int functions) throws Exception {
        // A fresh speaker with this license and the given functions; waitFor then holds until the
        // app has chosen the oldtree handler.
        speaker = SimulatedSpeaker.add("AI音箱", "AA:BB:CC:DD:EE:04", "LIC-OLDTREE").config(0, 0, 0)
                .enableConfig(functions);
        JL_BluetoothRcsp.instantiate(app).connect(speaker.getDevice());
        waitFor(() -> app.getSpeechAiHandler() instanceof OldtreeSpeechAiHandler);
    }

    /** Presses talk and says the phrase; returns what the app said last once the session ended. */
    private String talk(String phrase, int way, int fun, int ext1, int ext2) throws Exception {
        int n = speaker.getSentCommands().size();
        assertTrue(speaker.speak(phrase, way, fun, ext1, ext2));
        waitFor(() -> finished(n));
        pump(300);
        return last(SpeechWorld.getSpoken());
    }

    /**
     * Looks at the commands sent from index from onward for a first byte of 0xA2, masking with
     * 0xff because Java bytes are signed.
     */
    private boolean finished(int from) {
        List<byte[]> sent = speaker.getSentCommands();
        for (int i = from; i < sent.size(); i++) {
            if ((sent.get(i)[0] & 0xff) == 0xA2) return true;
        }
        return false;
    }

    /** The AlarmManager's repeating tick of the reminder task. */
    private void tick() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).getScheduledAlarms().get(0));
        idle(10);
    }

    /**
     * Throws on an empty list, so it must only be used after something has been spoken.
     */
    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Pumps up to 1000 times, about 10 s, and fails with "timed out" if the condition still does
     * not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            pump(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets the main looper and the worker threads run for about that long. */
    private static void pump(long millis) throws Exception {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
