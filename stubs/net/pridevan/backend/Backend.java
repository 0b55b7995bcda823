/*
 * Stand-in for the Nitro backend: a small working server on loopback, for the mod's nitro.api
 * setting (http://127.0.0.1:PORT). It speaks plain HTTP/1.1 with JSON bodies; its state is kept in
 * memory from what clients send. Sessions: POST /api/session {uuid, name} gives a token; other
 * calls carry it as "Authorization: Bearer TOKEN" (401 without a known one), and a session is live
 * while it was seen in the last 90 s. /api/alive keeps it live; /api/ingame {uuids} answers
 * {on: the asked uuids with a live session}. Friends: /api/friends {status, after} stores the
 * caller's status text and answers {friends: [{uuid, name, online, status, chat}], requests:
 * [{uuid, name}], worlds: [{host, name, invited}] (worlds of friends open to friends or inviting
 * the caller), messages: [{id, chat, from, name, text}] (the caller's chats, id above after)};
 * /api/friends/add {name} asks a player by name (or accepts their request), /api/friends/accept
 * {uuid} accepts a request, /api/chat/send {chat, text} writes in a chat. Each friendship gets a
 * chat g_N. /api/cosmetics {mine, ask: [uuids]} stores mine as the caller's and answers {others:
 * {uuid: stored object}} for the asked uuids that have one. /api/others {uuids} keeps the other
 * players in the caller's world with its session; asked without uuids (a plain GET /api/others, no
 * session needed), it answers {name: uuids} for every session that reported. CONNECT requests go
 * to the world relay (WorldRelay).
 * Start: Backend [PORT] (default 8765).
 */
