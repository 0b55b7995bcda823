/*
 * Stand-in for the song account's sign-in and web API SpotifyApi calls (its nitro.spotify setting,
 * http://127.0.0.1:PORT), on loopback, keeping its state in memory and signing anyone in.
 * GET /authorize (PKCE, S256) answers at once with a redirect to redirect_uri carrying a code and
 * the state; POST /api/token trades that code and its verifier, or a refresh token, for
 * {access_token, expires_in, refresh_token} (400 otherwise); GET /image/ID answers a cover, a PNG of
 * the colour the ID's last six hex digits name. /v1/... needs "Authorization: Bearer
 * ACCESS" (401 otherwise): /v1/search?q&offset&limit lists the catalogue's tracks whose name,
 * artist or album holds q, /v1/me/tracks?offset&limit the saved ones, each with its album's cover
 * (of the album's own colour) in album.images; /v1/me/player/devices names this computer, and
 * PUT /v1/me/player/play {uris} plays the known ones there: they are written into the media helper
 * stand-in's song file (MediaHelper), their covers beside it, so the system's song becomes them.
 * Start: SongAccountServer [PORT] (default 8767).
 */
package net.pridevan.music;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends every request to one handler that branches on the path, so the sign-in, token, image and
 * API routes share the three in-memory stores. A code stored by /authorize is removed by the first
 * authorization_code token request that names it, whether or not that request then succeeds.
 * Access and refresh tokens are only ever added to their sets. Any /v1 request is checked against
 * the access set before it is routed. A cover's colour is written into the image address and read
 * back from its last six hex digits.
 */
public final class SongAccountServer {
    record Song(String id, String name, String artist, String album, String date, long ms, boolean saved) {
    }

    static final List<Song> SONGS = List.of(
            new Song("sa00000000000000000001", "Morning Static", "Quiet Radio", "Dial Tones", "2021-03-05", 184_000, true),
            new Song("sa00000000000000000002", "Paper Lanterns", "Quiet Radio", "Dial Tones", "2021-03-05", 201_000, false),
            new Song("sa00000000000000000003", "Harbor Lights", "The Ferrymen", "Tides", "2019", 232_000, true),
            new Song("sa00000000000000000004", "Slow Train", "The Ferrymen", "Tides", "2019", 247_000, false),
            new Song("sa00000000000000000005", "Copper Sky", "Mina Vale", "Copper Sky", "2023-09-01", 195_000, true));
    /** Code -> the challenge and redirect it was given for. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Set<String> access = ConcurrentHashMap.newKeySet(), refresh = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public SongAccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        var s = new SongAccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 8767);
        System.out.println("Song account stand-in on http://127.0.0.1:" + s.port());
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String s256(String verifier) throws Exception {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
    }

    private JsonObject tokens(boolean withRefresh) {
        String a = UUID.randomUUID().toString().replace("-", "");
        access.add(a);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", a);
        o.addProperty("token_type", "Bearer");
        // Access tokens are never removed from the set, so they keep working past the hour given
        // here, unlike the real service, which rejects a token once it has expired.
        o.addProperty("expires_in", 3600);
        if (withRefresh) {
            String r = UUID.randomUUID().toString().replace("-", "");
            refresh.add(r);
            o.addProperty("refresh_token", r);
        }
        return o;
    }

    /** The colour of the song's album cover. */
    private static int colour(Song s) {
        return Color.HSBtoRGB((s.album().hashCode() & 255) / 256f, 0.6f, 0.9f) & 0xFFFFFF;
    }

