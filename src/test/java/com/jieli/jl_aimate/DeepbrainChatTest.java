/*
 * Drives voice conversations from end to end. Each test starts the app, connects a
 * SimulatedSpeaker through JL_BluetoothRcsp and has it speak phrases. It then reads the app's
 * spoken replies from SpeechWorld, while DeepbrainServer answers the app's HTTP calls through
 * proxy system properties. say() and await() tie the steps together: they count the session-end
 * commands sent to the speaker and keep the main looper running while background threads work. The
 * tests check the player, volume callbacks, started activities, alarms, contact lookups, server
 * pushes and error replies.
 */
package com.jieli.jl_aimate;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.jieli.ai_commonlib.playcontrol.PlayControlCallback;
import com.jieli.ai_commonlib.playcontrol.PlayControlImpl;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerService;
import com.jieli.audio.media_player.JL_PlayMode;
import com.jieli.audio.media_player.Music;
import com.jieli.component.phone.ContactsManager;
import com.jieli.component.utils.SystemUtil;
import com.youjing.aimate.R;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import standin.DeepbrainServer;
import standin.SimulatedSpeaker;
import standin.SpeechWorld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice chat through the speaker with the deepbrain platform (NLP 1, Baidu ASR/TTS). */
public class DeepbrainChatTest extends AppTestBase {
    /**
     * Media URL prefix. startServer registers each listed track under it, and the push test strips
     * it from track URLs so only ids and file names are compared.
     */
    private static final String RES = "http://api.deepbrain.ai:8383/deep-brain-api/res/";
    private DeepbrainServer server;
    private SimulatedSpeaker speaker;

    @Before
    public void startServer() throws Exception {
        server = new DeepbrainServer(1000);
        server.start();
        // Sends the app's plain HTTP to the local server through the JVM proxy properties.
        // AppTestBase.endApp clears these properties after each test.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        for (String id : new String[]{"1001", "2001", "2002", "2003", "3001", "3002"}) {
            // Gives ShadowMediaPlayer a 180 000 ms duration and no preparation delay for each
            // track, so the shared player can prepare these sources.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RES + id + ".mp3"), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void speakerVoiceChat_answersAndPlays() throws Exception {
        // Counts the bytes written to any AudioTrack, which measures how much of the wake-up reply
        // clip was played.
        AtomicLong played = new AtomicLong();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        // Byte length of the raw wake-up reply clip, the unit that the played count is compared
        // against.
        long reply = SystemUtil.getFromRaw(app, R.raw.wakeup_reply).length;
        connect();
        assertEquals("你好，有什么可以帮你的吗", say("你好"));
        assertEquals("3加5等于8", say("3加5等于几"));
        // Two talks should play the clip twice in full. await stops waiting once the counts are
        // equal or its time runs out, and the assert after it supplies the failure message.
        await(() -> played.get() == 2 * reply);
        assertEquals("a wake-up reply on each talk", 2 * reply, played.get());
        assertEquals("为你播放周杰伦的歌曲", say("我想听周杰伦的歌"));
        // After the music request, the shared player is playing the first answered track. A later
        // reply the app can't understand leaves it playing.
        JL_MediaPlayer player = app.getJL_MusicPlayer();
        assertTrue(player.isPlaying());
        assertEquals("晴天", player.getCurrentMusicName());
        assertEquals("小智不理解你的话", say("今天天气怎么样"));
        assertTrue(player.isPlaying());
    }

