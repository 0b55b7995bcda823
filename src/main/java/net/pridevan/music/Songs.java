/*
 * The Nitro song list and the helpers the music screen lists songs with.
 */
package net.pridevan.music;

import java.util.List;
import java.util.Locale;

public final class Songs {
    private Songs() {
    }

    /** The built-in songs, by Spotify id, spread over the year chips. */
    public static List<SpotifyApi.Track> all() {
        return SONGS;
    }

    private static final List<SpotifyApi.Track> SONGS = List.of(
            song("0VjIjW4GlUZAMYd2vXMi3b", "Blinding Lights", "The Weeknd", "After Hours", 2020, 200_040),
            song("39LLxExYz6ewLAcYrzQQyP", "Levitating", "Dua Lipa", "Future Nostalgia", 2020, 203_064),
            song("7qiZfU4dY1lWllzX7mPBI3", "Shape of You", "Ed Sheeran", "Divide", 2017, 233_712),
            song("32OlwWuMpZ6b0aN2RZOeMS", "Uptown Funk", "Mark Ronson, Bruno Mars", "Uptown Special", 2014, 269_666),
            song("003vvx7Niy0yvhvHt4a68B", "Mr. Brightside", "The Killers", "Hot Fuss", 2004, 222_973),
            song("2WfaOiMkCvy7F5fcp2zZ8L", "Take on Me", "a-ha", "Hunting High and Low", 1985, 225_280),
            song("4u7EnebtmKWzUH433cf5Qv", "Bohemian Rhapsody", "Queen", "A Night at the Opera", 1975, 354_320));

    private static SpotifyApi.Track song(String id, String title, String artist, String album, int year, long ms) {
        return new SpotifyApi.Track(id, title, artist, album, year, ms, "");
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
