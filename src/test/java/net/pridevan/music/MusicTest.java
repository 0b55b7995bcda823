/*
 * Checks the music sources and players against local servers and a helper file: a free-music page
 * that plays, a song account signed in through the browser and searched, the songs tab after a
 * switch, and the system song read from the helper. Each test sets a system property to point its
 * client at its server and clears it, with the server and playback, in a finally block.
 */
package net.pridevan.music;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import net.minecraft.class_310;
import net.pridevan.Game;
import net.pridevan.gui.MusicScreen;

/** Needs stubs/bin on PATH (the media helper and browser stand-ins). */
class MusicTest {
    /**
     * Polls every 50 ms for up to 15 seconds and does not fail by itself; callers assert
     * afterwards.
     */
    private static void await(BooleanSupplier ok) throws InterruptedException {
        for (long until = System.currentTimeMillis() + 15_000; !ok.getAsBoolean() && System.currentTimeMillis() < until; )
            Thread.sleep(50);
    }

    @Test
    void freeMusicListsPopularTracksAndOnePlays() throws Exception {
        var server = new FreeMusicServer(0);
        System.setProperty("nitro.freemusic", "http://127.0.0.1:" + server.port());
        try {
            var page = new CompletableFuture<FreeMusic.Page>();
            // A failure reason is turned into an AssertionError so get rethrows it rather than
            // timing out.
            FreeMusic.popular("Pop", 0, page::complete, why -> page.completeExceptionally(new AssertionError(why)));
            List<SpotifyApi.Track> songs = page.get(15, TimeUnit.SECONDS).songs();
            assertEquals(List.of("High Tone"), songs.stream().map(SpotifyApi.Track::title).toList());
            Player.play(songs, 0);
            // Waits until playback is past 500 ms and a peak level was seen; the assertion's
            // message carries the position and any problem.
            await(() -> Player.position() > 500 && Player.peak > 0);
            assertTrue(Player.position() > 500 && Player.peak > 0, Player.position() + " " + Player.problem());
        } finally {
            Player.stop();
            System.clearProperty("nitro.freemusic");
            server.stop();
        }
    }

    @Test
    void songAccountSignsInThroughTheBrowserAndSearches() throws Exception {
        Game.start();
        var server = new SongAccountServer(0);
        System.setProperty("nitro.spotify", "http://127.0.0.1:" + server.port());
        try {
            // The 32-character hex client id must be accepted before connecting.
            assertTrue(SpotifyApi.setClientId("0123456789abcdef0123456789abcdef"));
            var done = new CompletableFuture<String>();
            SpotifyApi.connect(why -> done.complete(String.valueOf(why)));
            // The connect callback gets null on success; String.valueOf turns that into "null", so
            // any other text is a failure reason.
            assertEquals("null", done.get(20, TimeUnit.SECONDS));
            var found = new CompletableFuture<List<SpotifyApi.Track>>();
            SpotifyApi.search("ferrymen", 0, found::complete, why -> found.completeExceptionally(new AssertionError(why)));
            assertEquals(List.of("Harbor Lights", "Slow Train"),
                    found.get(15, TimeUnit.SECONDS).stream().map(SpotifyApi.Track::title).toList());
        } finally {
            SpotifyApi.disconnect();
            System.clearProperty("nitro.spotify");
            server.stop();
        }
    }

    @Test
    void theSongsTabShowsItsOwnListAgainAfterFreeMusic() throws Exception {
        class_310 mc = Game.start();
        mc.method_1507(new MusicScreen(null));
        // Each run ends with a frame, which lays out the tabs that the next click hits.
        Game.run("wait 1");
        // 259, 45 hits the free-music tab and 130, 45 the songs tab.
        Game.run("click 259 45", "wait 2");
        Game.run("click 130 45", "wait 1");
        // The fifth row's cover square: the built-in list has seven songs, the free one fewer.
        assertEquals(0xFF333333, mc.method_1522().image.getRGB(147, 305));
        mc.method_1507(null);
    }

    @Test
    void theSystemSongComesFromTheHelperAndPauseGoesBackToIt() throws Exception {
        // One line of title, artist, album and seconds; 195 seconds must come out as 195_000 ms in
        // the song.
        Files.writeString(MediaHelper.file(), "Copper Sky | Mina Vale | Copper Sky | 195\n");
        try {
            // Music reads the helper's file only after want and a tick.
            Music.want();
            Music.tick();
            await(() -> Music.song() != null);
            assertEquals(new Music.Song("Copper Sky", "Mina Vale", "Copper Sky", 195_000, true), Music.song());
            Music.toggle();
            // Reports after the pause still say paused, at a standing position.
            Thread.sleep(1500);
            long at = Music.position();
            Thread.sleep(1000);
            assertFalse(Music.song().playing());
            assertEquals(at, Music.position());
        } finally {
            Music.stop();
            Files.deleteIfExists(MediaHelper.file());
        }
    }
}
