/*
 * Plays a list of tracks in the game: the current one, whether it plays, where it is, its length,
 * the loudest recent sample (peak) and any problem.
 */
package net.pridevan.music;

import java.util.List;
import java.util.function.DoubleSupplier;

public final class Player {
    public static DoubleSupplier volume = () -> 0.5;
    public static volatile float peak;
    private static List<SpotifyApi.Track> list = List.of();
    private static int index = -1;
    private static boolean playing;

    private Player() {
    }

    public static SpotifyApi.Track current() {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public static boolean isCurrent(SpotifyApi.Track t) {
        return t != null && t.equals(current());
    }

    public static boolean playing() {
        return playing;
    }

    public static boolean loading() {
        return false;
    }

    public static long position() {
        return 0;
    }

    public static long length() {
        SpotifyApi.Track t = current();
        return t == null ? 0 : t.duration();
    }

    public static String problem() {
        return null;
    }

    public static void play(List<SpotifyApi.Track> tracks, int at) {
        list = List.copyOf(tracks);
        index = at;
    }

    public static void toggle() {
        playing = !playing && current() != null;
    }

    public static void seek(long ms) {
    }

    public static void next() {
    }

    public static void previous() {
    }

    public static void stop() {
        playing = false;
        index = -1;
    }
}
