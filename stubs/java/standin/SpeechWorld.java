package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in shared place (not part of any SDK): what the simulated person said to the speaker last
 * (set by the speaker stand-in, read by the speech-recognition stand-ins) and what the
 * speech-synthesis stand-ins spoke (so a try or a test can read what the app said).
 */
public final class SpeechWorld {
    private static volatile String lastUtterance;
    private static final List<String> spoken = new ArrayList<>();

    private SpeechWorld() {
    }

    public static void setLastUtterance(String text) {
        lastUtterance = text;
    }

    public static String getLastUtterance() {
        return lastUtterance;
    }

    public static synchronized void logSpoken(String text) {
        spoken.add(text);
        System.out.println("[TTS] " + text);
    }

    public static synchronized List<String> getSpoken() {
        return new ArrayList<>(spoken);
    }

    public static synchronized void reset() {
        spoken.clear();
        lastUtterance = null;
    }
}
