package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.jieli.bluetooth.bean.AlarmBean;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspCallback;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspDeviceMusic;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcspRespond;

import org.xiph.speex.SpeexEncoder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/*
 * Stand-in (not part of any SDK): the Bluetooth AI speaker the app pairs with, in memory, and the
 * control API a try or test uses to act as it. The JL_BluetoothRcsp stand-in finds the speakers
 * added here, links one, and hands the app's commands to its "device side" methods (cmd...), which
 * change the speaker's state and answer later on the main looper. The speaker records voice as
 * Speex wideband frames (16 kHz mono, quality 4: 32 bytes per 20 ms frame), the setting the
 * com.jieli.jlspeex.SpeexManager stand-in decodes.
 */
public final class SimulatedSpeaker {
    private static final int SPEEX_MODE = 1;
    private static final int SPEEX_QUALITY = 4;
    private static final int SAMPLE_RATE = 16000;
    private static final int FRAMES_PER_CHUNK = 4;
    private static final int[] PLAY_MODES = {1, 2, 4, 8, 16};

    private static final List<SimulatedSpeaker> SPEAKERS = new ArrayList<>();

    private final String name;
    private final String address;
    private final String licence;
    private final JL_BluetoothRcsp.StateInfos state = new JL_BluetoothRcsp.StateInfos();
    private boolean acceptConnection = true;
    private int maxAlarms = 5;
    private final List<AlarmBean> alarms = new ArrayList<>();
    private final Map<Byte, Entry> storages = new TreeMap<>();
    private int nextCluster = 1;
    private int mode = JL_BluetoothRcsp.MODE_BLUETOOTH;
    private boolean playing;
    private Entry track;
    private long positionMs;
    private long startedAt;
    private boolean inputForbidden;
    private boolean talking;
    private int busyCount;
    private final List<byte[]> sentCommands = new ArrayList<>();

    private SimulatedSpeaker(String name, String address, String licence) {
        this.name = name;
        this.address = address;
        this.licence = licence;
    }

    // ---------------- setting up ----------------

    /**
     * A speaker in range of scans. address: "AA:BB:CC:DD:EE:FF"; licence: sent after connecting
     * (null sends none).
     */
    public static synchronized SimulatedSpeaker add(String name, String address, String licence) {
        SimulatedSpeaker speaker = new SimulatedSpeaker(name, address, licence);
        SPEAKERS.add(speaker);
        return speaker;
    }

    public static synchronized SimulatedSpeaker find(String address) {
        for (SimulatedSpeaker s : SPEAKERS) {
            if (s.address.equalsIgnoreCase(address)) return s;
        }
        return null;
    }

    public static synchronized List<SimulatedSpeaker> all() {
        return new ArrayList<>(SPEAKERS);
    }

    /**
     * Removes every speaker and makes the SDK stand-in forget its link and callbacks (no events).
     */
    public static synchronized void reset() {
        SPEAKERS.clear();
        JL_BluetoothRcsp.instantiate(null).release();
    }

    /**
     * nlpPlatform 0 oldtree, 1 deepbrain; asrAndTtsPlatform 0 Baidu, 1 iFly; ttsType the voice.
     */
    public SimulatedSpeaker config(int nlpPlatform, int asrAndTtsPlatform, int ttsType) {
        state.configInfo = new JL_BluetoothRcsp.ConfigInfo(nlpPlatform, asrAndTtsPlatform, ttsType);
        return this;
    }

    /**
     * JL_BluetoothRcsp.FUN_ bits; reported at once when connected.
     */
    public SimulatedSpeaker enableConfig(final int bits) {
        state.enableConfig = bits;
        post(new Report() {
            @Override
            void to(JL_BluetoothRcspCallback cb) {
                cb.onFunEnableConfigCallback(bits);
            }
        });
        return this;
    }

    public SimulatedSpeaker volume(int current, int max) {
        state.maxVolume = max;
        reportMaxVolume();
        turnVolume(current);
        return this;
    }

    public SimulatedSpeaker maxAlarms(int max) {
        maxAlarms = max;
        return this;
    }

    /**
     * An alarm at the first free index; repeat: bit 0 Monday ... bit 6 Sunday, 0 once. Pushed to
     * the app (onAlarmListCallback) while connected.
     */
    public SimulatedSpeaker alarm(String name, int hour, int min, int repeat, boolean open) {
        AlarmBean bean = newAlarm();
        if (bean != null) {
            bean.setName(name);
            bean.setHour((byte) hour);
            bean.setMin((byte) min);
            bean.setRepeatMode((byte) repeat);
            bean.setOpen(open);
            putAlarm(bean);
            reportAlarms();
        }
        return this;
    }

