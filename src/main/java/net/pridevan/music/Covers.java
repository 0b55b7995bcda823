/*
 * Loads cover art in the background and keeps it as textures. get accepts https URLs (and those at
 * the nitro.freemusic address), file: paths or 24-character hex hashes; it returns a loaded texture
 * or starts one load and returns null. A
 * load on the four-thread pool fetches the bytes from file tags or over HTTP, decodes them, scales
 * them down and encodes them as PNG. It then hands the result to ready through execute, which
 * registers the texture. READY holds at most KEEP textures, BUSY the loads in flight, and FAILED
 * the values not tried again until retry.
 */
package net.pridevan.music;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.pridevan.PrideVan;

import org.lwjgl.stb.STBImage;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * Cover art for song rows, loaded in the background, scaled down on the
 * client and kept as textures.
 */
public final class Covers
{
	private Covers()
	{
	}

	/**
	 * Used both as the most textures kept and as the largest image side kept unscaled.
	 */
	private static final int KEEP = 160;

	private static final HttpClient HTTP = HttpClient.newBuilder()
		.connectTimeout(Duration.ofSeconds(3)).build();

	/**
	 * Daemon threads so pending loads do not keep the process running.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(4, r ->
	{
		Thread t = new Thread(r, "Nitro covers");
		t.setDaemon(true);
		return t;
	});

	/** Ready textures, least recently used first. */
	private static final Map<String, class_2960> READY =
		new LinkedHashMap<>(64, 0.75f, true);

	/**
	 * Values with a load in flight, so one value is never loaded twice at once.
	 */
	private static final Set<String> BUSY = new HashSet<>();

	private static final Set<String> FAILED = new HashSet<>();

	/** The cover texture to draw right now, or null while it loads or for a hash that failed. */
	public static class_2960 get(String hash)
	{
		// Any other form is rejected before the caches are touched.
		if (hash == null || !(hash.startsWith("https://") || hash.startsWith("file:")
			|| hash.startsWith(System.getProperty("nitro.freemusic", "https://")) || hash.matches("[0-9a-f]{24}")))
			return null;
		class_2960 id = READY.get(hash);
		if (id != null)
			return id;
		// No more than 24 loads at once; a value already in BUSY makes add return false and starts
		// nothing.
		if (BUSY.size() >= 24 || FAILED.contains(hash) || !BUSY.add(hash))
			return null;

		POOL.execute(() ->
		{
			byte[] png = null;
			try
			{
				byte[] raw = null;
				if (hash.startsWith("file:"))
					// A local track, the cover comes from the file's tags
					raw = FreeMusic.tags(Path.of(hash.substring(5)), new String[2]);
				else
				{
					// A bare hash is appended to the image address (the nitro.spotify one when set);
					// a URL is used as it is and may hold several URLs separated by spaces.
					String slugs = hash.matches("[0-9a-f]{24}")
						? SpotifyApi.host("https://i.scdn.co") + "/image/ab67616d00004851" + hash : hash;
					// Try each space-separated URL until one answers
					for (String url : slugs.split(" "))
					{
						try
						{
							HttpResponse<byte[]> resp = HTTP.send(
								HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(6)).build(),
								HttpResponse.BodyHandlers.ofByteArray());
							// Other statuses, bodies of 2,000,000 bytes or more, and IO errors
							// fall through to the next URL.
							if (resp.statusCode() == 200 && resp.body().length < 2_000_000)
							{
								raw = resp.body();
								break;
							}
						}
						catch (IOException ignored)
						{
						}
					}
				}
				// Unreadable data makes decode return null, and fit passes null on, so png stays
				// null and the failure is logged.
				BufferedImage cut = raw == null ? null : fit(decode(raw));
				// A file without cover art fails quietly
				if (raw == null && hash.startsWith("file:"))
					png = new byte[0];
				if (cut != null)
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					ImageIO.write(cut, "png", out);
					png = out.toByteArray();
				}
			}
			catch (Throwable e)
			{
				PrideVan.LOG.warn("Song row cover: {}", e.toString());
			}
			byte[] done = png;
			// The catch lets every load reach this line, so ready removes the value from BUSY.
			class_310.method_1551().execute(() -> ready(hash, done));
		});
		return null;
	}

	static BufferedImage decode(byte[] stream)
	{
		// The bytes are copied into native memory for the STB decoder and freed in the outer
		// finally.
		ByteBuffer buffer = MemoryUtil.memAlloc(stream.length).put(stream).flip();
		try (MemoryStack st = MemoryStack.stackPush())
		{
			IntBuffer w = st.mallocInt(1), h = st.mallocInt(1), ch = st.mallocInt(1);
			// Asking for 4 channels gives RGBA for every pixel whatever the source holds.
			ByteBuffer pixels = STBImage.stbi_load_from_memory(buffer, w, h, ch, 4);
			if (pixels == null)
				return null;
			try
			{
				BufferedImage image = new BufferedImage(w.get(0), h.get(0), BufferedImage.TYPE_INT_ARGB);
				int i = 0;
				for (int y = 0; y < image.getHeight(); y++)
					for (int x = 0; x < image.getWidth(); x++, i += 4)
						image.setRGB(x, y, (pixels.get(i + 3) & 0xFF) << 24
							| (pixels.get(i) & 0xFF) << 16 | (pixels.get(i + 1) & 0xFF) << 8
							| (pixels.get(i + 2) & 0xFF));
				return image;
			}
			finally
			{
				STBImage.stbi_image_free(pixels);
			}
		}
		finally
		{
			MemoryUtil.memFree(buffer);
		}
	}

	private static BufferedImage fit(BufferedImage image)
	{
		// Images whose longest side is at most 160 are kept as they are.
		if (image == null || Math.max(image.getWidth(), image.getHeight()) <= KEEP)
			return image;
		// The longest side becomes 150; 640 by 480 gives s = 0.234 and 150 by 112, and the max
		// keeps a thin side at 1 pixel or more.
		double s = (double) (KEEP - 10) / Math.max(image.getWidth(), image.getHeight());
		BufferedImage out = new BufferedImage(
			Math.max(1, (int) (image.getWidth() * s)), Math.max(1, (int) (image.getHeight() * s)),
			BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, out.getWidth(), out.getHeight(), null);
		g.dispose();
		return out;
	}

	private static void ready(String hash, byte[] png)
	{
		BUSY.remove(hash);
		if (png == null || png.length == 0)
		{
			FAILED.add(hash);
			if (png == null)
				PrideVan.LOG.warn("Song row cover {} did not load", hash);
			return;
		}
		try
		{
			class_1011 img = class_1011.method_4309(new ByteArrayInputStream(png));
			class_2960 id = class_2960.method_60655("pridevan",
				"music/row_" + UUID.nameUUIDFromBytes(hash.getBytes(StandardCharsets.UTF_8)));
			class_310.method_1551().method_1531().method_4616(id,
				new class_1043(() -> "nitro_row_cover", img));
			READY.put(hash, id);
			// Release the least recently used covers beyond KEEP
			Iterator<class_2960> old = READY.values().iterator();
			while (READY.size() > KEEP && old.hasNext())
			{
				class_310.method_1551().method_1531().method_4615(old.next());
				old.remove();
			}
		}
		catch (Exception e)
		{
			FAILED.add(hash);
			PrideVan.LOG.warn("Song row cover: {}", e.toString());
		}
	}

	/** Drops the failures so they are tried again. */
	public static void retry()
	{
		// get then treats these values as new and loads them again.
		FAILED.clear();
	}
}
