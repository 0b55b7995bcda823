/*
 * Part of the backend stand-in: the world relay that worlds.Relay speaks. A CONNECT request with
 * X-Nitro-Path and a session's bearer token opens a tunnel on the same socket:
 * /api/world/host is the host's control line, JSON lines in (start, invite, set, kick) and out
 * (ready, join); /api/world/join?host=UUID&mc=VERSION is a guest, let in when invited or when the
 * world is open to friends and they are friends; the host is then told {t:join, pipe, uuid, name}
 * and its /api/world/pipe?id=PIPE tunnel is joined to the guest's, byte for byte.
 */
package net.pridevan.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BiPredicate;

public final class WorldRelay {
    /** A hosted world: its host's control line and what the host said of it. */
    public static final class World {
        public final Backend.Session host;
        final OutputStream line;
        public volatile String name = "", mc = "", open = "invite";
        public volatile int players = 1;
        final Set<String> invited = ConcurrentHashMap.newKeySet();

        World(Backend.Session host, OutputStream line) {
            this.host = host;
            this.line = line;
        }
    }

    /** The open worlds by their host's uuid. */
    public final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final Map<String, SynchronousQueue<Object[]>> pipes = new ConcurrentHashMap<>();
    /** Whether two uuids are friends; set by the backend. */
    BiPredicate<String, String> friends = (a, b) -> false;

    /** Serves one CONNECT tunnel until it ends. */
    void connect(String path, Backend.Session who, InputStream in, OutputStream out) throws IOException {
        if (who == null) {
            refuse(out, 401, "Sign in to Nitro again");
            return;
        }
        String q = path.contains("?") ? path.substring(path.indexOf('?') + 1) : "";
        Map<String, String> args = new ConcurrentHashMap<>();
        for (String kv : q.split("&")) {
            if (kv.contains("=")) args.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        }
        if (path.startsWith("/api/world/host")) host(who, in, out);
        else if (path.startsWith("/api/world/join")) join(who, args.getOrDefault("host", ""), args.getOrDefault("mc", ""), in, out);
        else if (path.startsWith("/api/world/pipe")) pipe(args.getOrDefault("id", ""), in, out);
        else refuse(out, 404, "No such path");
    }

    private static void refuse(OutputStream out, int status, String error) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        byte[] b = o.toString().getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + " X\r\nContent-Length: " + b.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(b);
        out.flush();
    }

    private static void accept(OutputStream out) throws IOException {
        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private static void send(OutputStream out, JsonObject o) throws IOException {
        synchronized (out) {
            out.write((o + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private void host(Backend.Session who, InputStream in, OutputStream out) throws IOException {
        accept(out);
        World w = new World(who, out);
        try {
            for (String l; (l = line(in)) != null; ) {
                JsonObject m = JsonParser.parseString(l).getAsJsonObject();
                switch (m.get("t").getAsString()) {
                    case "start" -> {
                        w.name = m.get("world").getAsString();
                        w.mc = m.get("mc").getAsString();
                        w.open = m.get("open").getAsString();
                        worlds.put(who.uuid, w);
                        JsonObject r = new JsonObject();
                        r.addProperty("t", "ready");
                        send(out, r);
                    }
                    case "invite" -> w.invited.add(m.get("uuid").getAsString());
                    case "kick" -> w.invited.remove(m.get("uuid").getAsString());
                    case "set" -> {
                        w.players = m.get("players").getAsInt();
                        w.open = m.get("open").getAsString();
                    }
                    default -> { }
                }
            }
        } finally {
            worlds.remove(who.uuid, w);
        }
    }

    private void join(Backend.Session who, String host, String mc, InputStream in, OutputStream out) throws IOException {
        World w = worlds.get(host);
        if (w == null) {
            refuse(out, 410, "That world is closed");
            return;
        }
        if (!w.mc.equals(mc)) {
            refuse(out, 409, "That world runs game version " + w.mc);
            return;
        }
        if (!w.invited.contains(who.uuid) && !(w.open.equals("friends") && friends.test(host, who.uuid))) {
            refuse(out, 403, "You are not invited to that world");
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        SynchronousQueue<Object[]> meet = new SynchronousQueue<>();
        pipes.put(id, meet);
        JsonObject j = new JsonObject();
        j.addProperty("t", "join");
        j.addProperty("pipe", id);
        j.addProperty("uuid", who.uuid);
        j.addProperty("name", who.name);
        try {
            send(w.line, j);
            Object[] other = meet.poll(20, TimeUnit.SECONDS);
            if (other == null) {
                refuse(out, 504, "The host did not answer");
                return;
            }
            accept(out);
            Thread t = new Thread(() -> pump(in, (OutputStream) other[1]), "relay-pipe");
            t.start();
            pump((InputStream) other[0], out);
            t.join();
            ((CountDownLatch) other[2]).countDown();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            pipes.remove(id);
        }
    }

    private void pipe(String id, InputStream in, OutputStream out) throws IOException {
        SynchronousQueue<Object[]> meet = pipes.remove(id);
        if (meet == null) {
            refuse(out, 410, "That guest is gone");
            return;
        }
        accept(out);
        // The guest's thread pumps both ways; this one holds the socket open until it is done.
        CountDownLatch done = new CountDownLatch(1);
        try {
            if (meet.offer(new Object[]{in, out, done}, 5, TimeUnit.SECONDS)) done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void pump(InputStream from, OutputStream to) {
        try (to) {
            from.transferTo(to);
        } catch (IOException ignored) {
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return null;
            b.write(c);
        }
        return b.toString(StandardCharsets.UTF_8);
    }
}
