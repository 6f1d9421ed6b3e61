/*
 * Exercises the music player screen, the local-music page and the JL_MediaPlayer engine on top of
 * Robolectric's ShadowMediaPlayer and a Songs provider registered as the "media" authority.
 * setUpWorld makes every track 10 seconds long, remembers the newest shadow player and inserts
 * three songs. The UI tests drive clicks and touches and then advance time with idle, so idling
 * 10000 ms or more finishes a track. The engine tests use player(), which records error codes. The
 * m3u8 test serves playlists from a local HttpServer and records the request paths.
 */
package com.jieli.jl_aimate;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.jieli.ai_commonlib.playcontrol.*;
import com.jieli.audio.media_player.*;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.jl_aimate.bean.ItemBean;
import com.jieli.jl_aimate.ui.*;
import com.sun.net.httpserver.HttpServer;
import com.youjing.aimate.R;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.function.BooleanSupplier;

import standin.SimulatedSpeaker;

import static com.jieli.audio.media_player.JL_PlayMode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Player screen, local music, playback engine. */
public class MusicTest extends AppTestBase {
    /**
     * This is set by the create listener to the shadow of the most recently created MediaPlayer,
     * and the m3u8 test reads its data source.
     */
    private ShadowMediaPlayer shadowPlayer;
    /**
     * Request paths seen by the HTTP server, kept in arrival order.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * Error codes delivered to the callback that player() registers.
     */
    private final List<Integer> errors = new ArrayList<>();

    /** The phone's MediaStore. */
    public static class Songs extends ContentProvider {
        /**
         * Rows are kept in insertion order, and a row's _ID is its position plus one.
         */
        final List<ContentValues> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Selection, arguments and sort order are ignored, so every row is returned with just the
         * requested columns. A column that a row lacks yields null.
         */
        @Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(cols);
            for (ContentValues row : rows) {
                MatrixCursor.RowBuilder values = cursor.newRow();
                for (String col : cols) values.add(row.get(col));
            }
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // IDs are 1-based in insertion order: Alpha 1, Bravo 2, Charlie 3, then Delta 4.
            values.put(MediaStore.Audio.Media._ID, rows.size() + 1);
            rows.add(values);
            // The change notification is what lets the local page show Delta without reopening.
            getContext().getContentResolver().notifyChange(uri, null);
            // The given uri is returned as is, not a per-row uri.
            return uri;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String sel, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
    }

    /** Three phone songs. */
    @Override
    @Before
    public void setUpWorld() {
        // Every data source reports a 10000 ms duration, which gives the 00:10 end time and lets
        // idle(10000) finish a track.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Only the latest player's shadow is kept.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadowPlayer = shadow);
        Robolectric.setupContentProvider(Songs.class, "media");
        // The songs are inserted before super.setUpWorld runs.
        for (String title : new String[]{"Alpha", "Bravo", "Charlie"}) addSong(title);
        super.setUpWorld();
    }