    private JsonObject track(Song s) {
        JsonObject o = new JsonObject(), artist = new JsonObject(), album = new JsonObject();
        JsonArray artists = new JsonArray();
        o.addProperty("id", s.id());
        o.addProperty("name", s.name());
        artist.addProperty("name", s.artist());
        artists.add(artist);
        o.add("artists", artists);
        album.addProperty("name", s.album());
        album.addProperty("release_date", s.date());
        JsonObject image = new JsonObject();
        JsonArray images = new JsonArray();
        image.addProperty("url", String.format("http://127.0.0.1:%d/image/ab67616d0000b273%024x", port(), colour(s)));
        image.addProperty("height", 640);
        image.addProperty("width", 640);
        images.add(image);
        album.add("images", images);
        o.add("album", album);
        o.addProperty("duration_ms", s.ms());
        return o;
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath(), method = x.getRequestMethod();
            Map<String, String> q = form(x.getRequestURI().getRawQuery());
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("/authorize")) {
                String code = UUID.randomUUID().toString().replace("-", "");
                codes.put(code, new String[]{q.get("code_challenge"), q.get("redirect_uri")});
                x.getResponseHeaders().set("Location", q.get("redirect_uri") + "?code=" + code
                        + "&state=" + URLEncoder.encode(q.get("state"), StandardCharsets.UTF_8));
                send(x, 302, null);
            } else if (path.matches("/image/ab67616d0000[0-9a-f]{28}")) {
                byte[] png = FreeMusicServer.cover(Integer.parseInt(path.substring(path.length() - 6), 16));
                x.getResponseHeaders().set("Content-Type", "image/png");
                x.sendResponseHeaders(200, png.length);
                x.getResponseBody().write(png);
                x.close();
            } else if (path.equals("/api/token")) {
                Map<String, String> f = form(body);
                String[] c = "authorization_code".equals(f.get("grant_type")) ? codes.remove(f.getOrDefault("code", "")) : null;
                // No client_id is read or checked here, unlike the real token endpoint, which
                // requires one in a PKCE code exchange.
                if (c != null && f.containsKey("code_verifier") && s256(f.get("code_verifier")).equals(c[0]) && c[1].equals(f.get("redirect_uri")))
                    send(x, 200, tokens(true));
                else if ("refresh_token".equals(f.get("grant_type")) && refresh.contains(f.getOrDefault("refresh_token", "")))
                    send(x, 200, tokens(false));
                else send(x, 400, JsonParser.parseString("{\"error\":\"invalid_grant\"}").getAsJsonObject());
            } else if (!path.startsWith("/v1/") || !access.contains(
                    x.getRequestHeaders().getFirst("Authorization") == null ? "" : x.getRequestHeaders().getFirst("Authorization").replace("Bearer ", ""))) {
                send(x, 401, null);
            } else if (path.equals("/v1/search") || path.equals("/v1/me/tracks")) {
                String text = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
                List<Song> hits = SONGS.stream().filter(s -> path.equals("/v1/me/tracks") ? s.saved()
                        : (s.name() + " " + s.artist() + " " + s.album()).toLowerCase(Locale.ROOT).contains(text)).toList();
                int from = Math.min(hits.size(), Integer.parseInt(q.getOrDefault("offset", "0")));
                int to = Math.min(hits.size(), from + Integer.parseInt(q.getOrDefault("limit", "20")));
                JsonArray items = new JsonArray();
                for (Song s : hits.subList(from, to)) {
                    JsonObject saved = new JsonObject();
                    saved.add("track", track(s));
                    items.add(path.equals("/v1/search") ? track(s) : saved);
                }
                JsonObject page = new JsonObject(), o = new JsonObject();
                page.add("items", items);
                page.addProperty("next", to < hits.size() ? "offset=" + to : null);
                if (path.equals("/v1/search")) o.add("tracks", page);
                send(x, 200, path.equals("/v1/search") ? o : page);
            } else if (path.equals("/v1/me/player/devices")) {
                send(x, 200, JsonParser.parseString("{\"devices\":[{\"id\":\"this-computer\",\"is_active\":false,"
                        + "\"name\":\"This computer\",\"type\":\"Computer\"}]}").getAsJsonObject());
            } else if (path.equals("/v1/me/player/play") && method.equals("PUT")) {
                StringBuilder lines = new StringBuilder();
                for (JsonElement u : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("uris"))
                    for (Song s : SONGS)
                        if (u.getAsString().equals("spotify:track:" + s.id())) {
                            Files.write(MediaHelper.file().resolveSibling(s.id() + ".png"), FreeMusicServer.cover(colour(s)));
                            lines.append(s.name()).append(" | ").append(s.artist()).append(" | ").append(s.album())
                                    .append(" | ").append(s.ms() / 1000).append(" | ").append(s.id()).append(" | ").append(s.id()).append(".png\n");
                        }
                if (lines.isEmpty()) send(x, 404, null);
                else {
                    Files.writeString(MediaHelper.file(), lines);
                    send(x, 204, null);
                }
            } else send(x, 404, null);
        } catch (Exception e) {
            send(x, 400, null);
        }
    }

    private static void send(HttpExchange x, int status, JsonObject o) throws IOException {
        byte[] b = o == null ? new byte[0] : o.toString().getBytes(StandardCharsets.UTF_8);
        if (o != null) x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) x.getResponseBody().write(b);
        x.close();
    }
}
