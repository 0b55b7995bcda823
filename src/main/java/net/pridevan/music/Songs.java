/*
 * The Nitro song list and the helpers the music screen lists songs with.
 */
package net.pridevan.music;

import java.util.List;
import java.util.Locale;

public final class Songs {
    private Songs() {
    }

    public static List<SpotifyApi.Track> all() {
        return List.of();
    }

    /** The tracks whose title, artist or album holds text, ignoring case; all when text is blank. */
    public static List<SpotifyApi.Track> filter(List<SpotifyApi.Track> list, String text) {
        String t = text.trim().toLowerCase(Locale.ROOT);
        if (t.isEmpty()) return list;
        return list.stream().filter(s -> (s.title() + " " + s.artist() + " " + s.album())
                .toLowerCase(Locale.ROOT).contains(t)).toList();
    }

    /** Whether the system's song now is this track. */
    public static boolean playing(SpotifyApi.Track t, Music.Song now) {
        return now != null && now.title().equalsIgnoreCase(t.title()) && now.artist().equalsIgnoreCase(t.artist());
    }
}
