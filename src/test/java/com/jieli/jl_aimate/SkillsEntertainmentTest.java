/*
 * Covers the skills page and its tips, the about and parameter screens, the music tab's pages that
 * follow a speaker's function bits, the skill-store and resource web pages, and the album list
 * built from voice requests. Speakers come from speaker(n, nlp, bits), which gives address suffix
 * n and licence LIC-n, and are connected through connect. Asynchronous results are polled with
 * until. startDeepbrain routes HTTP through a local DeepbrainServer by proxy properties, and
 * stopServer stops it after each test. The adapter views and the tab row are reduced to strings by
 * titles and tabs and compared as whole strings.
 */
package com.jieli.jl_aimate;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.*;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.jieli.ai.deepbrain.SpeechAiManager;
import com.jieli.ai_commonlib.ui.activitys.ParamSettingActivity;
import com.jieli.ai_commonlib.utils.*;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.component.utils.FileUtil;
import com.jieli.jl_aimate.bean.ItemBean;
import com.jieli.jl_aimate.ui.*;
import com.youjing.aimate.R;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.*;

import static com.jieli.bluetooth.rcsp.JL_BluetoothRcsp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Skills page, about and settings, entertainment tabs, deepbrain pages, albums heard. */
public class SkillsEntertainmentTest extends AppTestBase {
    /**
     * Set only by startDeepbrain, so it stays null in tests that never call it.
     */
    private DeepbrainServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void skillsGrid_tips_recordingsPlaySavedPcm() throws Exception {
        // A settings activity is built and both speex playback options are clicked before the app
        // starts, and the tips list then begins with the two recording entries.
        click(Robolectric.buildActivity(ParamSettingActivity.class).setup().get(), R.id.play_file_speex, R.id.play_streamm_speex);
        MainActivity main = startApp();
        AdapterView<?> grid = main.findViewById(R.id.skill_grid_view);
        ListView tips = main.findViewById(R.id.skill_tip_view);
        assertTrue(titles(tips).startsWith("播放文件模式下的录音文件 播放流模式下的录音文件 闹钟 天气 "));
        assertEquals("五分钟后提醒我起床", ((ItemBean) tips.getItemAtPosition(2)).getContent());
        // Licence LIC-12 with the alarm and map bits enabled gives two grid entries.
        SimulatedSpeaker speaker = connect(speaker(12, 0, FUN_ALARM | FUN_MAP));
        assertEquals("闹钟管理 导航", titles(grid));
        // The grid dropping its alarm entry shows that this call replaces the enabled bits rather
        // than adding to them.
        speaker.enableConfig(FUN_MAP);
        idle(100);
        assertEquals("导航", titles(grid));
        tips.performItemClick(null, 0, 0); // nothing saved yet
        assertPlays(tips, speaker, 1, "jl_ai_data.pcm");
        assertPlays(tips, speaker, 2, "stream_data.pcm");
    }

    /** Talks the given way, then taps that recording. */
    private void assertPlays(ListView tips, SimulatedSpeaker speaker, int way, String saved) throws Exception {
        // The recording is expected under the app's audio directory, under the given file name.
        File pcm = new File(FileUtil.splicingFilePath(app.getPackageName(), "audio", null, null), saved);
        SpeechWorld.reset();
        // way 1 or 2 picks the talk mode, and tip way - 1 is that mode's recording.
        assertTrue(speaker.speak("你好", way, 0, 0, 0));
        assertTrue(until(() -> SpeechWorld.getSpoken().contains("你好呀，有什么可以帮你的吗？"), 8000));
        AtomicInteger played = new AtomicInteger();
        // The listener sums the bytes written to any AudioTrack.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        tips.performItemClick(null, way - 1, 0);
        // The result of until is ignored because the asserts below require the byte total to equal
        // the file's length exactly.
        until(() -> played.get() >= pcm.length(), 3000);
        assertTrue(pcm.length() > 0);
        assertEquals(pcm.length(), played.get());
    }

