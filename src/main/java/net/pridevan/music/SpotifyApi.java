/*
 * Signs in to a Spotify account with the PKCE authorization-code flow, then uses the Web API to
 * search, list saved songs and start playback. connect opens the browser, waits on a loopback
 * socket for the redirect, and trades the returned code for tokens through token. Later requests
 * go through call, which gets a current access token from bearer and retries once after a 401. The
 * client ID and tokens live in static fields shared by every method: load reads them lazily from a
 * JSON file and save writes them back. Network work runs on a two-thread daemon pool, and results
 * reach the caller's callbacks on those pool threads.
 */
package net.pridevan.music;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.pridevan.PrideVan;

/**
 * The optional Spotify account: signs in with PKCE through a local
 * callback, searches, lists saved songs, and starts playback on the
 * person's Spotify device or hands the song to {@link Music}.
 */
public final class SpotifyApi {
    /**
     * Private constructor: only the static members are used.
     */
    private SpotifyApi() {}

    /** A song that was found. */
    public record Track(String id, String title, String artist, String album, int year, long duration, String cover) {}

    /**
     * Default callback address. connect builds its own redirect from the port it actually bound,
     * so this matches only when port 8888 was free.
     */
    public static final String REDIRECT = "http://127.0.0.1:8888/callback";
    /** The nitro.spotify setting puts one address in place of every host (Covers' images too), e.g. a stand-in on this machine. */
    static String host(String real) { return System.getProperty("nitro.spotify", real); }

    /**
     * Scopes asked for at sign-in, separated by spaces and URL-encoded in the authorize URL: read
     * playback state, control playback, read saved songs.
     */
    private static final String SCOPES = "user-read-playback-state user-modify-playback-state user-library-read";

    /**
     * This 8-second limit covers connecting only; each request also sets its own 12-second overall
     * timeout.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8)).build();
    /**
     * Daemon threads, so the pool does not keep the JVM running at exit.
     */
    private static final java.util.concurrent.ExecutorService POOL =
            java.util.concurrent.Executors.newFixedThreadPool(2, r -> {
                Thread t = new Thread(r, "Nitro Spotify");
                t.setDaemon(true);
                return t;
            });

    /**
     * An empty string means unset for all three credential fields: connected tests clientId and
     * refresh, and bearer tests access.
     */
    private static volatile String clientId = "";
    private static volatile String refresh = "";
    private static volatile String access = "";
    /**
     * Epoch milliseconds after which access is treated as stale; token sets it one minute before
     * the real expiry.
     */
    private static volatile long accessUntil;
    /**
     * Keeps connect from starting a second sign-in while one is running; the job clears it when it
     * ends.
     */
    private static volatile boolean connecting;
    /**
     * Listening socket of the current sign-in, kept so cancelConnect can close it from another
     * thread and break the blocking accept.
     */
    private static java.net.ServerSocket waiting;
    private static boolean loaded;

    /**
     * Puts spotify.json in the parent directory of the path in the nitro.skyDir property, or in
     * the Fabric config directory when that property is missing, blank or has no parent.
     */
    private static java.nio.file.Path file() {
        String sky = System.getProperty("nitro.skyDir");
        java.nio.file.Path parent = sky == null || sky.isBlank() ? null : Path.of(sky).toAbsolutePath().getParent();
        return (parent != null ? parent : FabricLoader.getInstance().getConfigDir()).resolve("spotify.json");
    }

    /**
     * Reads once per run: the flag is set before reading, so an unreadable file is not retried on
     * every call. When the nitro.autotest property is set, nothing is read and the fields stay
     * empty.
     */
    private static synchronized void load() {
        if (loaded) return;
        loaded = true;
        if (Boolean.getBoolean("nitro.autotest")) return;
        try {
            if (!java.nio.file.Files.exists(file())) return;
            JsonObject o = com.google.gson.JsonParser.parseString(
                    java.nio.file.Files.readString(file())).getAsJsonObject();
            if (o.has("clientId")) clientId = o.get("clientId").getAsString();
            if (o.has("refresh")) refresh = o.get("refresh").getAsString();
        } catch (Exception e) {
            PrideVan.LOG.warn("Spotify sign-in file could not be read");
        }
    }

    /**
     * Both fields are written even when empty, so disconnect leaves a file of blanks. The access
     * token is never stored; after a restart bearer gets a new one with the saved refresh token.
     */
    private static synchronized void save() {
        try {
            JsonObject o = new JsonObject();
            o.addProperty("clientId", clientId);
            o.addProperty("refresh", refresh);
            java.nio.file.Files.writeString(file(), o.toString());
        } catch (Exception e) {
            PrideVan.LOG.warn("Spotify sign-in could not be saved");
        }
    }

