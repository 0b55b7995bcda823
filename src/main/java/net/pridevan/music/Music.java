/*
 * Decides what the music bar shows and routes its controls. When the game's own Player has a track
 * and either it is playing or the Windows song is not, everything goes to Player; otherwise it
 * goes to a PowerShell helper. tick starts that helper only while want has been called in the last
 * ten seconds, and stops it otherwise. The helper's output lines update the shared volatile song,
 * position and cover, and commands go to its input. Between reports the position is estimated as
 * position plus the time elapsed since positionAt while playing.
 */
package net.pridevan.music;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.List;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.pridevan.PrideVan;

/**
 * What is playing: the game's own player, or on Windows whatever the system is
 * playing, read through a PowerShell helper.
 */
public final class Music {
	private Music() {
	}

	private static final java.util.Set<java.util.UUID> BETA = java.util.Set.of(
			java.util.UUID.fromString("61047afa-21e0-4a21-904e-829f60de1256"));

	/**
	 * True whenever os.name contains "win", ignoring case; nothing else is checked.
	 */
	public static boolean allowed() {
		if (!System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT).contains("win"))
			return false;
		return true;
	}

	/**
	 * A song with a time-stamped position: the bar runs between updates by counting
	 * instead of asking again.
	 */
	public record Song(String title, String artist, String album, long duration, boolean playing) {
	}

	/** The texture the helper's cover picture is drawn into. */
	private static final class_2960 COVER = class_2960.method_60655("pridevan", "music/cover");

	/**
	 * Null means the helper has reported nothing playing, or there is no helper.
	 */
	private static volatile Song song;
	/**
	 * position is in milliseconds; positionAt is the wall-clock time it was last set, and the
	 * running clock counts from there.
	 */
	private static volatile long position, positionAt;
	private static volatile boolean hasCover;
	private static volatile Process helper;
	/**
	 * Read and written only under the Music.class lock, together with helper, so command never
	 * writes to a stream that stop has closed.
	 */
	private static java.io.OutputStream commands;
	/**
	 * Earliest time tick may start another helper; only tick reads or writes it.
	 */
	private static long nextStart;
	// When the UI last looked at the bar; the helper runs only while it is looked at.
	private static volatile long wantedAt;
	/**
	 * Once set, tick does nothing and no helper runs; this class never clears it.
	 */
	private static volatile boolean demo;

	/**
	 * Example: Player holds a paused track while Windows plays a song, so the result is false and
	 * the bar follows Windows. With no Windows song it stays true.
	 */
	public static boolean inGame() {
		var s = song;
		return Player.current() != null && (Player.playing() || s == null || !s.playing());
	}

	public static Song song() {
		var t = Player.current();
		if (t != null && inGame()) {
			// The game's own player is the one playing.
			return new Song(t.title(), t.artist(), t.album(), Player.length(), Player.playing());
		}
		return song;
	}

	public static class_2960 cover() {
		var t = Player.current();
		if (t != null && inGame()) return Covers.get(t.cover());
		return hasCover ? COVER : null;
	}

	/**
	 * Hands a song to the game's own player. Whatever Windows is playing is paused
	 * first.
	 */
	public static void playInGame(List<SpotifyApi.Track> list, int index) {
		var s = song;
		if (s != null && s.playing()) spotifyToggle();
		Player.play(list, index);
	}

	public static long position() {
		// Math.max keeps a negative length from making the position negative.
		if (inGame()) return Math.min(Player.position(), Math.max(Player.length(), 0));
		var s = song;
		if (s == null) return 0;
		// Example: position 54_000, set 3 s ago and playing, gives 57_000, clamped to the song's
		// duration.
		long p = position + (s.playing() ? System.currentTimeMillis() - positionAt : 0);
		return Math.max(0, Math.min(p, s.duration()));
	}

	/** The song list is open; keep the bar warm for a while. */
	public static void want() {
		wantedAt = System.currentTimeMillis();
	}

	public static void tick() {
		if (demo) return;
		long now = System.currentTimeMillis();
		boolean wanted = now - wantedAt < 10_000;
		boolean alive = helper != null && helper.isAlive();
		// A helper that dies at once is retried at most every 15 seconds, not every tick.
		if (wanted && !alive && now > nextStart) {
			nextStart = now + 15_000;
			start();
		}
		// Nobody is looking: the helper stops, the music itself keeps playing.
		if (!wanted && alive) stop();
	}

	private static void start() {
		Thread t = new Thread(() -> {
			try {
				// The bundled script is copied to a temp file because -File needs a path on disk.
				Path script = Files.createTempFile("nitro-media", ".ps1");
				try (InputStream in = Music.class.getResourceAsStream("/assets/pridevan/music/media.ps1")) {
					Files.copy(in, script, StandardCopyOption.REPLACE_EXISTING);
				}
				// The helper reports what Windows is playing and takes commands on its input.
				Process p = new ProcessBuilder("powershell.exe", "-NoLogo", "-NoProfile", "-NonInteractive",
						"-ExecutionPolicy", "Bypass", "-File", script.toString()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
				// Published under the lock so helper and commands always change together.
				synchronized (Music.class) {
					helper = p;
					commands = p.getOutputStream();
				}
				try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
					String line;
					while ((line = r.readLine()) != null)
						// Never accept a line from a helper that has been replaced.
						if (helper == p) accept(line);
				} finally {
					// Only the current helper clears the song, so an old helper ending cannot wipe
					// a newer one's report.
					if (helper == p) {
						song = null;
					}
					p.destroy();
					Files.deleteIfExists(script);
				}
			} catch (Exception e) {
				PrideVan.LOG.warn("Song player helper: {}", e.toString());
			}
		}, "Nitro song player");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Closing input and destroying the process ends the reader loop; since helper is then null,
	 * that thread leaves the song alone, and it is cleared here.
	 */
	public static synchronized void stop() {
		if (helper != null) {
			try {
				commands.close();
			} catch (Exception ignored) {
			}
			helper.destroy();
		}
		helper = null;
		commands = null;
		song = null;
	}

	private static void accept(String line) {
		try {
			// "S " carries JSON with p (position), t, a, l, d (duration) and on (playing); "C "
			// carries a Base64 picture; "N" means nothing plays. A missing key or bad JSON throws
			// and the line is dropped.
			if (line.startsWith("S ")) {
				JsonObject o = JsonParser.parseString(line.substring(2)).getAsJsonObject();
				// The position is stored before the song so the new song is never paired with the
				// old clock.
				position = o.get("p").getAsLong();
				positionAt = System.currentTimeMillis();
				Song next = new Song(o.get("t").getAsString(), o.get("a").getAsString(), o.get("l").getAsString(),
						o.get("d").getAsLong(), o.get("on").getAsBoolean());
				var old = song;
				// A new song has a new face; until it comes there is no face, rather
				// than somebody else's.
				if (old == null || (!old.title().equals(next.title()) || !old.artist().equals(next.artist())
						|| !old.album().equals(next.album())))
					hasCover = false;
				song = next;
			} else if (line.startsWith("C ")) setCover(Covers.decode(Base64.getDecoder().decode(line.substring(2))));
			else if (line.equals("N")) song = null;
		} catch (Exception e) {
			PrideVan.LOG.debug("Song player line: {}", e.toString());
		}
	}

	/**
	 * Example: a 300 by 200 picture gives f = 0.4267, so it is drawn 128 by 85 at (0, 21). The PNG
	 * is uploaded on the game thread, and hasCover is set only after the texture is registered.
	 */
	private static void setCover(java.awt.image.BufferedImage src) throws Exception {
		if (src == null) return;
		// Fitted into a 128 by 128 square, centred.
		int size = 128;
		java.awt.image.BufferedImage small = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = small.createGraphics();
		g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_QUALITY);
		double f = Math.min((double) size / src.getWidth(), (double) size / src.getHeight());
		int w = (int) Math.round(src.getWidth() * f), h = (int) Math.round(src.getHeight() * f);
		g.drawImage(src, (size - w) / 2, (size - h) / 2, w, h, null);
		g.dispose();

		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(small, "png", png);
		class_310.method_1551().execute(() -> {
			try {
				var img = class_1011.method_4309(new java.io.ByteArrayInputStream(png.toByteArray()));
				class_310.method_1551().method_1531().method_4616(COVER, new class_1043(() -> "nitro_song_cover", img));
				hasCover = true;
			} catch (Exception e) {
				PrideVan.LOG.debug("Song cover: {}", e.toString());
			}
		});
	}

	private static void command(String c) {
		// Written on a thread of its own, so the frame that asked is not held up by the helper's pipe.
		Thread t = new Thread(() -> {
			synchronized (Music.class) {
				// With no helper the command is dropped.
				if (commands == null) return;
				try {
					commands.write((c + "\n").getBytes(StandardCharsets.UTF_8));
					commands.flush();
				} catch (Exception ignored) {
				}
			}
		}, "Nitro song command");
		t.setDaemon(true);
		t.start();
	}

	public static void toggle() {
		if (inGame()) Player.toggle();
		else spotifyToggle();
	}

	private static void spotifyToggle() {
		var s = song;
		// Pausing stops the clock the moment we ask, rather than whenever the player
		// decides to tell us.
		if (s != null) {
			// Example: playing, position 10_000 set 2 s ago, becomes 12_000 and stops counting.
			// When resuming, positionAt is reset so counting restarts from the frozen value.
			if (s.playing()) position += System.currentTimeMillis() - positionAt;
			positionAt = System.currentTimeMillis();
			song = new Song(s.title(), s.artist(), s.album(), s.duration(), !s.playing());
		}
		command("toggle");
	}

	/**
	 * Starts a Spotify track by id: through the helper when it runs, otherwise
	 * through a spotify: link.
	 */
	public static void play(String id) {
		// Ids that are not 10 to 40 letters or digits are ignored.
		if (!id.matches("[A-Za-z0-9]{10,40}")) return;
		// The game's own player stops first.
		Player.stop();
		class_310.method_1551().execute(() -> {
			try {
				// Keep other windows from taking the foreground.
				com.sun.jna.Function.getFunction("user32", "LockSetForegroundWindow").invokeInt(new Object[]{1});
			} catch (Throwable ignored) {
			}
			// Checked on the game thread, just before the song would start.
			if (helper != null && helper.isAlive()) command("play " + id);
			else open("spotify:track:" + id);
		});
	}

	public static void next() {
		if (inGame()) Player.next();
		else command("next");
	}

	public static void previous() {
		if (inGame()) Player.previous();
		else command("prev");
	}

	public static void seek(long ms) {
		// Not to the very end, which would hand over to the next song.
		if (inGame()) {
			// Example: length 200_000 and ms 199_900 gives 199_500. A song shorter than 500 ms
			// seeks to 0.
			Player.seek(Math.min(ms, Math.max(0, Player.length() - 500)));
			return;
		}
		var s = song;
		if (s == null) return;
		// The local clock moves at once, before the helper confirms.
		position = Math.max(0, Math.min(ms, s.duration()));
		positionAt = System.currentTimeMillis();
		command("seek " + position);
	}

	public static String time(long ms) {
		long s = ms / 1000;
		// Example: 3_725_000 ms gives "1:02:05"; 65_000 gives "1:05".
		return s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60) : String.format("%d:%02d", s / 60, s % 60);
	}

	/** Opens an https or spotify link with the system's handler. */
	public static void open(String link) {
		// Only web and Spotify links (or the nitro.spotify address), never a file to run.
		if (!link.startsWith("https://") && !link.startsWith("spotify:") && !link.startsWith(SpotifyApi.host("https://"))) return;
		try {
			// url.dll's FileProtocolHandler opens the link with the handler Windows has registered
			// for its scheme.
			new ProcessBuilder("rundll32.exe", "url.dll,FileProtocolHandler", link).start();
		} catch (Exception e) {
			PrideVan.LOG.warn("Could not open link: {}", e.toString());
		}
	}

	/** Shows the bar without Spotify: nothing plays, nothing is asked of Windows. */
	public static void demo() {
		// The helper is stopped first so no real report replaces the sample song. The song is
		// paused, so the bar stays at 54 s.
		stop();
		demo = true;
		song = new Song("Night Drive (Extended Mix)", "The Test Band", "Demo", 174_000, false);
		position = 54_000;
		positionAt = System.currentTimeMillis();
		var im = new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
		var g = im.createGraphics();
		g.setPaint(new java.awt.GradientPaint(0, 0, new java.awt.Color(0xE0218A), 300, 300, new java.awt.Color(0x35105A)));
		g.fillRect(0, 0, 300, 300);
		g.setColor(new java.awt.Color(0xFFD7F0));
		g.fillOval(90, 90, 120, 120);
		g.dispose();
		try {
			setCover(im);
		} catch (Exception ignored) {
		}
	}
}