    @Test
    public void commandCodes_actOnPlayerVolumeAppsAndReminders() throws Exception {
        installApp("com.tencent.mm", "微信");
        connect();
        JL_MediaPlayer player = app.getJL_MusicPlayer();
        assertEquals("为你播放故事", say("给我讲个故事"));
        assertEquals("小红帽", player.getCurrentMusicName());
        // The next-track command speaks nothing, so say returns an empty string, and the new title
        // shows that the command worked.
        assertEquals("", say("下一首"));
        assertEquals("龟兔赛跑", player.getCurrentMusicName());
        say("暂停");
        assertFalse(player.isPlaying());
        say("继续播放");
        assertTrue(player.isPlaying());
        assertEquals("好的，单曲循环", say("单曲循环"));
        assertEquals(JL_PlayMode.ONE_LOOP, player.getCurrentPlayMode());
        // volume[0] is the current level and volume[1] the maximum, both written by the callback.
        final int[] volume = new int[2];
        PlayControlCallback volumeBar = new PlayControlCallback() {
            @Override
            public void onValumeChange(int current, int max) {
                volume[0] = current;
                volume[1] = max;
            }
        };
        PlayControlImpl.getInstance().registerPlayControlListener(volumeBar);
        assertEquals("好的，音量调到20", say("音量调到百分之二十"));
        // Twenty percent of a maximum of 15 is 3.
        assertEquals("3/15", volume[0] + "/" + volume[1]);
        say("声音大一点");
        // The "louder" command takes the level from 3 to 9 out of 15.
        assertEquals("9/15", volume[0] + "/" + volume[1]);
        PlayControlImpl.getInstance().unregisterPlayControlListener(volumeBar);

        assertEquals("正在打开微信", say("打开微信"));
        // installApp gave this package a label and a launcher activity. The package of the started
        // activity shows which app was opened.
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        assertTrue(say("2分钟后提醒我开会").endsWith("提醒你开会"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is due about 120 s from now, with 5 s of tolerance for the time the talk
        // itself took.
        assertEquals(120, (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000.0, 5);
        // Firing the alarm by hand makes the app speak the reminder without waiting two minutes.
        alarms.fireAlarm(alarm);
        await(() -> SpeechWorld.getSpoken().contains("小智提醒你,该开会了"));
        assertTrue(SpeechWorld.getSpoken().contains("小智提醒你,该开会了"));
    }

    @Test
    public void phoneCall_findsContactByNameOrPinyinLetters() throws Exception {
        // cursors is static, so it is cleared first to check only this test's queries.
        Table.cursors.clear();
        // A single Table class serves both authorities. Each setup creates its own instance, and
        // so its own in-memory database.
        Robolectric.setupContentProvider(Table.class, "com.android.contacts");
        Robolectric.setupContentProvider(Table.class, "call_log");
        addContact("张三", "13800000001");
        addContact("李四", "13800000002");
        // This name contains a space, which the later call-log check relies on.
        addContact("赵 六", "13800000004");
        // Before connecting, ContactsManager has loaded nothing, so a search comes back empty.
        assertTrue("nothing loaded yet", ContactsManager.getInstance(app).searchByName("张三").isEmpty());
        connect();
        await(() -> ContactsManager.getInstance(app).getContacts() != null); // loaded on its own thread
        assertEquals("正在呼叫张三", say("给张三打电话"));
        assertEquals("tel:13800000001", shadowOf(app).getNextStartedActivity().getDataString());
        // The initial letters match in lower case as well as upper case.
        assertEquals("正在呼叫张三", say("呼叫zs"));
        assertEquals("tel:13800000001", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("正在呼叫李四", say("打电话给LS"));
        assertEquals("tel:13800000002", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("通讯录中没有找到王五", say("给王五打电话"));
        // the call log keeps the name as written, with its space
        assertTrue(ContactsManager.getInstance(app).searchByName("赵六").toString().contains("number='13800000004', date="));
        // Table keeps every cursor it hands out, which lets this loop check that the app closed
        // each one.
        for (Cursor cursor : Table.cursors) {
            assertTrue("every query closed, also those with no rows", cursor.isClosed());
        }
    }

    @Test
    public void serverPush_parsedAndPlayed() throws Exception {
        // the player service never binds: a push plays on the shared player all the same
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, JL_MediaPlayerService.class));
        connect();
        // With the service unbound, the app has no player yet, and the push is expected to create
        // one.
        assertNull(app.getJL_MusicPlayer());
        await(() -> !server.getPolledDevices().isEmpty());
        // The app polls the server with the connected speaker's licence.
        assertEquals("[LICENCE-J5]", server.getPolledDevices().toString());
        assertTrue(server.pushMusic("儿歌"));
        await(() -> app.getJL_MusicPlayer() != null && "小星星".equals(app.getJL_MusicPlayer().getCurrentMusicName()));
        JL_MediaPlayer player = app.getJL_MusicPlayer();
        List<String> titles = new ArrayList<>();
        // Lists each track as its title, id and URL without the prefix, which checks the parsed
        // order and fields.
        for (Music music : player.getData()) {
            titles.add(music.getTitle() + " " + music.getId() + " " + music.getUrl().replace(RES, ""));
        }
        assertEquals("[小星星 2001 2001.mp3, 两只老虎 2002 2002.mp3, 数鸭子 2003 2003.mp3]", titles.toString());
        assertEquals("小星星 true", player.getCurrentMusicName() + " " + player.isPlaying());
    }

    @Test
    public void badStatusSlowNetworkAndNavigation() throws Exception {
        connect(JL_BluetoothRcsp.FUN_MAP); // the speaker's map bit switches navigation on
        assertEquals("没有使用权限", say("我要听付费的歌"));
        // answerNext shapes the server's next answer. A failure status here gets the generic
        // failure reply.
        server.answerNext("SERVER_ERROR", 0);
        assertEquals("语义理解失败或获取歌曲信息失败", say("你好"));
        // the user waits a while; the failed asks must not count as a slow network
        Thread.sleep(5200);
        assertEquals("好的！导航到天安门", say("导航到天安门"));
        assertEquals("geo:0,0?q=" + Uri.encode("天安门"), shadowOf(app).getNextStartedActivity().getDataString());
        // Setting the speaker's enabled functions to 0 drops the map bit. After the update, a
        // navigation phrase is not understood and no activity is started.
        speaker.enableConfig(0);
        idle(100);
        assertEquals("小智不理解你的话", say("导航到西湖"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // With 5200 as the second argument, the same value the test slept earlier, the request
        // gets the slow-network reply and the player stays stopped.
        server.answerNext(null, 5200);
        assertEquals("网络连接不顺畅，切换网络获取更佳体验！", say("播放周杰伦的歌"));
        assertFalse(app.getJL_MusicPlayer().isPlaying());
    }

    private void connect() {
        connect(0);
    }

    /**
     * Starts the app, adds one speaker with the given function bits and connects it, then gives
     * the link a second of looper time.
     */
    private void connect(int functions) {
        startApp();
        speaker = SimulatedSpeaker.add("音箱", "AA:BB:CC:DD:EE:05", "LICENCE-J5").config(1, 0, 0).enableConfig(functions);
        JL_BluetoothRcsp.instantiate(app).connect(speaker.getDevice());
        idle(1000);
    }

    /** Speaks a phrase, waits for the session's end (0xA2 to the speaker) and returns what the app said. */
    private String say(String phrase) throws InterruptedException {
        // Both counts are taken before speaking, so only this phrase's texts and its session end
        // are picked up.
        int spoken = SpeechWorld.getSpoken().size();
        int ends = ends();
        assertTrue(speaker.speak(phrase));
        // Waits for one more session-end command than before.
        await(() -> ends() > ends);
        List<String> texts = SpeechWorld.getSpoken();
        // Returns the texts spoken since the phrase, joined with "|". If there are none, the
        // result is "".
        return String.join("|", texts.subList(spoken, texts.size()));
    }

    private int ends() {
        int n = 0;
        for (byte[] command : speaker.getSentCommands()) {
            // The mask reads the byte as unsigned, because (byte) 0xA2 is negative and would never
            // equal 0xA2.
            if ((command[0] & 0xff) == 0xA2) n++;
        }
        return n;
    }

    /**
     * Polls up to 1500 times, each time running the main looper for 10 ms and sleeping 10 ms of
     * real time for the worker threads, about 15 s at most. It then runs the looper 100 ms more so
     * follow-up posts land. It doesn't fail on a timeout; the caller's assert does.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            idle(10);
            Thread.sleep(10);
        }
        idle(100);
    }

    /**
     * Installs a package with a label and a <pkg>.Main launcher activity, so the app can find it
     * among launchable apps and start it.
     */
    private void installApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Writes the contact to both providers: as a phone row and as an incoming call-log entry dated
     * now.
     */
    private void addContact(String name, String number) {
        ContentValues phone = new ContentValues();
        phone.put(Phone.DISPLAY_NAME, name);
        phone.put(Phone.NUMBER, number);
        app.getContentResolver().insert(Phone.CONTENT_URI, phone);
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.CACHED_NAME, name);
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        call.put(CallLog.Calls.DATE, System.currentTimeMillis());
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    /** The contacts and call-log providers of a phone, as one table each. */
    public static class Table extends ContentProvider {
        /**
         * Every cursor handed out, kept static so the test can inspect the cursors after the app
         * has used them.
         */
        static final List<Cursor> cursors = new ArrayList<>();
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path creates an in-memory database that lives only as long as this instance.
            db = SQLiteDatabase.create(null);
            // Holds the columns of both the contact and call-log queries untyped in one table, so
            // either provider's projections and selections resolve.
            db.execSQL("CREATE TABLE t(display_name, sort_key, data1, photo_uri, name, number, type, date, duration, new, via_number)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI is ignored: every query and insert of this instance uses its one table.
            Cursor cursor = db.query("t", projection, selection, args, null, null, order);
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("t", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Deletes and updates change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