    /**
     * Public entry points call load first so the saved values are in place before any field is
     * read.
     */
    public static boolean hasClientId() { load(); return !clientId.isEmpty(); }

    public static boolean connected() { load(); return !clientId.isEmpty() && !refresh.isEmpty(); }

    /**
     * Does not call load; it only reports whether a sign-in job is running.
     */
    public static boolean connecting() { return connecting; }

    /**
     * Accepts exactly 32 hex digits after trimming; null becomes empty and returns false. A new ID
     * drops both tokens, so the person must connect again.
     */
    public static boolean setClientId(String id) {
        load();
        id = id == null ? "" : id.trim();
        if (!id.matches("[0-9a-fA-F]{32}")) return false;
        clientId = id;
        access = "";
        refresh = "";
        save();
        return true;
    }

    /**
     * Clears everything, including the client ID and expiry, and saves the blanks.
     */
    public static void disconnect() {
        load();
        access = "";
        refresh = "";
        clientId = "";
        accessUntil = 0;
        save();
    }

    /**
     * Form-style UTF-8 percent-encoding, so spaces become plus signs: "a b&c" becomes "a+b%26c".
     */
    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    /**
     * Builds an application/x-www-form-urlencoded body, with an ampersand before every pair but
     * the first: {a=1, b=x y} gives "a=1&b=x+y".
     */
    private static String form(java.util.Map<String, String> m) {
        StringBuilder b = new StringBuilder();
        m.forEach((k, v) -> b.append(b.isEmpty() ? "" : "&").append(enc(k)).append('=').append(enc(v)));
        return b.toString();
    }