    @Test
    public void skillSubLists_unknownTitleNone() {
        MainActivity main = startApp();
        String[] titles = {"生活", "教育", "工具", "娱乐", "天文"};
        String[] lists = {"天气 出行 闹钟 备忘录 时间", "百科 翻译 计算", "播放控制 闹钟 计算", "音乐 笑话 电台 听声音", null};
        // Each title opens SkillSubFragment with a bundle. The unknown last title gets no adapter,
        // which is why the expected value is null.
        for (int i = 0; i < titles.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("skills_title", titles[i]);
            GenericActivity.toFragmentByTag(main, "SkillSubFragment", bundle);
            ListView list = next(main, GenericActivity.class).findViewById(R.id.skill_sub_view);
            assertEquals(lists[i], list.getAdapter() == null ? null : titles(list));
        }
    }

    @Test
    public void about_settingsPersist_managerFollows() throws Exception {
        startDeepbrain();
        MainActivity main = startApp();
        TextView version = open(main, R.id.menu_about, GenericActivity.class).findViewById(R.id.about_version_tv);
        // The label is "V" followed by the installed versionName.
        assertEquals("V" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, version.getText().toString());

        Activity settings = open(main, R.id.menu_param_setting, ParamSettingActivity.class);
        // The clicks run in order, so each radio choice is made after the app setting is enabled.
        click(settings, R.id.app_enable, R.id.rb_platform_ifly, R.id.rb_platform_deepbrain);
        ((RadioGroup) settings.findViewById(R.id.rg_tts_type)).getChildAt(2).performClick();
        // A settings screen built after this must read the saved choices rather than in-memory
        // state.
        clear(ParamSettings.class, "mInstance"); // as after a restart
        settings = Robolectric.buildActivity(ParamSettingActivity.class).setup().get();
        assertTrue(((CompoundButton) settings.findViewById(R.id.app_enable)).isChecked());
        // The three checked labels are concatenated and compared as one string.
        assertEquals("讯飞深脑童声", checked(settings, R.id.rg_asr_tts) + checked(settings, R.id.rg_platform)
                + checked(settings, R.id.rg_tts_type));

        SimulatedSpeaker speaker = connect(speaker(13, 0, 0)); // asks for oldtree itself
        assertTrue(speaker.speak("你好"));
        // The reply expected here is the server's reply, the same one the nlp-1 talk gets in
        // IflyVoiceChatTest.
        assertTrue(until(() -> SpeechWorld.getSpoken().contains("你好，有什么可以帮你的吗"), 8000));
    }

    private static Activity open(MainActivity main, int item, Class<? extends Activity> screen) {
        ((NavigationView) main.findViewById(R.id.main_navigation)).getMenu().performIdentifierAction(item, 0);
        return next(main, screen);
    }

    /**
     * Views are clicked in the order given, so later radio choices follow earlier ones.
     */
    private static void click(Activity activity, int... ids) {
        for (int id : ids) activity.findViewById(id).performClick();
    }

    private static String checked(Activity activity, int group) {
        RadioGroup radios = activity.findViewById(group);
        // Returns the text of the checked button in the group.
        return ((RadioButton) radios.findViewById(radios.getCheckedRadioButtonId())).getText().toString();
    }

    @Test
    public void tabsFollowBits_markerMoves_rebuilt() {
        MainActivity main = openMusic();
        // All six bits are set but there is no licence yet, so only two tabs appear.
        SimulatedSpeaker unlicensed = connect(SimulatedSpeaker.add("音箱", "AA:BB:CC:DD:EE:41", null).enableConfig(0x3f));
        assertEquals("设备* 我的 @0 IndependentDeviceResMerge LocalMusic", tabs(main)); // no licence yet
        unlicensed.disconnect();
        idle(100);
        SimulatedSpeaker speaker = connect(speaker(14, 0, 0x3f));
        // With a licence, the music-library tab and its Discovery page are added at the front.
        assertEquals("曲库* 设备 我的 @0 Discovery IndependentDeviceResMerge LocalMusic", tabs(main));
        header(main, 2).performClick();
        assertTrue(tabs(main).startsWith("曲库 设备 我的* @2"));
        // Changing the page directly also moves the marker, so the header and the pager stay in
        // step.
        pager(main).setCurrentItem(1); // a swipe
        idle(1000);
        assertTrue(tabs(main).startsWith("曲库 设备* 我的 @1"));

        // With only the device-resource and local-music bits, the library tab goes away and the
        // pager resets to page 0.
        speaker.enableConfig(FUN_DEVICE_RES | FUN_LOCAL_MUSIC);
        idle(100);
        assertEquals("设备* 我的 @0 IndependentDeviceResMerge LocalMusic", tabs(main));
        speaker.disconnect();
        idle(100);
        // After disconnecting, no tabs remain, and only the pager index is left in the summary.
        assertEquals("@0", tabs(main));
    }

