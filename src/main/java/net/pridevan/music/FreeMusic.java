package net.pridevan.music;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

import net.fabricmc.loader.api.FabricLoader;
import net.pridevan.PrideVan;

/**
 * The free music: songs from Audius, plus the player's own mp3 files. Only songs
 * that will actually play are kept.
 */
public final class FreeMusic {
	private FreeMusic() {
	}

	public static final String TERMS = "https://audius.co/legal/api-terms";
	public static final String PRIVACY = "https://audius.co/legal/privacy-policy";
	// The nitro.freemusic setting points it elsewhere, e.g. at a stand-in on this machine.
	private static String api() {
		return System.getProperty("nitro.freemusic", "https://api.audius.co") + "/v1/tracks/";
	}
	// Songs asked for per page.
	public static final int PAGE = 50;

	/** Fifteen minutes; longer songs are left out. */
	private static final long LONGEST = 15 * 60; // seconds

	private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8))
			.followRedirects(HttpClient.Redirect.NORMAL).build();
	private static final ExecutorService POOL = Executors.newFixedThreadPool(2, r -> {
		Thread t = new Thread(r, "Nitro free music");
		t.setDaemon(true);
		return t;
	});

	/** The address to hand the player. */
	static URI stream(String id) {
		if (!id.matches("[A-Za-z0-9]{1,20}"))
			throw new IllegalArgumentException("song id");
		return URI.create(api() + id + "/stream");
	}

	/** A page of songs, and whether it was the last one. */
	public record Page(List<SpotifyApi.Track> songs, boolean end) {
	}

	// The trending chart is read no further than 300 songs, a search no further than 500.
	public static void popular(String genre, int offset, Consumer<Page> ok, Consumer<String> fail) {
		load("trending?time=allTime&limit=" + PAGE + "&offset=" + offset
				+ (genre.isEmpty() ? "" : "&genre=" + URLEncoder.encode(genre, StandardCharsets.UTF_8)), offset + PAGE >= 300, ok, fail);
	}

	public static void search(String text, int offset, Consumer<Page> ok, Consumer<String> fail) {
		load("search?limit=" + PAGE + "&offset=" + offset + "&query="
				+ URLEncoder.encode(text, StandardCharsets.UTF_8), offset + PAGE >= 500, ok, fail);
	}

	private static void load(String path, boolean edge, Consumer<Page> ok, Consumer<String> fail) {
		POOL.execute(() -> {
			try {
				HttpResponse<String> r = HTTP.send(HttpRequest.newBuilder(URI.create(api() + path))
						.timeout(Duration.ofSeconds(12)).header("Accept", "application/json").build(), HttpResponse.BodyHandlers.ofString());
				if (r.statusCode() == 429) {
					fail.accept("Too many searches, try again in a moment");
					return;
				}
				if (r.statusCode() != 200) {
					fail.accept("Free music is not answering (" + r.statusCode() + ")");
					return;
				}
				JsonElement data = JsonParser.parseString(r.body()).getAsJsonObject().get("data");
				int raw = data != null && data.isJsonArray() ? data.getAsJsonArray().size() : 0;
				List<SpotifyApi.Track> out = new ArrayList<>();
				if (raw > 0) for (JsonElement e : data.getAsJsonArray()) {
					var t = track(e.getAsJsonObject());
					if (t != null) out.add(t);
				}
				// A short page is the last one, counted before unplayable songs are dropped.
				ok.accept(new Page(out, edge || raw < PAGE));
			} catch (Exception e) {
				fail.accept("Could not reach the free music");
			}
		});
	}

	private static boolean flag(JsonObject o, String k, boolean missing) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsBoolean() : missing;
	}

	private static String text(JsonObject o, String k) {
		return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString().trim() : "";
	}

	/**
	 * Drops emoji and similar symbols the game font cannot draw; keeps the original
	 * if nothing would be left.
	 */
	private static String plain(String s) {
		String p = s.replaceAll("[\\x{1F000}-\\x{1FFFF}\\x{2600}-\\x{27BF}\\x{FE0F}\\x{200D}\\x{E0000}-\\x{E007F}]", "").replaceAll("\\s+", " ").trim();
		return p.isEmpty() ? s : p;
	}

	private static SpotifyApi.Track track(JsonObject o) {
		// Only songs that can be streamed without a key and are still available.
		if (!flag(o, "is_streamable", true) || flag(o, "is_stream_gated", false) || flag(o, "is_delete", false)
				|| !flag(o, "is_available", true))
			return null;
		String id = text(o, "id"), title = plain(text(o, "title")), date = text(o, "release_date");
		long secs = o.has("duration") && !o.get("duration").isJsonNull() ? o.get("duration").getAsLong() : 0;
		if (!id.matches("[A-Za-z0-9]{1,20}") || title.isEmpty() || secs <= 0 || secs > LONGEST)
			return null;
		String artist = o.has("user") && o.get("user").isJsonObject() ? plain(text(o.getAsJsonObject("user"), "name")) : "";
		// Each mirror is appended, space separated, as another address for the same picture.
		String cover = o.has("artwork") && o.get("artwork").isJsonObject() ? text(o.getAsJsonObject("artwork"), "150x150") : "";
		if (cover.startsWith("https://") && cover.indexOf('/', 8) > 0 && o.getAsJsonObject("artwork").has("mirrors")
				&& o.getAsJsonObject("artwork").get("mirrors").isJsonArray()) {
			String path = cover.substring(cover.indexOf('/', 8));
			for (JsonElement m : o.getAsJsonObject("artwork").getAsJsonArray("mirrors"))
				if (m.getAsString().matches("https://[A-Za-z0-9.-]+")) cover = cover + " " + m.getAsString() + path;
		}
		return new SpotifyApi.Track(id, title, artist, text(o, "genre"),
				date.matches("\\d{4}.*") ? Integer.parseInt(date.substring(0, 4)) : 0, secs * 1000, cover);
	}

	// ---- local files: a music folder next to the skies ---------------------

	public static Path folder() {
		// Next to the skies folder when one is set, otherwise in the game folder.
		String sky = System.getProperty("nitro.skyDir");
		Path up = sky == null || sky.isBlank() ? null : Path.of(sky).toAbsolutePath().getParent();
		return (up != null ? up : FabricLoader.getInstance().getGameDir().toAbsolutePath()).resolve("music");
	}

	public static void openFolder() {
		try {
			Files.createDirectories(folder());
			new ProcessBuilder("explorer.exe", folder().toString()).start();
		} catch (Exception e) {
			PrideVan.LOG.warn("Music folder: {}", e.toString());
		}
	}

	/** The .mp3 files in the music folder, up to four folders deep and at most 2000. */
	public static void files(Consumer<List<SpotifyApi.Track>> ok) {
		POOL.execute(() -> {
			List<SpotifyApi.Track> out = new ArrayList<>();
			if (Files.isDirectory(folder())) try (Stream<Path> s = Files.walk(folder(), 4)) {
				for (Path p : s.filter(f -> f.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".mp3")
						&& Files.isRegularFile(f)).sorted().limit(2000).toList()) out.add(file(p));
			} catch (Exception e) {
				PrideVan.LOG.warn("Music folder: {}", e.toString());
			}
			ok.accept(out);
		});
	}

	private static SpotifyApi.Track file(Path p) {
		String name = p.getFileName().toString().replaceAll("(?i)\\.mp3$", "");
		String title = name, artist = "";
		int dash = name.indexOf(" - ");
		if (dash > 0) {
			artist = name.substring(0, dash).trim();
			title = name.substring(dash + 3).trim();
		}
		String[] tag = {"", ""};
		try {
			tags(p, tag);
		} catch (Exception ignored) {
			// A bad tag is a missing name, not a missing song.
		}
		if (!tag[0].isBlank()) title = tag[0];
		if (!tag[1].isBlank()) artist = tag[1];
		long ms = 0;
		// The length comes from the first frame header; a file without one shows none.
		try (InputStream in = new BufferedInputStream(Files.newInputStream(p))) {
			Header h = new Bitstream(in).readFrame();
			if (h != null) ms = (long) h.total_ms((int) Math.min(Integer.MAX_VALUE, Files.size(p)));
		} catch (Exception ignored) {
			// no length then
		}
		return new SpotifyApi.Track("file:" + p, title, artist, "Your file", 0, ms, "file:" + p);
	}

	/**
	 * Reads the ID3v2.3 or v2.4 title and artist into out and returns the attached
	 * picture, or null.
	 */
	static byte[] tags(Path p, String[] out /* title, artist */) throws Exception {
		try (var in = new DataInputStream(new BufferedInputStream(Files.newInputStream(p)))) {
			byte[] head = in.readNBytes(10);
			if (head.length < 10 || head[0] != 'I' || head[1] != 'D' || head[2] != '3' || head[3] < 3 || head[3] > 4 || (head[5] & 0xC0) != 0)
				return null;
			int left = sync(head, 6);
			byte[] picture = null;
			while (left > 10) {
				byte[] f = in.readNBytes(10);
				if (f.length < 10 || f[0] == 0) break;
				String id = new String(f, 0, 4, StandardCharsets.ISO_8859_1);
				// ID3v2.3 lengths are plain, v2.4's are synchsafe.
				int size = head[3] == 4 ? sync(f, 4) : ((f[4] & 255) << 24) | ((f[5] & 255) << 16) | ((f[6] & 255) << 8) | (f[7] & 255);
				left -= 10 + size;
				if (size < 0 || left < 0) break;
				if (size <= 1 || size >= 8_000_000 || !(id.equals("TIT2") || id.equals("TPE1") || id.equals("APIC"))) {
					in.skipNBytes(size);
					continue;
				}
				byte[] b = in.readNBytes(size);
				if (b.length < size) break;
				Charset cs = b[0] == 1 ? StandardCharsets.UTF_16 : b[0] == 2 ? StandardCharsets.UTF_16BE
						: b[0] == 3 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
				if (!id.equals("APIC")) {
					out[id.equals("TIT2") ? 0 : 1] = new String(b, 1, b.length - 1, cs).split("\u0000")[0].trim();
					continue;
				}
				// Skip the mime type and the picture type, then the description, whose
				// terminator is two bytes long in UTF-16.
				int i = 1;
				while (i < b.length && b[i] != 0)
					i++;
				i += 2;
				if (b[0] == 1 || b[0] == 2)
					while (i + 1 < b.length && (b[i] != 0 || b[i + 1] != 0))
						i += 2;
				else
					while (i < b.length && b[i] != 0)
						i++;
				i += b[0] == 1 || b[0] == 2 ? 2 : 1;
				if (i < b.length) picture = Arrays.copyOfRange(b, i, b.length);
			}
			return picture;
		}
	}

	private static int sync(byte[] b, int at) {
		return ((b[at] & 127) << 21) | ((b[at + 1] & 127) << 14) | ((b[at + 2] & 127) << 7) | (b[at + 3] & 127);
	}
}