    private void addSong(String title) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.ARTIST, title + " band");
        // The DATA path is the key that ShadowMediaPlayer.addException uses to make a song fail.
        v.put(MediaStore.Audio.Media.DATA, "/sdcard/" + title + ".mp3");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    private JL_MediaPlayer player() {
        JL_MediaPlayer player = JL_MediaPlayer.instantiate(app);
        player.registerMusicPlayerCallback(new JL_MediaPlayerCallback() {
            // Only onError is overridden, and each code is appended to errors.
            @Override public void onError(int code, String msg) { errors.add(code); }
        });
        return player;
    }

    private static Music music(long id, String url) {
        Music m = new Music();
        // The title is "t" plus the id, so music(3, ...) is named t3. setLocal gets 1 for URLs
        // starting with http and 0 otherwise.
        m.setId(id); m.setTitle("t" + id); m.setUrl(url); m.setLocal(url.startsWith("http") ? 1 : 0);
        return m;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop polls up to 200 times, sleeping 20 ms and idling 10 ms each time. The final
        // assert fails the test if the condition never holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++, idle(10)) Thread.sleep(20);
        assertTrue(done.getAsBoolean());
    }

    private Activity openLocalPage(MainActivity main) {
        main.findViewById(R.id.main_tab_mine).performClick();
        ListView mine = main.findViewById(R.id.mine_view);
        // Position 2 of the list is the local-music entry, whose value is the song count, so the
        // text reads as the label followed by 3.
        ItemBean item = (ItemBean) mine.getItemAtPosition(2);
        assertEquals(main.getString(R.string.local_music) + 3, item.getTitle() + item.getValue());
        mine.performItemClick(null, 2, 2);
        Activity page = next(main, GenericActivity.class);
        // Idling gives the page time to load its song list before the caller inspects rows.
        idle(100);
        return page;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(View v) {
        // This returns the resource id the drawable was created from, for comparison with mipmap
        // ids.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click lets posted UI updates land before the caller asserts.
        idle(100);
    }

    @Test
    public void playerScreenDrivesPhoneThenSpeaker() {
        Activity local = openLocalPage(startApp());
        ((RecyclerView) local.findViewById(R.id.rv_default_local_music)).getChildAt(1).performClick();
        local.findViewById(R.id.top_right_iv).performClick();
        Activity screen = next(local, GenericActivity.class);
        // After 1500 ms of playback the start label reads 00:01, and the end label shows the
        // 10-second length.
        idle(1500);
        JL_MediaPlayer player = app.getJL_MusicPlayer();
        assertEquals("Bravo band", text(screen, R.id.tv_music_artist));
        assertEquals("00:01 00:10", text(screen, R.id.tv_music_start_position) + " " + text(screen, R.id.tv_music_end_position));
        // Next from Bravo goes to Charlie, and previous then returns to Bravo.
        click(screen, R.id.iv_music_play_next);
        assertEquals("Charlie", text(screen, R.id.tv_music_title));
        click(screen, R.id.iv_music_play_prev);
        assertEquals("Bravo", text(screen, R.id.tv_music_title));
        click(screen, R.id.iv_music_play_Pause);
        assertFalse(player.isPlaying());
        click(screen, R.id.iv_music_play_Pause);
        assertTrue(player.isPlaying());
        click(screen, R.id.iv_play_mode);
        assertEquals(R.mipmap.ic_default_play_mode_random, icon(screen.findViewById(R.id.iv_play_mode)));
        View bar = screen.findViewById(R.id.music_seek_bar);
        // A down and a move at half the bar's width seek to half of 10000 ms, hence 5000 give or
        // take 100.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE})
            bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, bar.getWidth() / 2f, 5, 0));
        idle(10);
        assertEquals(5000, player.getCurrentPosition(), 100);
        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        // drawn in the bar's own frame: the progress ends at its middle, short of half its right edge
        assertEquals(Color.GRAY, drawn.getPixel(bar.getRight() / 2 - 1, 1));
        // Moving to twice the width goes past the bar, and the position stops at the end.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, bar.getWidth() * 2, 5, 0));
        assertEquals("dragged past the end", "00:10", text(screen, R.id.tv_music_start_position));
        SeekBar volume = screen.findViewById(R.id.voice_seek_bar);
        // With no speaker connected, a volume key only shows the not-connected toast.
        KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        volume.onKeyDown(right.getKeyCode(), right);
        idle(10);
        assertEquals(screen.getString(R.string.ble_not_connected), ShadowToast.getTextOfLatestToast());

        // The speaker starts at volume 5 out of 15 and holds two files in slot 1.
        SimulatedSpeaker speaker = SimulatedSpeaker.add("音箱", "AA:BB:CC:DD:EE:07", null).volume(5, 15)
                .file(1, "/music/x.mp3", 120).file(1, "/music/y.mp3", 90);
        JL_BluetoothRcsp.instantiate(app).connect(speaker.getDevice());
        idle(1000);
        // Once the speaker is in music mode, the screen shows its file name and an empty artist.
        speaker.switchMode(JL_BluetoothRcsp.MODE_MUSIC);
        idle(1000);
        assertEquals("x.mp3", text(screen, R.id.tv_music_title));
        assertEquals("", text(screen, R.id.tv_music_artist));
        List<Integer> times = new ArrayList<>();
        PlayControlImpl.getInstance().registerPlayControlListener(new PlayControlCallback() {
            @Override public void onCurrentTimeChange(int time) { times.add(time); }
        });
        idle(3000);
        // Times reported before the refresh are dropped, so times.get(0) is the refresh's own
        // report.
        times.clear();
        PlayControlImpl.getInstance().refresh(); // as the screen does when it shows again
        idle(100);
        assertTrue("the speaker's time in ms: " + times, times.get(0) >= 3000);
        click(screen, R.id.iv_music_play_next);
        assertEquals("y.mp3", text(screen, R.id.tv_music_title));
        click(screen, R.id.iv_music_play_Pause);
        assertFalse(speaker.isPlaying());
        click(screen, R.id.iv_play_mode);
        // The mode tap now goes to the speaker instead of the phone player.
        assertEquals(2, speaker.getStateInfos().currentPlayMode);
        // The same key that only gave a toast earlier now raises the speaker volume from 5 to 6.
        volume.onKeyDown(right.getKeyCode(), right);
        idle(100);
        assertEquals(6, speaker.getStateInfos().currentVolume);
    }

    @Test
    public void localPageListsPlaysCollectsAndKeepsHistory() {
        Activity local = openLocalPage(startApp());
        RecyclerView rv = local.findViewById(R.id.rv_default_local_music);
        // Rows follow insertion order, so child 2 is Charlie.
        assertEquals("Charlie", ((TextView) rv.getChildAt(2).findViewById(R.id.tv_music_name)).getText().toString());
        rv.getChildAt(1).performClick();
        idle(10);
        JL_MediaPlayer player = app.getJL_MusicPlayer();
        assertTrue(player.isPlaying());
        // Bravo's 10 seconds run out and Charlie follows, so history holds two entries.
        idle(10000);
        assertEquals("Charlie", player.getCurrentMusicName());
        assertEquals(2, player.getHistoryCount());

        // Tapping the heart on row 0 collects Alpha.
        rv.getChildAt(0).findViewById(R.id.music_state_iv).performClick();
        assertEquals("Alpha", player.findCollectedMusic(10).get(0).getTitle());
        // The provider's notification refreshes the page to four rows, and row 0 still shows the
        // collected icon.
        addSong("Delta");
        idle(100);
        assertEquals(4, rv.getChildCount());
        View heart = rv.getChildAt(0).findViewById(R.id.music_state_iv);
        assertEquals(R.mipmap.ic_collected, icon(heart));
        // A second tap removes Alpha from the collection.
        heart.performClick();
        assertEquals(0, player.getCollectCount());
    }

    @Test
    public void goneSongSkipped_advancesAtEnd_followsFocusAndMediaButtons() {
        // Charlie's source now throws on load, modelling a file that is gone.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/Charlie.mp3"), new FileNotFoundException());
        RecyclerView rv = openLocalPage(startApp()).findViewById(R.id.rv_default_local_music);
        // Alpha starts, then the tap on Charlie fails, so Alpha stays current.
        rv.getChildAt(0).performClick();
        idle(10);
        rv.getChildAt(2).performClick();
        idle(10);
        JL_MediaPlayer player = app.getJL_MusicPlayer();
        assertEquals("Alpha", player.getCurrentMusicName());
        // When Alpha ends, Bravo follows.
        idle(10000);
        assertEquals("Bravo", player.getCurrentMusicName());
        // The listener is taken from the app's last audio focus request and then called directly.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
        String seen = "";
        // Trace from Bravo: PREVIOUS gives Alpha playing, PAUSE gives Alpha paused, PLAY_PAUSE
        // resumes Alpha, and NEXT gives Bravo playing. ">" marks playing and "|" marks paused.
        for (int key : new int[]{KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PAUSE,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            idle(10);
            seen += player.getCurrentMusicName() + (player.isPlaying() ? "> " : "| ");
        }
        assertEquals("Alpha> Alpha| Alpha> Bravo> ", seen);
    }

    @Test
    public void playModes_cycleAndPickNextAndPreviousIndices() {
        JL_MediaPlayer player = player();
        String seen = "";
        // Starting from NONE, setNextPlayMode cycles through four modes and never returns to NONE.
        player.setPlayMode(NONE);
        for (int i = 0; i < 5; i++) {
            player.setNextPlayMode();
            seen += player.getCurrentPlayMode() + " ";
        }
        assertEquals("ALL_LOOP ALL_RANDOM ONE_LOOP SEQUENCE ALL_LOOP ", seen);
        player.setData(player.getPhoneMusicList());
        player.play(0);
        idle(10);
        // The mode is ALL_LOOP here, so previous from index 0 wraps to 2, and next from 2 wraps
        // back to 0.
        player.playPrev();
        idle(10);
        assertEquals(2, player.getCurrentMusicIndex());
        player.playNext();
        idle(10);
        assertEquals(0, player.getCurrentMusicIndex());
        // after the last song: ALL_LOOP → 0, ONE_LOOP → 2, RANDOM → not 2; SEQUENCE and NONE stop
        seen = "";
        for (JL_PlayMode mode : new JL_PlayMode[]{ALL_LOOP, ONE_LOOP, SEQUENCE, NONE, ALL_RANDOM}) {
            player.setPlayMode(mode);
            player.play(2);
            // 10100 ms is just past the 10000 ms track length, so each mode decides what follows
            // the last song.
            idle(10100);
            int index = player.getCurrentMusicIndex();
            // For ALL_RANDOM, index / 2 is 0 for indices 0 or 1 and 1 for index 2, so a recorded 0
            // proves the pick was not 2.
            seen += (mode == ALL_RANDOM ? index / 2 : index) + (player.isPlaying() ? ">" : "|");
        }
        assertEquals("0>2>2|2|0>", seen);

        // every song gone: one round of errors, then the player stops
        for (String title : new String[]{"Alpha", "Bravo", "Charlie"}) {
            ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/" + title + ".mp3"), new FileNotFoundException());
        }
        player.setPlayMode(ALL_LOOP);
        errors.clear();
        player.play(0);
        // Main-looper tasks are run one by one, at most 50, so the chain of failures is stepped
        // rather than idled. One error per song is expected, and playback then stops.
        for (int i = 0; i < 50; i++) shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        assertEquals(Arrays.asList(61129, 61129, 61129), errors);
        assertFalse(player.isPlaying());

        player.release();
        // After release, instantiate must return a different object.
        assertNotSame("released, it is made anew", player, JL_MediaPlayer.instantiate(app));
    }

    /** Items in order, then the next song; a 404 list is tried twice, then skipped; an empty last one errs. */
    @Test
    public void m3u8_parsedAndPlayedInOrder_failingListsSkipped() throws Exception {
        // Port 0 lets the system choose a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            requests.add(path);
            // a.m3u8 lists a relative and an absolute entry with a blank line between them. Every
            // other path gets only the header, and paths containing 404 also get status 404.
            byte[] body = (path.contains("a.m3u8") ? "#EXTM3U\n#EXTINF:10,\nseg1.mp3\n\n#EXTINF:10,\n"
                    + "http://127.0.0.1:1/abs/seg2.mp3\n" : "#EXTM3U\n").getBytes();
            ex.sendResponseHeaders(path.contains("404") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        JL_MediaPlayer player = player();
        // The queue is: 1 a.m3u8, 2 a playlist that answers 404, 3 the local file /b.mp3, and 4 an
        // empty playlist.
        player.setData(new ArrayList<>(Arrays.asList(music(1, base + "/list/a.m3u8"), music(2, base + "/404.m3u8"),
                music(3, "/b.mp3"), music(4, base + "/empty.m3u8"))));
        player.play(0);
        // Fetching the playlist happens asynchronously, hence the wait.
        waitFor(() -> player.isPlaying());
        // The relative entry is resolved against the playlist's directory, giving /list/seg1.mp3.
        assertEquals(DataSource.toDataSource(base + "/list/seg1.mp3"), shadowPlayer.getDataSource());
        idle(10000);
        // The absolute entry is used unchanged, and the current item is still t1.
        assertEquals(DataSource.toDataSource("http://127.0.0.1:1/abs/seg2.mp3"), shadowPlayer.getDataSource());
        assertEquals("t1", player.getCurrentMusicName());
        idle(10000);
        waitFor(() -> "t3".equals(player.getCurrentMusicName()) && player.isPlaying());
        // The 404 playlist was requested twice before being skipped, and the local /b.mp3 caused
        // no request.
        assertEquals(Arrays.asList("/list/a.m3u8", "/404.m3u8", "/404.m3u8"), requests);
        idle(10000);
        // After t3 ends, the empty playlist produces error 61128.
        waitFor(() -> errors.contains(61128));
        server.stop(0);
    }
}
