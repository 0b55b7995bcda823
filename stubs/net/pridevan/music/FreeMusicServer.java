/*
 * Stand-in for the free-music API FreeMusic calls (its nitro.freemusic setting,
 * http://127.0.0.1:PORT): a small server on loopback with a catalogue of its own.
 * GET /v1/tracks/trending?limit&offset[&genre] pages through the catalogue (of that genre), and
 * /v1/tracks/search?limit&offset&query through the tracks whose title, artist or genre holds the
 * query, both as {data: [{id, title, user: {name}, genre, duration, is_streamable, artwork: {150x150}}]};
 * GET /v1/tracks/ID/stream answers the track's mp3, a tone of its own pitch made at start, and
 * /v1/tracks/ID/artwork (the artwork's address) its cover, a PNG of its own colour.
 * Start: FreeMusicServer [PORT] (default 8766).
 */
package net.pridevan.music;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public final class FreeMusicServer {
    record Tune(String id, String title, String artist, String genre, int band) {
    }

    static final List<Tune> TUNES = List.of(
            new Tune("t1", "Low Tone", "The Loopbacks", "Electronic", 0),
            new Tune("t2", "Middle Tone", "The Loopbacks", "Lo-Fi", 2),
            new Tune("t3", "High Tone", "Sine Street", "Pop", 4),
            new Tune("t4", "Whistle", "Sine Street", "Rock", 6));
    static final int SECONDS = 20;
    private final Map<String, byte[]> mp3 = new HashMap<>(), png = new HashMap<>();
    private final HttpServer server;

    public FreeMusicServer(int port) throws IOException {
        for (Tune t : TUNES) {
            mp3.put(t.id(), tone(t.band(), SECONDS));
            png.put(t.id(), cover(Color.HSBtoRGB(t.band() / 8f, 0.6f, 0.9f)));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/tracks/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        var s = new FreeMusicServer(args.length > 0 ? Integer.parseInt(args[0]) : 8766);
        System.out.println("Free music stand-in on http://127.0.0.1:" + s.port());
    }

    /**
     * An MPEG-1 Layer I stream (48 kHz mono, 64 kbit/s, 8 ms frames), written bit by bit: each frame
     * gives the even subband band 4-bit samples of changing sign, which decode to a tone of (band + 1) * 750 Hz.
     */
    static byte[] tone(int band, int seconds) {
        byte[] out = new byte[seconds * 125 * 64];
        for (int f = 0, at = 0; f < seconds * 125; f++, at = f * 512) {
            at = bits(out, at, 32, 0xFFFF24C0);
            for (int b = 0; b < 32; b++) at = bits(out, at, 4, b == band ? 3 : 0);
            at = bits(out, at, 6, 6);
            for (int i = 0; i < 12; i++) at = bits(out, at, 4, i % 2 == 0 ? 12 : 4);
        }
        return out;
    }

    /** A cover: a 64 by 64 PNG of one colour. */
    static byte[] cover(int rgb) throws IOException {
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) im.setRGB(i % 64, i / 64, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    private static int bits(byte[] out, int at, int n, int v) {
        for (int i = n - 1; i >= 0; i--, at++) if ((v >>> i & 1) != 0) out[at / 8] |= (byte) (0x80 >>> at % 8);
        return at;
    }

    private void handle(HttpExchange x) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        String what = x.getRequestURI().getPath().substring("/v1/tracks/".length());
        byte[] body = null;
        String type = "application/json";
        if (what.endsWith("/stream")) {
            body = mp3.get(what.substring(0, what.length() - 7));
            type = "audio/mpeg";
        } else if (what.endsWith("/artwork")) {
            body = png.get(what.substring(0, what.length() - 8));
            type = "image/png";
        } else if (what.equals("trending") || what.equals("search")) {
            String genre = q.getOrDefault("genre", ""), text = q.getOrDefault("query", "").toLowerCase(Locale.ROOT);
            List<Tune> hits = TUNES.stream().filter(t -> what.equals("trending") ? genre.isEmpty() || genre.equals(t.genre())
                    : (t.title() + " " + t.artist() + " " + t.genre()).toLowerCase(Locale.ROOT).contains(text)).toList();
            int from = Math.min(hits.size(), Integer.parseInt(q.getOrDefault("offset", "0")));
            JsonArray data = new JsonArray();
            for (Tune t : hits.subList(from, Math.min(hits.size(), from + Integer.parseInt(q.getOrDefault("limit", "50"))))) {
                JsonObject o = new JsonObject(), user = new JsonObject(), art = new JsonObject();
                o.addProperty("id", t.id());
                o.addProperty("title", t.title());
                user.addProperty("name", t.artist());
                o.add("user", user);
                o.addProperty("genre", t.genre());
                o.addProperty("duration", SECONDS);
                o.addProperty("is_streamable", true);
                art.addProperty("150x150", "http://127.0.0.1:" + port() + "/v1/tracks/" + t.id() + "/artwork");
                o.add("artwork", art);
                data.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("data", data);
            body = o.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, body.length);
        x.getResponseBody().write(body);
        x.close();
    }
}