    /**
     * URL-safe Base64 without padding: 64 bytes give an 86-character verifier and 18 bytes a
     * 24-character state.
     */
    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new java.security.SecureRandom().nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** Opens the sign-in page and finishes off when the browser comes back. */
    public static void connect(java.util.function.Consumer<String> done) {
        load();
        // Without a client ID the callback runs at once, on the caller's thread.
        if (clientId.isEmpty()) { done.accept("Paste your Client ID first"); return; }
        // A second call during a sign-in returns quietly, and its callback is never run.
        if (connecting) return;
        connecting = true;
        POOL.execute(() -> {
            String problem = null;
            try {
                String verifier = random(64);
                // Spotify echoes state back. It is checked below so that stray requests to the
                // port are not taken as the callback.
                String state = random(18);
                // The challenge is the SHA-256 of the verifier's ASCII bytes in unpadded URL-safe
                // Base64. Only the challenge goes in the URL; the verifier is sent later in the
                // code exchange, which ties the two requests together.
                String challenge = Base64.getUrlEncoder().withoutPadding()
                        .encodeToString(java.security.MessageDigest.getInstance("SHA-256")
                                .digest(verifier.getBytes(StandardCharsets.US_ASCII)));
                java.net.InetAddress local = java.net.InetAddress.getByName("127.0.0.1");
                java.net.ServerSocket made;
                // Tries 8888 first to match REDIRECT; if it is busy, the OS picks a port and the
                // redirect built below uses that port.
                try { made = new java.net.ServerSocket(8888, 5, local); }
                catch (IOException busy) { made = new java.net.ServerSocket(0, 5, local); }
                java.net.ServerSocket srv = made;
                // Published before any waiting starts, so cancelConnect can close it.
                waiting = srv;
                String code = null;
                // The resource block closes the listener once a code arrives, on timeout, or on
                // any error.
                try (srv) {
                    String redirect = "http://127.0.0.1:" + srv.getLocalPort() + "/callback";
                    Music.open(host("https://accounts.spotify.com") + "/authorize?response_type=code"
                            + "&client_id=" + enc(clientId) + "&scope=" + enc(SCOPES)
                            + "&redirect_uri=" + enc(redirect) + "&state=" + enc(state)
                            + "&code_challenge_method=S256&code_challenge=" + challenge);
                    long until = System.currentTimeMillis() + 180_000;
                    while (code == null) {
                        // The time left is recomputed on each pass, so stray requests do not
                        // stretch the three minutes: a request at 170 s leaves a 10-second accept
                        // timeout.
                        int left = (int) (until - System.currentTimeMillis());
                        if (left <= 0) throw new IllegalStateException("Sign-in timed out, try again");
                        srv.setSoTimeout(left);
                        try (java.net.Socket s = srv.accept()) {
                            // A client that sends nothing times out after 3 s; that
                            // SocketTimeoutException is swallowed below and the loop waits again.
                            s.setSoTimeout(3000);
                            // Only the request line is read; headers are ignored.
                            String first = new java.io.BufferedReader(new java.io.InputStreamReader(
                                    s.getInputStream(), StandardCharsets.US_ASCII)).readLine();
                            java.util.Map<String, String> q = query(first);
                            boolean mine = q != null && state.equals(q.get("state"));
                            String text = !mine ? "Nothing here."
                                    : q.containsKey("code") ? "Connected. You can go back to Minecraft."
                                    : "Spotify was not connected. You can close this page.";
                            byte[] body = ("<!doctype html><meta charset=utf-8><title>Nitro Client</title>"
                                    + "<body style=\"background:#0b0e14;color:#fff;font:20px sans-serif;display:grid;place-items:center;height:90vh\">"
                                    + text).getBytes(StandardCharsets.UTF_8);
                            // Status 200 for a matching callback and 404 otherwise. Content-Length
                            // is the UTF-8 byte count of the body.
                            s.getOutputStream().write((("HTTP/1.1 " + (mine ? "200 OK" : "404 Not Found")
                                    + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + body.length
                                    + "\r\nConnection: close\r\n\r\n")).getBytes(StandardCharsets.US_ASCII));
                            s.getOutputStream().write(body);
                            s.getOutputStream().flush();
                            if (!mine) continue; // not our callback, keep waiting
                            // A matching callback with no code, such as when the person declines,
                            // ends the sign-in with this message.
                            if (!q.containsKey("code")) throw new IllegalStateException("Spotify sign-in was cancelled");
                            code = q.get("code");
                        } catch (java.net.SocketTimeoutException ignored) {}
                    }
                    // Spotify's token endpoint must see the same redirect_uri string that went to
                    // the authorize page, so the bound-port value is sent, not REDIRECT.
                    token(java.util.Map.of("grant_type", "authorization_code", "code", code,
                            "redirect_uri", redirect, "client_id", clientId, "code_verifier", verifier));
                }
            } catch (IllegalStateException e) {
                // IllegalStateException messages are written for the person and passed on as they
                // are.
                problem = e.getMessage();
            } catch (java.net.SocketException e) {
                // This includes the exception accept throws when cancelConnect closes the
                // listener.
                problem = "Sign-in stopped";
            } catch (Exception e) {
                problem = "Could not reach Spotify";
                // Only the exception type is logged.
                PrideVan.LOG.warn("Spotify sign-in: {}", e.getClass().getSimpleName());
            }
            // Cleared before the callback so the callback can start connect again. done receives
            // null on success.
            connecting = false;
            done.accept(problem);
        });
    }

    /** Gives up waiting for the browser to come back. */
    public static void cancelConnect() {
        // Closing makes a blocked accept throw a SocketException, which is reported as "Sign-in
        // stopped". waiting is not cleared afterwards, and closing a socket that is already closed
        // has no effect.
        try { if (waiting != null) waiting.close(); } catch (Exception ignored) {}
    }

