/*
 * Plays small silent MP3 files written to a temporary folder to check queue moves, seeking,
 * pausing and the song filter. The player is shared static state, so it is stopped after each
 * test.
 */
package net.pridevan.music;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerTest {
    /**
     * A fresh folder for each test holds the files that silent writes.
     */
    @TempDir
    Path dir;

    @AfterEach
    void end() {
        // Stops playback so a song never carries into the next test.
        Player.stop();
    }

    /** A file of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono, 417 bytes each). */
    private SpotifyApi.Track silent(String name, int frames) throws Exception {
        // Every frame is 417 bytes; only the first four bytes of each are set, the rest stay zero.
        byte[] b = new byte[417 * frames];
        for (int i = 0; i < b.length; i += 417) {
            b[i] = (byte) 0xFF;
            b[i + 1] = (byte) 0xFB;
            b[i + 2] = (byte) 0x90;
            b[i + 3] = (byte) 0xC0;
        }
        Path p = Files.write(dir.resolve(name + ".mp3"), b);
        // The length is frames times 26 ms, so 20 frames give 520 ms; the file URI is passed as
        // both the first and last argument.
        return new SpotifyApi.Track("file:" + p, name, "", "Your file", 0, frames * 26L, "file:" + p);
    }

    @Test
    void playsAFileToItsEndThenTheNext() throws Exception {
        var a = silent("a", 20);
        var b = silent("b", 100);
        Player.play(List.of(a, b), 0);
        assertTrue(Player.isCurrent(a) && Player.playing());
        long until = System.currentTimeMillis() + 5000;
        while (!Player.isCurrent(b) && System.currentTimeMillis() < until) Thread.sleep(10);
        assertTrue(Player.isCurrent(b) && Player.playing(), "" + Player.problem());
    }

    @Test
    void seekSkipsFramesAndPauseHoldsThePosition() throws Exception {
        Player.play(List.of(silent("c", 200)), 0);
        Player.seek(3000);
        Player.toggle();
        Thread.sleep(300);
        assertTrue(!Player.playing() && !Player.loading());
        long at = Player.position();
        // Seeking 3000 ms into the 5200 ms file then pausing must leave the position in [3000,
        // 3100) and not moving.
        assertTrue(at >= 3000 && at < 3100, "" + at);
        Thread.sleep(200);
        assertEquals(at, Player.position());
    }

    @Test
    void previousAtTheFirstSongStaysAndNextAfterTheLastStops() throws Exception {
        var a = silent("d", 100);
        var b = silent("e", 100);
        Player.play(List.of(a, b), 0);
        // Previous on the first song stays on it; two nexts pass the last song, leaving nothing
        // current and nothing playing.
        Player.previous();
        assertTrue(Player.isCurrent(a));
        Player.next();
        Player.next();
        assertNull(Player.current());
        assertTrue(!Player.playing());
    }

    @Test
    void filterMatchesTitleArtistOrAlbumIgnoringCase() {
        var all = Songs.all();
        // A query of only spaces gives back the whole list; the queries below are matched
        // regardless of case.
        assertEquals(all, Songs.filter(all, "  "));
        assertEquals(List.of("Bohemian Rhapsody"), Songs.filter(all, "QUEEN").stream().map(SpotifyApi.Track::title).toList());
        assertEquals(List.of("Levitating"), Songs.filter(all, "nostalgia").stream().map(SpotifyApi.Track::title).toList());
    }
}