    @Test
    public void tipUntilLicence_homePages_backWalksHistory_failedLoadReloaded() throws Exception {
        startDeepbrain();
        MainActivity main = openMusic();
        GenericActivity.toFragmentByTag(main, "SkillsWebFragment");
        View store = next(main, GenericActivity.class).findViewById(R.id.generic_container);
        // Speaker 15 has nlp 1 and all six bits.
        instantiate(app).connect(speaker(15, 1, 0x3f).getDevice());
        // Main-looper tasks run one at a time until the licence arrives, at most 50. After each
        // task the tip must show and the web view must stay hidden.
        for (int i = 0; app.getDevLicense() == null; i++) {
            assertTrue(i < 50);
            assertTrue(store.findViewById(R.id.tv_device_connected_tip).isShown());
            assertFalse(web(store).isShown());
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        idle(100);
        SpeechAiManager manager = (SpeechAiManager) app.getSpeechAiManager();
        String home = manager.getSkillHomePage();
        assertTrue(home.endsWith("sn=LIC-15"));
        // With the licence and nlp 1, a skill-store tab is added ahead of the others.
        assertEquals("技能商店* 曲库 设备 我的 @0 SkillsX5Web ResWeb IndependentDeviceResMerge LocalMusic", tabs(main));
        assertPageShown(store, home);
        assertPageShown(page(main, 0), home);
        header(main, 1).performClick();
        assertPageShown(page(main, 1), manager.getResHomePage());

        header(main, 0).performClick();
        WebView skills = web(page(main, 0));
        String link = home + "&page=skill";
        // The history is home followed by link, so back returns to home and leaves the activity
        // open.
        shadowOf(skills).pushEntryToHistory(home);
        skills.loadUrl(link); // the user follows a link
        shadowOf(skills).pushEntryToHistory(link);
        main.onBackPressed();
        assertEquals(home, skills.getUrl());
        assertFalse(main.isFinishing());

        header(main, 1).performClick();
        WebView res = web(page(main, 1));
        String resHome = manager.getResHomePage();
        WebViewClient client = shadowOf(res).getWebViewClient();
        // A start, an error, then a blank page model a failed load. The connectivity broadcast
        // must then reload the resource home page.
        client.onPageStarted(res, resHome, null);
        client.onReceivedError(res, -2, "offline", resHome);
        res.loadUrl("about:blank"); // the engine's error page
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertEquals(resHome, shadowOf(res).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, res.getSettings().getMixedContentMode());

        // the page's view is dropped and built again: the new WebView loads the home page
        Fragment resPage = ((FragmentPagerAdapter) pager(main).getAdapter()).getItem(1);
        // Detaching and attaching rebuilds the fragment's view, including a new WebView.
        resPage.getFragmentManager().beginTransaction().detach(resPage).commitNow();
        resPage.getFragmentManager().beginTransaction().attach(resPage).commitNow();
        assertEquals(resHome, shadowOf(web(resPage.getView())).getLastLoadedUrl());
        // Back here finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void albumsHeard_tapOpensAlbum_songPlaysAlbum() throws Exception {
        for (int id = 2001; id <= 2005; id++) {
            // Each album track reports 60000 ms duration and 10 ms preparation.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/oldtree/" + id + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(60000, 10));
        }
        MainActivity main = openMusic();
        SimulatedSpeaker speaker = connect(speaker(17, 0, 0x3f));
        ListView albums = main.findViewById(R.id.album_list_view);
        assertTrue(speaker.speak("我想听儿歌")); // its songs are completed on a worker thread
        assertTrue(until(() -> albums.getCount() == 1, 8000));
        // The album's entry shows its name and its song count of four.
        assertEquals("小星星 (4首)", titles(albums));

        albums.performItemClick(null, 0, 0);
        ListView songs = next(main, GenericActivity.class).findViewById(R.id.album_song_view);
        assertTrue(titles(songs).startsWith("小星星 - 小蓓蕾合唱团 两只老虎 - 小蓓蕾合唱团 找朋友"));
        // Tapping position 1 plays that song and loads the whole four-song album as the player's
        // data.
        songs.performItemClick(null, 1, 1);
        idle(500);
        JL_MediaPlayer player = app.getJL_MusicPlayer();
        assertTrue(player.isPlaying());
        assertEquals("两只老虎", player.getCurrentPlayMusic().getTitle());
        assertEquals(4, player.getData().size());
    }

    private void startDeepbrain() throws Exception {
        server = new DeepbrainServer();
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /**
     * The speaker gets licence LIC-n, nlp as given, asrAndTts 0 and ttsType 0, with the given bits
     * enabled.
     */
    private static SimulatedSpeaker speaker(int n, int nlp, int bits) {
        return SimulatedSpeaker.add("音箱", "AA:BB:CC:DD:EE:" + n, "LIC-" + n).config(nlp, 0, 0).enableConfig(bits);
    }

    private SimulatedSpeaker connect(SimulatedSpeaker speaker) {
        instantiate(app).connect(speaker.getDevice());
        idle(500);
        return speaker;
    }

    private MainActivity openMusic() {
        MainActivity main = startApp();
        main.findViewById(R.id.main_tab_music).performClick();
        return main;
    }

    /**
     * The music tab's pager, which tabs, page and the tests use to read and change the current
     * page.
     */
    private static ViewPager pager(MainActivity main) {
        return main.findViewById(R.id.music_view_pager);
    }

    private static View header(MainActivity main, int i) {
        // Header i is the i-th child of the tab row.
        return ((LinearLayout) main.findViewById(R.id.top_center_view)).getChildAt(i);
    }

    private static View page(MainActivity main, int i) {
        // Returns the view of the adapter's fragment at position i.
        return ((FragmentPagerAdapter) pager(main).getAdapter()).getItem(i).getView();
    }

    /** Titles ("*" marks one), the current page, the pages. */
    private static String tabs(MainActivity main) {
        // Each title ends with "*" when its bottom relative compound drawable, index 3, is set.
        // After the titles come "@" plus the current page and the simple class name of each page.
        String s = "";
        ViewGroup row = main.findViewById(R.id.top_center_view);
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView title = (TextView) row.getChildAt(i);
            s += title.getText() + (title.getCompoundDrawablesRelative()[3] != null ? "* " : " ");
        }
        s += "@" + pager(main).getCurrentItem();
        for (int i = 0; i < pager(main).getAdapter().getCount(); i++) {
            s += " " + ((FragmentPagerAdapter) pager(main).getAdapter()).getItem(i).getClass().getSimpleName();
        }
        // Every "Default" and "Fragment" is removed, so page names are compared without those
        // words.
        return s.replaceAll("Default|Fragment", "");
    }

    private static void assertPageShown(View page, String url) {
        assertEquals(url, shadowOf(web(page)).getLastLoadedUrl());
        assertTrue(web(page).isShown());
        assertFalse(page.findViewById(R.id.tv_device_connected_tip).isShown());
    }

    /**
     * A depth-first search returns the first WebView found, or null when there is none.
     */
    private static WebView web(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = web(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static String titles(AdapterView<?> view) {
        String s = "";
        for (int i = 0; i < view.getCount(); i++) {
            Object item = view.getItemAtPosition(i);
            // ItemBean items contribute their title, and any other item contributes its string
            // form.
            s += (i > 0 ? " " : "") + (item instanceof ItemBean ? ((ItemBean) item).getTitle() : item);
        }
        return s;
    }

    /**
     * Waits by real-time deadline rather than by round count, idling 20 ms and sleeping 10 ms per
     * round. The final check is returned, so callers decide whether a timeout fails the test.
     */
    private static boolean until(BooleanSupplier done, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle(20);
        }
        return done.getAsBoolean();
    }
}
