/*
 * Plays a list of tracks in the game: the current one, whether it plays, where it is, its length,
 * the loudest recent sample (peak) and any problem.
 */
package net.pridevan.music;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.DoubleSupplier;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public final class Player {
    /**
     * Read once per decoded frame and clamped to 0..1 there, so a replacement supplier takes
     * effect within one frame and out-of-range values are harmless.
     */
    public static DoubleSupplier volume = () -> 0.5;
    /**
     * The loudest absolute sample of the last played frame over 32768, capped at 1. It is zeroed
     * on start, stop, pause and failure.
     */
    public static volatile float peak;
    /**
     * One client serves every streamed open; the 8 s limit covers connecting only, and each
     * request adds its own 12 s timeout.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8))
            .followRedirects(HttpClient.Redirect.NORMAL).build();
    /**
     * List.copyOf keeps play's list unchanged by later edits to the caller's list; volatile lets
     * the decode thread and readers see each new list.
     */
    private static volatile List<SpotifyApi.Track> list = List.of();
    /**
     * -1 means no track; current() also treats any out-of-range value as none.
     */
    private static volatile int index = -1;
    /**
     * playing is the wanted state, polled by the decode thread every 20 ms while false; loading
     * runs from start until the first decoded frame has tried to open a line, or until failure.
     */
    private static volatile boolean playing, loading;
    /**
     * Milliseconds into the track, set after each played frame, and only while that frame's run is
     * still current.
     */
    private static volatile long position;
    private static volatile String problem;
    // Bumped on every start and stop; a playing thread ends once it no longer matches.
    private static volatile int run;
    /**
     * Only touched under the Player lock; toggle uses isAlive to tell a run that ended on a
     * problem from a pause.
     */
    private static Thread thread;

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
        return loading;
    }

    public static long position() {
        return position;
    }

    /**
     * Taken from the track's stored duration, not from the stream; 0 with no track.
     */
    public static long length() {
        SpotifyApi.Track t = current();
        return t == null ? 0 : t.duration();
    }

    public static String problem() {
        return problem;
    }

    public static synchronized void play(List<SpotifyApi.Track> tracks, int at) {
        list = List.copyOf(tracks);
        index = at;
        playing = true;
        start(0);
    }

    /**
     * Three cases: no track forces false; a paused song whose thread has died restarts at the last
     * position; otherwise only the flag flips and the running thread pauses or resumes on its next
     * poll.
     */
    public static synchronized void toggle() {
        if (current() == null) playing = false;
        // A song that stopped on a problem starts again where it was.
        else if (!playing && (thread == null || !thread.isAlive())) {
            playing = true;
            start(position);
        } else playing = !playing;
    }

    /**
     * Negative times clamp to 0. playing is left as is, so a paused seek loads, then waits paused
     * at the new point.
     */
    public static synchronized void seek(long ms) {
        if (current() != null) start(Math.max(0, ms));
    }

    /** The next song; after the last one the player stops. */
    public static synchronized void next() {
        // On the last track, or with an empty list (0 >= 0), this stops instead of advancing.
        if (index + 1 >= list.size()) {
            stop();
            return;
        }
        index++;
        playing = true;
        start(0);
    }

    /** The song before; the first one starts again. */
    public static synchronized void previous() {
        // At index 0, Math.max keeps 0 and the same track restarts from 0.
        if (current() == null) return;
        index = Math.max(0, index - 1);
        playing = true;
        start(0);
    }

    /**
     * Bumping run ends the decode thread at its next check; the thread is not joined, and its own
     * guards keep it from writing state afterwards.
     */
    public static synchronized void stop() {
        run++;
        playing = loading = false;
        index = -1;
        position = 0;
        peak = 0;
        problem = null;
    }

    /**
     * Every caller holds the Player lock. mine and t are captured now, so a later index change or
     * start cannot alter what this thread plays or reports.
     */
    private static void start(long from) {
        int mine = ++run;
        SpotifyApi.Track t = current();
        loading = true;
        problem = null;
        position = from;
        peak = 0;
        thread = new Thread(() -> decode(mine, t, from), "Nitro player");
        thread.setDaemon(true);
        thread.start();
    }

    private static InputStream open(SpotifyApi.Track t) throws Exception {
        // A "file:" id is read as a local path after its five-character prefix.
        if (t.id().startsWith("file:")) return Files.newInputStream(Path.of(t.id().substring(5)));
        HttpResponse<InputStream> r = HTTP.send(HttpRequest.newBuilder(FreeMusic.stream(t.id()))
                .timeout(Duration.ofSeconds(12)).build(), HttpResponse.BodyHandlers.ofInputStream());
        // Any status but 200 closes the body and throws; decode's catch turns that into a problem.
        if (r.statusCode() != 200) {
            r.body().close();
            throw new IllegalStateException("status " + r.statusCode());
        }
        return r.body();
    }

    /** Decodes the track from `from` ms on until it ends or another start or stop comes. */
    private static void decode(int mine, SpotifyApi.Track t, long from) {
        SourceDataLine line = null;
        // Set only when readFrame returns null at the stream's end; only then does the tail drain
        // and next() run.
        boolean ended = false;
        try (InputStream in = new BufferedInputStream(open(t))) {
            Bitstream bits = new Bitstream(in);
            Decoder decoder = new Decoder();
            // at is the start time in ms of the current frame, summed from each header; began is
            // the nanoTime origin for pacing, where 0 means unset.
            double at = 0;
            long began = 0;
            boolean opened = false;
            while (mine == run) {
                Header h = bits.readFrame();
                if (h == null) {
                    ended = true;
                    break;
                }
                // Frames before the seek point are skipped without decoding.
                if (at + h.ms_per_frame() <= from) {
                    at += h.ms_per_frame();
                    bits.closeFrame();
                    continue;
                }
                SampleBuffer s = (SampleBuffer) decoder.decodeFrame(h, bits);
                bits.closeFrame();
                // The line opens once, in the first decoded frame's format: 16-bit signed
                // little-endian, matching the bytes built below. If it fails, playback goes on
                // silently, paced by the clock.
                if (!opened) {
                    opened = true;
                    try {
                        line = AudioSystem.getSourceDataLine(new AudioFormat(s.getSampleFrequency(), 16, s.getChannelCount(), true, false));
                        line.open();
                    } catch (Exception | LinkageError e) {
                        line = null;
                        problem = "No sound device";
                    }
                    loading = false;
                }
                // While paused the line stops and began resets, so the clock restarts from the
                // current point on resume.
                while (!playing && mine == run) {
                    if (line != null) line.stop();
                    peak = 0;
                    began = 0;
                    Thread.sleep(20);
                }
                if (mine != run) break;
                // Backdates the origin by the time already played: from 0 with at 1000 ms, began
                // is now minus 1,000,000,000 ns.
                if (began == 0) began = System.nanoTime() - (long) ((at - from) * 1e6);
                short[] b = s.getBuffer();
                int n = s.getBufferLength();
                // Two bytes per sample, low byte first, for the little-endian format.
                byte[] out = new byte[n * 2];
                double v = Math.max(0, Math.min(1, volume.getAsDouble()));
                int loud = 0;
                for (int i = 0; i < n; i++) {
                    // b[i] is promoted to int, so Math.abs(-32768) is 32768 and the peak reaches
                    // exactly 1.
                    loud = Math.max(loud, Math.abs(b[i]));
                    int x = (int) (b[i] * v);
                    out[2 * i] = (byte) x;
                    out[2 * i + 1] = (byte) (x >> 8);
                }
                peak = Math.min(1f, loud / 32768f);
                at += h.ms_per_frame();
                // line.write blocks until the device takes the data, and that paces the loop.
                if (line != null) {
                    line.start();
                    line.write(out, 0, out.length);
                } else {
                    // Without a line the clock keeps the pace.
                    long wait = began + (long) ((at - from) * 1e6) - System.nanoTime();
                    if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                }
                // Taking the lock with start and stop keeps a stale thread from overwriting the
                // position that a newer run has set.
                synchronized (Player.class) {
                    if (mine == run) position = (long) at;
                }
            }
            if (ended && line != null) line.drain();
        } catch (Exception | LinkageError e) {
            // Only the current run reports a failure; a replaced thread ends quietly.
            if (mine == run) {
                problem = "Could not play " + t.title();
                playing = loading = false;
                peak = 0;
            }
        } finally {
            if (line != null) line.close();
        }
        synchronized (Player.class) {
            // The run check stops a stopped or replaced run from skipping ahead.
            if (ended && mine == run) next();
        }
    }
}