    /**
     * For "GET /callback?code=abc&state=xyz HTTP/1.1" it strips the prefix and cuts at the first
     * space, giving {code=abc, state=xyz}. Pieces with no key or no '=' are skipped, values are
     * URL-decoded, and a repeated key keeps its last value.
     */
    private static java.util.Map<String, String> query(String requestLine) {
        if (requestLine == null || !requestLine.startsWith("GET /callback?")) return null;
        java.util.Map<String, String> q = new java.util.HashMap<>();
        String s = requestLine.substring("GET /callback?".length()).split(" ")[0];
        for (String part : s.split("&")) {
            int i = part.indexOf('=');
            if (i > 0) q.put(part.substring(0, i), java.net.URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void token(java.util.Map<String, String> params) throws Exception {
        HttpResponse<String> r = HTTP.send(HttpRequest.newBuilder(URI.create(host("https://accounts.spotify.com") + "/api/token"))
                .timeout(Duration.ofSeconds(12))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form(params))).build(),
                HttpResponse.BodyHandlers.ofString());
        if (r.statusCode() != 200) {
            // A 400 on a refresh means the saved refresh token no longer works. Both tokens are
            // wiped and saved, so connected turns false.
            if (r.statusCode() == 400 && "refresh_token".equals(params.get("grant_type"))) {
                access = ""; refresh = ""; save();
                throw new IllegalStateException("Spotify signed you out, connect again");
            }
            throw new IllegalStateException("Spotify refused the sign-in (" + r.statusCode() + ")");
        }
        JsonObject o = com.google.gson.JsonParser.parseString(r.body()).getAsJsonObject();
        access = o.get("access_token").getAsString();
        // One minute of margin: expires_in 3600 makes the token count as valid for 3540 s.
        accessUntil = System.currentTimeMillis() + (o.get("expires_in").getAsLong() - 60) * 1000;
        // The refresh token is replaced and saved only when Spotify sends a new one.
        if (o.has("refresh_token")) { refresh = o.get("refresh_token").getAsString(); save(); }
    }

    /**
     * Synchronized so two pool threads do not both refresh at the same time.
     */
    private static synchronized String bearer() throws Exception {
        if (access.isEmpty() || System.currentTimeMillis() > accessUntil)
            token(java.util.Map.of("grant_type", "refresh_token", "refresh_token", refresh, "client_id", clientId));
        return access;
    }

    /**
     * At most two tries. A 401 on the first clears access so bearer fetches a new token, while a
     * second 401 goes back to the caller. A 429 becomes a message, and any other status is
     * returned for the caller to judge.
     */
    private static HttpResponse<String> call(String method, String path, String body) throws Exception {
        for (int attempt = 0; ; attempt++) {
            HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(host("https://api.spotify.com") + "/v1" + path))
                    .timeout(Duration.ofSeconds(12))
                    .header("Authorization", "Bearer " + bearer());
            if (body != null) b.header("Content-Type", "application/json");
            HttpResponse<String> r = HTTP.send(b.method(method, body == null
                    ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)).build(),
                    HttpResponse.BodyHandlers.ofString());
            if (r.statusCode() == 401 && attempt == 0) { access = ""; continue; }
            if (r.statusCode() == 429)
                throw new IllegalStateException("Spotify says slow down, try again in a moment");
            return r;
        }
    }

    /**
     * Runs on the pool and returns 10 results starting at offset; the query text is cut to 200
     * characters before encoding.
     */
    public static void search(String text, int offset,
                              java.util.function.Consumer<List<Track>> ok,
                              java.util.function.Consumer<String> fail) {
        POOL.execute(() -> {
            try {
                HttpResponse<String> r = call("GET", "/search?type=track&limit=10&offset=" + offset
                        + "&q=" + enc(text.length() > 200 ? text.substring(0, 200) : text), null);
                if (r.statusCode() == 403)
                    throw new IllegalStateException("Spotify said no: the app owner needs Premium");
                if (r.statusCode() != 200)
                    throw new IllegalStateException("Spotify search failed (" + r.statusCode() + ")");
                ok.accept(tracks(r.body()));
            } catch (IllegalStateException e) {
                fail.accept(e.getMessage());
            } catch (Exception e) {
                fail.accept("Could not reach Spotify");
            }
        });
    }

    /**
     * Expects the search response shape, tracks.items. Items that are not objects, such as nulls,
     * are skipped.
     */
    static List<Track> tracks(String json) {
        List<Track> out = new ArrayList<>();
        JsonArray items = com.google.gson.JsonParser.parseString(json).getAsJsonObject()
                .getAsJsonObject("tracks").getAsJsonArray("items");
        for (JsonElement e : items) {
            if (e.isJsonObject()) track(e.getAsJsonObject(), out);
        }
        return out;
    }

    /** The person's saved songs, handed over again after every page. */
    public static void likes(java.util.function.Consumer<List<Track>> ok,
                             java.util.function.Consumer<String> fail) {
        // Pages of 50, up to 2000 songs in at most 40 requests. After each page ok gets an
        // immutable copy of everything so far, so a list can fill in as it loads. The loop stops
        // when next is missing or null.
        POOL.execute(() -> {
            try {
                List<Track> all = new ArrayList<>();
                for (int offset = 0; offset < 2000; offset += 50) {
                    HttpResponse<String> r = call("GET",
                            "/me/tracks?limit=50&offset=" + offset, null);
                    if (r.statusCode() == 403)
                        throw new IllegalStateException("Disconnect and connect again to see your likes");
                    if (r.statusCode() != 200)
                        throw new IllegalStateException("Your likes could not be loaded (" + r.statusCode() + ")");
                    JsonObject page = com.google.gson.JsonParser.parseString(r.body()).getAsJsonObject();
                    for (JsonElement e : page.getAsJsonArray("items")) {
                        JsonElement t = e.getAsJsonObject().get("track");
                        // Saved items wrap the song in "track"; null or non-object entries are
                        // skipped.
                        if (t != null && t.isJsonObject()) track(t.getAsJsonObject(), all);
                    }
                    ok.accept(java.util.List.copyOf(all));
                    if (!page.has("next") || page.get("next").isJsonNull()) return;
                }
            } catch (IllegalStateException e) {
                fail.accept(e.getMessage());
            } catch (Exception e) {
                fail.accept("Could not reach Spotify");
            }
        });
    }

    /**
     * Drops songs with no id or an id that is not 10 to 40 letters and digits. The year comes from
     * the first four digits of release_date ("1999" or "1999-05-01"), otherwise 0.
     */
    private static void track(JsonObject t, List<Track> out) {
        if (!t.has("id") || t.get("id").isJsonNull()) return;
        String id = t.get("id").getAsString();
        if (!id.matches("[A-Za-z0-9]{10,40}")) return;
        List<String> who = new ArrayList<>();
        for (JsonElement a : t.getAsJsonArray("artists"))
            who.add(a.getAsJsonObject().get("name").getAsString());
        String album = "";
        String cover = "";
        int year = 0;
        if (t.has("album") && t.get("album").isJsonObject()) {
            JsonObject a = t.getAsJsonObject("album");
            if (a.has("name")) album = a.get("name").getAsString();
            if (a.has("release_date") && a.get("release_date").getAsString().matches("\\d{4}.*"))
                year = Integer.parseInt(a.get("release_date").getAsString().substring(0, 4));
            if (a.has("images") && a.getAsJsonArray("images").size() > 0) {
                String url = a.getAsJsonArray("images").get(0).getAsJsonObject().get("url").getAsString();
                // Keeps only the last 24 characters of the first image URL; the cover stays empty
                // when there is no image or the URL is 24 characters or shorter.
                if (url.length() > 24) cover = url.substring(url.length() - 24);
            }
        }
        out.add(new Track(id, t.get("name").getAsString(), String.join(", ", who),
                album, year, t.get("duration_ms").getAsLong(), cover));
    }

    /**
     * Plays up to 100 songs from {@code list[index]} on, on the person's
     * active or computer Spotify device; when there is none or Spotify
     * refuses, the first song is handed to {@link Music#play}.
     */
    public static void play(java.util.List<Track> list, int index, java.util.function.Consumer<String> fail) {
        // An index out of range does nothing and calls no callback.
        if (index < 0 || index >= list.size()) return;
        Player.stop();
        // Copies at most 100 songs from index on: 250 songs with index 200 give 50. The copy keeps
        // the pool job apart from later changes to list.
        java.util.List<Track> from = java.util.List.copyOf(list.subList(index, Math.min(list.size(), index + 100)));
        POOL.execute(() -> {
            try {
                JsonArray uris = new JsonArray();
                for (Track t : from) uris.add("spotify:track:" + t.id());
                JsonObject body = new JsonObject();
                body.add("uris", uris);
                String device = computer();
                HttpResponse<String> r = null;
                if (device != null) r = call("PUT", "/me/player/play?device_id=" + enc(device), body.toString());
                // Falls back when no device was found or Spotify answered 300 or above; only the
                // first song goes to Music.play. A 429 from call goes to fail instead of falling
                // back.
                if (r == null || r.statusCode() >= 300)
                    Music.play(from.get(0).id()); // no usable device: hand the first song to Music
            } catch (IllegalStateException e) {
                fail.accept(e.getMessage());
            } catch (Exception e) {
                fail.accept("Could not reach Spotify");
            }
        });
    }

    /**
     * Returns the first active device at once; otherwise the last computer-type device seen.
     * Returns null when there is none or the device request fails.
     */
    private static String computer() throws Exception {
        HttpResponse<String> r = call("GET", "/me/player/devices", null);
        if (r.statusCode() != 200) return null;
        String pc = null;
        for (JsonElement e : com.google.gson.JsonParser.parseString(r.body()).getAsJsonObject().getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("id").isJsonNull()) continue; // a device without an id cannot be addressed
            if (d.get("is_active").getAsBoolean()) return d.get("id").getAsString();
            if ("computer".equalsIgnoreCase(d.get("type").getAsString()))
                pc = d.get("id").getAsString();
        }
        return pc;
    }
}