    /**
     * A file of that length on a storage (JL_BluetoothRcspDeviceMusic.DEVICE_SD or DEVICE_USB);
     * path "folder/sub/name.mp3" makes the folders it names.
     */
    public SimulatedSpeaker file(int device, String path, int seconds) {
        Entry root = storages.get((byte) device);
        if (root == null) {
            root = new Entry((byte) device, "root", false, 0, 0);
            storages.put((byte) device, root);
        }
        String[] parts = path.split("/");
        Entry folder = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Entry next = null;
            for (Entry e : folder.children) {
                if (!e.file && e.name.equals(parts[i])) next = e;
            }
            if (next == null) {
                next = new Entry(root.device, parts[i], false, nextCluster++, 0);
                folder.children.add(next);
            }
            folder = next;
        }
        folder.children.add(new Entry(root.device, parts[parts.length - 1], true, nextCluster++, seconds));
        return this;
    }

    public SimulatedSpeaker acceptConnection(boolean accept) {
        acceptConnection = accept;
        return this;
    }

    /**
     * The next count commands are answered with status 5 (busy).
     */
    public SimulatedSpeaker busy(int count) {
        busyCount = count;
        return this;
    }

    // ---------------- acting as the speaker ----------------

    /**
     * The person presses talk and says phrase: 0xA0 {way 1 (Speex), voice chat}, the voice, 0xA1.
     */
    public boolean speak(String phrase) {
        return speak(phrase, 1, 0, 0, 0);
    }

    /**
     * Press talk with that input way / function code / extend bytes, then say phrase. The phrase
     * becomes SpeechWorld's last utterance; with way 0 (SCO) no Speex voice is sent and the talk
     * button is held (0xA1 later on the main looper) for as long as the phrase takes to say. False when not
     * connected, input is forbidden by the app (0xA4 01) or a talk is still running.
     */
    public boolean speak(String phrase, int way, int funCode, int ext1, int ext2) {
        if (!isConnected() || inputForbidden || talking) return false;
        SpeechWorld.setLastUtterance(phrase);
        talking = true;
        sendAi(new byte[]{(byte) 0xA0, (byte) way, (byte) funCode, (byte) ext1, (byte) ext2});
        if (way != 0) {
            byte[] voice = encodeSpeech(phrase);
            // Bytes per 4-frame chunk. For example, with 32-byte frames, "hi" gives (300 + 240) /
            // 20 = 27 frames and 864 bytes. The chunk is then 864 / 27 × 4 = 128 bytes, so the
            // voice goes out in seven posts: six of 128 bytes and a last one of 96.
            int chunk = voice.length / countFrames(phrase) * FRAMES_PER_CHUNK;
            for (int i = 0; i < voice.length; i += chunk) {
                final byte[] data = Arrays.copyOfRange(voice, i, Math.min(voice.length, i + chunk));
                post(new Report() {
                    @Override
                    void to(JL_BluetoothRcspCallback cb) {
                        if (talking) cb.onAiVoiceData(data.clone());
                    }
                });
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!talking) return;
                talking = false;
                sendAi(new byte[]{(byte) 0xA1});
            }
        }, way == 0 ? countFrames(phrase) * 20 : 0);
        return true;
    }

    /**
     * Any AI command from the speaker, e.g. 0xA3 (cancel) or 0xA7 (exit chat).
     */
    public void sendAiCommand(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) data[i] = (byte) bytes[i];
        // Cancel and exit end the talk, so a pending voice chunk or delayed 0xA1 from speak() is
        // not sent.
        if (data.length > 0 && ((data[0] & 0xff) == 0xA3 || (data[0] & 0xff) == 0xA7)) talking = false;
        sendAi(data);
    }

    /**
     * The volume knob: reported when connected.
     */
    public void turnVolume(int volume) {
        state.currentVolume = Math.max(0, Math.min(volume, state.maxVolume));
        final int v = state.currentVolume;
        post(new Report() {
            @Override
            void to(JL_BluetoothRcspCallback cb) {
                cb.onCurrentVolumeCallback(v);
            }
        });
    }

    /**
     * The play/pause key (music mode only).
     */
    public boolean pressPlayPause() {
        if (mode != JL_BluetoothRcsp.MODE_MUSIC) return false;
        if (playing) pause();
        else play();
        return true;
    }

    public boolean pressNext() {
        return skip(1);
    }

    public boolean pressPrev() {
        return skip(-1);
    }

    /**
     * The mode key: JL_BluetoothRcsp.MODE_MUSIC plays from the storages (false when they hold no
     * file), MODE_BLUETOOTH stops that music.
     */
    public boolean switchMode(int newMode) {
        if (newMode == mode) return true;
        if (newMode == JL_BluetoothRcsp.MODE_MUSIC) return play();
        positionMs = currentMs();
        playing = false;
        mode = JL_BluetoothRcsp.MODE_BLUETOOTH;
        reportPlayState();
        return true;
    }

    /**
     * The speaker drops the link (the app sees onConnection DISCONNECT).
     */
    public void disconnect() {
        talking = false;
        if (isConnected()) JL_BluetoothRcsp.instantiate(null).disconnect();
    }

    // ---------------- reading ----------------

    /**
     * Every AI command the app sent (sendCommandToDevice), oldest first.
     */
    public List<byte[]> getSentCommands() {
        List<byte[]> list = new ArrayList<>();
        synchronized (sentCommands) {
            for (byte[] b : sentCommands) list.add(b.clone());
        }
        return list;
    }

    public byte[] getLastCommand() {
        synchronized (sentCommands) {
            return sentCommands.isEmpty() ? null : sentCommands.get(sentCommands.size() - 1).clone();
        }
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public boolean isConnected() {
        return JL_BluetoothRcsp.instantiate(null).getConnectedSpeaker() == this;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getMode() {
        return mode;
    }

    public List<AlarmBean> getAlarms() {
        List<AlarmBean> list = new ArrayList<>();
        for (AlarmBean a : alarms) list.add(a.copy());
        return list;
    }

    /**
     * The speaker's live state (what getStateInfos() shows while it is connected).
     */
    public JL_BluetoothRcsp.StateInfos getStateInfos() {
        return state;
    }

    /**
     * As a BluetoothDevice; under Robolectric its name is set on the shadow.
     */
    public BluetoothDevice getDevice() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, device);
            shadow.getClass().getMethod("setName", String.class).invoke(shadow, name);
        } catch (Exception e) {
            // not under Robolectric: the device keeps no name
        }
        return device;
    }

    // ---------------- device side (called by the JL_BluetoothRcsp stand-in) ----------------

    public boolean isAcceptConnection() {
        return acceptConnection;
    }

    /**
     * Just linked: reports its volume, functions, play mode, then its licence.
     */
    public void onConnected() {
        reportMaxVolume();
        turnVolume(state.currentVolume);
        enableConfig(state.enableConfig);
        final int playMode = state.currentPlayMode;
        post(new Report() {
            @Override
            void to(JL_BluetoothRcspCallback cb) {
                cb.onDeviceMusicCurrentPlayModeCallback(playMode);
            }
        });
        if (licence != null) {
            post(new Report() {
                @Override
                void to(JL_BluetoothRcspCallback cb) {
                    cb.onDeviceLicenseCallback(licence);
                }
            });
        }
    }

    public void cmdAi(final byte[] data, final JL_BluetoothRcspRespond respond) {
        synchronized (sentCommands) {
            sentCommands.add(data == null ? new byte[0] : data.clone());
        }
        command(respond, new Command() {
            @Override
            int run() {
                if (data != null && data.length > 0 && (data[0] & 0xff) == 0xA1) talking = false;
                // Only the second byte is checked: 1 forbids speak(), and any other value allows
                // it again.
                if (data != null && data.length > 1 && (data[0] & 0xff) == 0xA4) inputForbidden = data[1] == 1;
                return 0;
            }
        });
    }

    public void cmdSetVolume(final int volume, JL_BluetoothRcspRespond respond) {
        command(respond, new Command() {
            @Override
            int run() {
                turnVolume(volume);
                return 0;
            }
        });
    }

    public void cmdPlay(JL_BluetoothRcspRespond respond) {
        command(respond, new Command() {
            @Override
            int run() {
                return play() ? 0 : 1;
            }
        });
    }

    public void cmdPause(JL_BluetoothRcspRespond respond) {
        command(respond, new Command() {
            @Override
            int run() {
                pause();
                return 0;
            }
        });
    }

    public void cmdSkip(final int direction, JL_BluetoothRcspRespond respond) {
        command(respond, new Command() {
            @Override
            int run() {
                return skip(direction) ? 0 : 1;
            }
        });
    }

    public void cmdSetPlayMode(final int playMode, JL_BluetoothRcspRespond respond) {
        command(respond, new Command() {
            @Override
            int run() {
                if (Arrays.binarySearch(PLAY_MODES, playMode) < 0) return 1;
                state.currentPlayMode = playMode;
                post(new Report() {
                    @Override
                    void to(JL_BluetoothRcspCallback cb) {
                        cb.onDeviceMusicCurrentPlayModeCallback(playMode);
                    }
                });
                return 0;
            }
        });
    }

    public void cmdReadAttributes(final int[] attributes, final int modeIndex, JL_BluetoothRcspRespond respond) {
        command(respond, new Command() {
            @Override
            int run() {
                if (modeIndex != mode) return 1;
                final int current = (int) (currentMs() / 1000);
                final int total = track == null ? 0 : track.seconds;
                for (final int attr : attributes) {
                    post(new Report() {
                        @Override
                        void to(JL_BluetoothRcspCallback cb) {
                            if (attr == JL_BluetoothRcsp.ATTR_CURRENT_TIME) cb.onDeviceMusicCurrentPlayTimeCallback(current);
                            else if (attr == JL_BluetoothRcsp.ATTR_TOTAL_TIME) cb.onDeviceMusicTotalTimeCallback(total);
                        }
                    });
                }
                return 0;
            }
        });
    }

    public void cmdReadAlarms(JL_BluetoothRcspRespond respond) {
        command(respond, new Command() {
            @Override
            int run() {
                reportAlarms();
                return 0;
            }
        });
    }

    public void cmdSaveAlarm(AlarmBean alarmBean, JL_BluetoothRcspRespond respond) {
        final AlarmBean bean = alarmBean.copy();
        command(respond, new Command() {
            @Override
            int run() {
                if (findAlarm(bean.getIndex()) == null && alarms.size() >= maxAlarms) return 1;
                putAlarm(bean);
                return 0;
            }
        });
    }

    public void cmdDeleteAlarm(final byte index, JL_BluetoothRcspRespond respond) {
        command(respond, new Command() {
            @Override
            int run() {
                AlarmBean old = findAlarm(index);
                if (old == null) return 1;
                alarms.remove(old);
                return 0;
            }
        });
    }

    public void cmdOpenAlarm(AlarmBean alarmBean, JL_BluetoothRcspRespond respond) {
        final byte index = alarmBean.getIndex();
        final boolean open = alarmBean.isOpen();
        command(respond, new Command() {
            @Override
            int run() {
                AlarmBean old = findAlarm(index);
                if (old == null) return 1;
                old.setOpen(open);
                return 0;
            }
        });
    }

    public boolean isAlarmChange(AlarmBean bean) {
        AlarmBean old = findAlarm(bean.getIndex());
        return old == null || !String.valueOf(old.getName()).equals(String.valueOf(bean.getName()))
                || old.getHour() != bean.getHour() || old.getMin() != bean.getMin()
                || old.getRepeatMode() != bean.getRepeatMode() || old.isOpen() != bean.isOpen();
    }

    public boolean isAlarmFilled() {
        return alarms.size() >= maxAlarms;
    }

    /**
     * A new alarm at the first free index (now's time, once, on), null when full.
     */
    public AlarmBean newAlarm() {
        if (isAlarmFilled()) return null;
        byte index = 0;
        while (findAlarm(index) != null) index++;
        Calendar now = Calendar.getInstance();
        AlarmBean bean = new AlarmBean();
        bean.setIndex(index);
        bean.setName("闹钟");
        bean.setHour((byte) now.get(Calendar.HOUR_OF_DAY));
        bean.setMin((byte) now.get(Calendar.MINUTE));
        bean.setOpen(true);
        return bean;
    }

    public List<Byte> getOnlineDevices() {
        return new ArrayList<>(storages.keySet());
    }

    public void cmdReadFiles(final JL_BluetoothRcspDeviceMusic.JL_DevicePath path, final int startIndex, final int count,
                             final JL_BluetoothRcspDeviceMusic.OnReadFilesCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) return;
                if (busyCount > 0) {
                    busyCount--;
                    callback.onReadFailed(path, 5);
                    return;
                }
                Entry folder = storages.get(path.getDevIndex());
                for (JL_BluetoothRcspDeviceMusic.JL_FileInfoItem f : path.getFolders()) {
                    // Each folder on the path is found by its cluster number inside the one before
                    // it. A missing storage or step leaves null, which gives status 1 below.
                    folder = folder == null ? null : folder.child(f.getCusterIndex());
                }
                if (folder == null || folder.file) {
                    callback.onReadFailed(path, 1);
                    return;
                }
                List<JL_BluetoothRcspDeviceMusic.JL_FileInfoItem> items = new ArrayList<>();
                int size = folder.children.size();
                for (int i = Math.max(0, startIndex); i < Math.min(size, startIndex + count); i++) {
                    Entry e = folder.children.get(i);
                    items.add(new JL_BluetoothRcspDeviceMusic.JL_FileInfoItem(e.device, e.cluster, e.name, e.file));
                }
                // The last flag is set once startIndex + count reaches the folder size. For
                // example, with 5 entries, start 0 and count 5 the flag is true and all five are
                // listed; with count 3 it is false.
                callback.onReadFiles(path, items, path.getDevIndex(), startIndex + count >= size);
            }
        });
    }

    public void cmdPlayFile(final byte device, final int cluster, JL_BluetoothRcspRespond respond) {
        command(respond, new Command() {
            @Override
            int run() {
                for (Entry e : files(device)) {
                    if (e.cluster == cluster) {
                        startTrack(e);
                        return 0;
                    }
                }
                return 1;
            }
        });
    }

    public int getPlayingCluster(byte device) {
        return track != null && track.device == device ? track.cluster : -1;
    }

    // ---------------- inside ----------------

    private boolean play() {
        if (track == null) {
            for (Byte device : storages.keySet()) {
                List<Entry> list = files(device);
                if (!list.isEmpty()) {
                    startTrack(list.get(0));
                    return true;
                }
            }
            return false;
        }
        if (!playing || mode != JL_BluetoothRcsp.MODE_MUSIC) {
            mode = JL_BluetoothRcsp.MODE_MUSIC;
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            reportPlayState();
        }
        return true;
    }

    private void pause() {
        if (!playing) return;
        positionMs = currentMs();
        playing = false;
        reportPlayState();
    }

    private boolean skip(int direction) {
        // With no track, it takes the lowest-numbered storage (TreeMap order). With no storage it
        // asks for device -1, which gives an empty list, so the skip returns false.
        List<Entry> list = files(track != null ? track.device : (storages.isEmpty() ? -1 : storages.keySet().iterator().next()));
        if (list.isEmpty()) return false;
        int i = list.indexOf(track);
        // A track not in the list (none yet) starts the first file. Otherwise floorMod wraps
        // around, e.g. index 0 with direction -1 over 3 files gives index 2.
        startTrack(list.get(i < 0 ? 0 : Math.floorMod(i + direction, list.size())));
        return true;
    }

    private void startTrack(final Entry entry) {
        track = entry;
        positionMs = 0;
        startedAt = SystemClock.uptimeMillis();
        playing = true;
        mode = JL_BluetoothRcsp.MODE_MUSIC;
        state.fileNmae = entry.name;
        post(new Report() {
            @Override
            void to(JL_BluetoothRcspCallback cb) {
                cb.onDeviceMusicPlayFileNameCallback(entry.name);
                cb.onDeviceMusicPlayClusterCallback(entry.device, entry.cluster);
            }
        });
        reportPlayState();
    }

    private long currentMs() {
        long ms = positionMs + (playing ? SystemClock.uptimeMillis() - startedAt : 0);
        // Position is the paused offset plus the time since the last start, capped at the track
        // length, so a finished track reports its total rather than a larger value.
        return track == null ? 0 : Math.min(ms, track.seconds * 1000L);
    }

    /**
     * op {0x84, mode, 0x03 (play state), 0 playing / 1 paused, 0}.
     */
    private void reportPlayState() {
        final byte[] op = {(byte) 0x84, (byte) mode, 0x03, (byte) (playing ? 0 : 1), 0};
        post(new Report() {
            @Override
            void to(JL_BluetoothRcspCallback cb) {
                cb.onDeviceCommand(op.clone(), new byte[]{op[3]});
            }
        });
    }

    private void reportAlarms() {
        final List<AlarmBean> list = getAlarms();
        post(new Report() {
            @Override
            void to(JL_BluetoothRcspCallback cb) {
                cb.onAlarmListCallback(new ArrayList<>(list));
            }
        });
    }

    private void reportMaxVolume() {
        final int max = state.maxVolume;
        post(new Report() {
            @Override
            void to(JL_BluetoothRcspCallback cb) {
                cb.onMaxVolumeCallback(max);
            }
        });
    }

    private void sendAi(final byte[] data) {
        post(new Report() {
            @Override
            void to(JL_BluetoothRcspCallback cb) {
                cb.onAiCommand(data.clone());
            }
        });
    }

    private List<Entry> files(int device) {
        List<Entry> list = new ArrayList<>();
        Entry root = storages.get((byte) device);
        if (root != null) root.collectFiles(list);
        return list;
    }

    private AlarmBean findAlarm(byte index) {
        for (AlarmBean a : alarms) {
            if (a.getIndex() == index) return a;
        }
        return null;
    }

    private void putAlarm(AlarmBean bean) {
        AlarmBean old = findAlarm(bean.getIndex());
        if (old != null) alarms.remove(old);
        alarms.add(bean.copy());
        Collections.sort(alarms, new Comparator<AlarmBean>() {
            @Override
            public int compare(AlarmBean a, AlarmBean b) {
                return a.getIndex() - b.getIndex();
            }
        });
    }

    private static int countFrames(String phrase) {
        // a 300 ms lead-in, then 120 ms per character, in 20 ms frames
        return (300 + 120 * phrase.codePointCount(0, phrase.length())) / 20;
    }

    /**
     * The voice: per character a tone whose pitch follows the character, as Speex frames.
     */
    private static byte[] encodeSpeech(String phrase) {
        SpeexEncoder encoder = new SpeexEncoder();
        encoder.init(SPEEX_MODE, SPEEX_QUALITY, SAMPLE_RATE, 1);
        int frameSize = encoder.getFrameSize();
        int[] chars = phrase.codePoints().toArray();
        byte[] pcm = new byte[frameSize * 2];
        byte[] frame = new byte[1024];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int frames = countFrames(phrase);
        for (int f = 0; f < frames; f++) {
            // The first 15 frames (300 ms) are silent. After that, each character lasts 6 frames
            // (120 ms) and the last character fills any remainder. The pitch is 200 + code point %
            // 300 Hz, e.g. 'a' (97) gives 297 Hz.
            int c = f < 15 || chars.length == 0 ? -1 : chars[Math.min(chars.length - 1, (f - 15) / 6)];
            double hz = c < 0 ? 0 : 200 + c % 300;
            for (int i = 0; i < frameSize; i++) {
                int n = f * frameSize + i;
                short s = (short) (c < 0 ? 0 : 6000 * Math.sin(2 * Math.PI * hz * n / SAMPLE_RATE));
                pcm[2 * i] = (byte) s;
                pcm[2 * i + 1] = (byte) (s >> 8);
            }
            encoder.processData(pcm, 0, pcm.length);
            int len = encoder.getProcessedData(frame, 0);
            out.write(frame, 0, len);
        }
        return out.toByteArray();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * One command arriving at the speaker: later on the main looper, answered with run()'s status
     * (or 5 while busy).
     */
    private abstract static class Command {
        abstract int run();
    }

    /**
     * The answer always passes 0 as its second value. A null respond still lets the command run,
     * or use up a busy count.
     */
    private void command(final JL_BluetoothRcspRespond respond, final Command command) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) return;
                int status;
                if (busyCount > 0) {
                    busyCount--;
                    status = 5;
                } else {
                    status = command.run();
                }
                if (respond != null) respond.onRespond(status, 0);
            }
        });
    }

    /**
     * A report to every registered callback, later on the main looper, while connected.
     */
    private abstract class Report implements Runnable {
        @Override
        public void run() {
            if (!isConnected()) return;
            // Callbacks are looked up when the report runs, so a callback registered after the
            // post still receives it.
            for (JL_BluetoothRcspCallback cb : JL_BluetoothRcsp.instantiate(null).getBluetoothCallbacks()) to(cb);
        }

        abstract void to(JL_BluetoothRcspCallback cb);
    }

    /**
     * A folder or file on a storage.
     */
    private static final class Entry {
        final byte device;
        final String name;
        final boolean file;
        final int cluster;
        final int seconds;
        final List<Entry> children = new ArrayList<>();

        Entry(byte device, String name, boolean file, int cluster, int seconds) {
            this.device = device;
            this.name = name;
            this.file = file;
            this.cluster = cluster;
            this.seconds = seconds;
        }

        Entry child(int cluster) {
            for (Entry e : children) {
                if (e.cluster == cluster) return e;
            }
            return null;
        }

        void collectFiles(List<Entry> list) {
            for (Entry e : children) {
                if (e.file) list.add(e);
                else e.collectFiles(list);
            }
        }
    }
}