package net.pridevan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Backend {
    /** A signed-in player. */
    static final class Session {
        final String uuid, name;
        volatile long seen = System.currentTimeMillis();
        /** The other players in the caller's world, as last reported; null before a report. */
        volatile JsonArray others;

        Session(String uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }

        boolean live() {
            return System.currentTimeMillis() - seen < 90_000;
        }
    }

    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public final WorldRelay relay = new WorldRelay();
    /** Friends and requests (to -> from) by uuid, names and status texts by uuid, chat members by chat id. */
    final Map<String, Set<String>> friends = new ConcurrentHashMap<>(), requests = new ConcurrentHashMap<>(), chats = new ConcurrentHashMap<>();
    final Map<String, String> names = new ConcurrentHashMap<>(), status = new ConcurrentHashMap<>();
    final Map<String, JsonObject> cosmetics = new ConcurrentHashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final ServerSocket server;

    public Backend(int port) throws IOException {
        relay.friends = (a, b) -> set(friends, a).contains(b);
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "backend");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        Backend b = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Backend on http://127.0.0.1:" + b.port());
        Thread.currentThread().join();
    }

    private void accept() {
        while (true) {
            try {
                Socket s = server.accept();
                new Thread(() -> serve(s), "backend-conn").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private void serve(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            for (String request; (request = line(in)) != null; ) {
                if (request.isEmpty()) continue;
                Map<String, String> headers = new HashMap<>();
                for (String h; !(h = line(in)).isEmpty(); ) {
                    int i = h.indexOf(':');
                    if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
                }
                String auth = headers.getOrDefault("authorization", "");
                Session who = sessions.get(auth.startsWith("Bearer ") ? auth.substring(7) : "");
                // A CONNECT is a relay tunnel: the socket is the relay's from here on.
                if (request.startsWith("CONNECT ")) {
                    relay.connect(headers.getOrDefault("x-nitro-path", ""), who, in, out);
                    return;
                }
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                String[] parts = request.split(" ");
                int status = 200;
                JsonObject answer;
                try {
                    JsonObject json = body.length == 0 ? new JsonObject()
                            : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    answer = handle(parts[1], json, who);
                    if (answer == null) status = who == null ? 401 : 404;
                } catch (RuntimeException e) {
                    status = 400;
                    answer = null;
                }
                byte[] text = (answer == null ? "{\"error\":" + status + "}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
                out.write(("HTTP/1.1 " + status + " X\r\nContent-Type: application/json\r\nContent-Length: "
                        + text.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(text);
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    /** The answer to one call, or null: 401 when the caller has no session, else 404. */
    JsonObject handle(String path, JsonObject body, Session who) {
        if (path.equals("/api/session")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, new Session(body.get("uuid").getAsString(), body.get("name").getAsString()));
            names.put(body.get("uuid").getAsString(), body.get("name").getAsString());
            JsonObject o = new JsonObject();
            o.addProperty("token", token);
            return o;
        }
        if (path.equals("/api/others") && !body.has("uuids")) {
            JsonObject o = new JsonObject();
            sessions.values().forEach(x -> { if (x.others != null) o.add(x.name, x.others); });
            return o;
        }
        if (who == null) return null;
        who.seen = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        switch (path) {
            case "/api/alive" -> { }
            case "/api/others" -> who.others = body.getAsJsonArray("uuids");
            case "/api/ingame" -> {
                JsonArray on = new JsonArray();
                for (JsonElement e : body.getAsJsonArray("uuids")) {
                    if (live(e.getAsString())) on.add(e);
                }
                o.add("on", on);
            }
            case "/api/friends" -> {
                if (body.has("status")) status.put(who.uuid, body.get("status").getAsString());
                long after = body.has("after") ? body.get("after").getAsLong() : 0;
                Set<String> mine = set(friends, who.uuid);
                JsonArray list = new JsonArray(), asks = new JsonArray(), worlds = new JsonArray(), said = new JsonArray();
                for (String f : mine) {
                    JsonObject e = person(f);
                    e.addProperty("online", live(f));
                    e.addProperty("status", live(f) ? status.getOrDefault(f, "") : "Offline");
                    chats.forEach((id, in) -> { if (in.equals(Set.of(who.uuid, f))) e.addProperty("chat", id); });
                    list.add(e);
                }
                for (String f : set(requests, who.uuid)) asks.add(person(f));
                relay.worlds.forEach((host, w) -> {
                    boolean invited = w.invited.contains(who.uuid);
                    if (!mine.contains(host) || !invited && !w.open.equals("friends")) return;
                    JsonObject e = new JsonObject();
                    e.addProperty("host", host);
                    e.addProperty("name", w.host.name);
                    e.addProperty("invited", invited);
                    worlds.add(e);
                });
                synchronized (messages) {
                    for (JsonObject m : messages) {
                        if (m.get("id").getAsLong() > after && chats.get(m.get("chat").getAsString()).contains(who.uuid)) said.add(m);
                    }
                }
                o.add("friends", list);
                o.add("requests", asks);
                o.add("worlds", worlds);
                o.add("messages", said);
            }
            case "/api/friends/add" -> {
                String name = body.get("name").getAsString();
                String to = names.entrySet().stream().filter(e -> e.getValue().equalsIgnoreCase(name))
                        .map(Map.Entry::getKey).findFirst().orElse(null);
                if (to == null || to.equals(who.uuid)) return null;
                if (set(requests, who.uuid).contains(to)) befriend(who.uuid, to);
                else if (!set(friends, who.uuid).contains(to)) set(requests, to).add(who.uuid);
            }
            case "/api/friends/accept" -> {
                String from = body.get("uuid").getAsString();
                if (!set(requests, who.uuid).contains(from)) return null;
                befriend(who.uuid, from);
            }
            case "/api/chat/send" -> {
                String chat = body.get("chat").getAsString();
                if (!chats.getOrDefault(chat, Set.of()).contains(who.uuid)) return null;
                JsonObject m = new JsonObject();
                m.addProperty("chat", chat);
                m.addProperty("from", who.uuid);
                m.addProperty("name", who.name);
                m.addProperty("text", body.get("text").getAsString());
                synchronized (messages) {
                    m.addProperty("id", messages.size() + 1);
                    messages.add(m);
                }
            }
            case "/api/cosmetics" -> {
                cosmetics.put(who.uuid, body.getAsJsonObject("mine"));
                JsonObject others = new JsonObject();
                for (JsonElement e : body.getAsJsonArray("ask")) {
                    JsonObject c = cosmetics.get(e.getAsString());
                    if (c != null) others.add(e.getAsString(), c);
                }
                o.add("others", others);
            }
            default -> o = null;
        }
        return o;
    }

    private boolean live(String uuid) {
        return sessions.values().stream().anyMatch(x -> x.live() && x.uuid.equals(uuid));
    }

    private JsonObject person(String uuid) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", uuid);
        o.addProperty("name", names.getOrDefault(uuid, "?"));
        return o;
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet());
    }

    /** Makes two players friends, drops their requests and opens their chat. */
    private synchronized void befriend(String a, String b) {
        set(requests, a).remove(b);
        set(requests, b).remove(a);
        if (!set(friends, a).add(b)) return;
        set(friends, b).add(a);
        chats.put("g_" + (chats.size() + 1), Set.of(a, b));
    }
}
