/*
 * Hosts the current world for friends over a Nitro control line and joins worlds others host.
 * start bumps a generation counter and spawns run, which reconnects in a loop while hosting is
 * true and its generation is still current. Each join message on that line spawns pickUp, which
 * bridges one guest's pipe to the loopback game port. invite, kick and tick queue messages through
 * tell onto a single daemon thread, stop closes everything and clears the shared guest, invite and
 * link sets, and join listens on an ephemeral loopback port that the client thread then connects
 * to.
 */
package net.pridevan.worlds;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1132;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3521;
import net.minecraft.class_412;
import net.minecraft.class_638;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.pridevan.PrideVan;
import net.pridevan.api.NitroApi;
import net.pridevan.compat.Compat;
import net.pridevan.gui.NitroTitleScreen;
import net.pridevan.module.ModuleManager;

/**
 * Hosting worlds for friends through Nitro, and joining theirs.
 *
 * <p>Hosting opens the integrated server to LAN and keeps a control line to
 * Nitro open, carrying each guest that Nitro announces onto the local port.
 * Joining opens a link to the host and connects the game to a local port that
 * forwards onto it.
 */
public final class WorldHost {
    private WorldHost() {}

    /** A guest on the hosted world, with the name Nitro gave for them. */
    public record Guest(String uuid, String name, boolean direct) {}

    /** Where Nitro is told what changes, off the render thread. */
    private static final ExecutorService OUT =
            Executors.newSingleThreadExecutor(r -> {
                // A daemon thread does not keep the JVM running at exit, even with sends still
                // queued.
                Thread t = new Thread(r, "Nitro world control");
                t.setDaemon(true);
                return t;
            });

    /**
     * Guests keyed by the uuid string from the join message; an entry exists only while its pickUp
     * thread runs.
     */
    private static final Map<String, Guest> guests = new ConcurrentHashMap<>();
    /**
     * Invited uuids for this stint: invite adds each once, kick removes, stop clears, and run
     * resends all of them on every connect.
     */
    private static final Set<String> invited = ConcurrentHashMap.newKeySet();
    /**
     * Open guest links, so stop can close them; each pickUp thread removes its own link.
     */
    private static final Set<Link> links = ConcurrentHashMap.newKeySet();

    /**
     * Relay of the current control line, read by tell on other threads; null when there is none.
     */
    private static volatile Relay control;
    private static volatile boolean hosting;
    private static volatile boolean ready;
    private static volatile boolean joining;
    /**
     * Status text for the user; empty when there is nothing to report.
     */
    private static volatile String note = "";

    /** The local address and host name of the world last joined through Nitro. */
    private static volatile String joinedIp = "";
    private static volatile String joinedName = "";

    /** Bumped per hosting stint, so the thread of a stopped run knows to quit. */
    private static volatile int generation;
    /**
     * LAN port captured by start; pickUp connects each guest to it on loopback.
     */
    private static volatile int port;
    /**
     * Counter used by tick to send a set message on every 100th call.
     */
    private static int ticks;

    public static boolean hosting() {
        return hosting;
    }

    public static boolean ready() {
        // ready counts only while hosting, so a leftover ready flag reads false once hosting ends.
        return hosting && ready;
    }

    public static String note() {
        return note;
    }

    public static Guest guest(String uuid) {
        return guests.get(uuid);
    }

    public static boolean invited(String uuid) {
        return invited.contains(uuid);
    }

    public static boolean joining() {
        return joining;
    }

    private static boolean allowDirect() {
        // When the WORLDS module is null, both direct and friends default to true.
        return ModuleManager.WORLDS == null || ModuleManager.WORLDS.direct.get();
    }

    private static boolean friendsOpen() {
        return ModuleManager.WORLDS == null || ModuleManager.WORLDS.friends.get();
    }

    private static String version() {
        // Empty when no minecraft mod container is found.
        return FabricLoader.getInstance().getModContainer("minecraft")
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("");
    }

    private static JsonObject msg(String t) {
        JsonObject o = new JsonObject();
        o.addProperty("t", t);
        return o;
    }

    /**
     * Groups 32 word characters as 8-4-4-4-12, e.g. 0123456789abcdef0123456789abcdef becomes
     * 01234567-89ab-cdef-0123-456789abcdef; input that does not match is passed to fromString
     * unchanged.
     */
    public static UUID uuid(String undashed) {
        return UUID.fromString(undashed.replaceFirst(
                "(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
    }

    /** A description of the world the player is in, or empty outside a world. */
    public static String place(class_310 mc) {
        if (mc.field_1687 == null) {
            return "";
        }
        class_642 s = mc.method_1558();
        // An entry whose address equals joinedIp is the loopback port of a Nitro join, so the
        // host's name is shown instead of the address.
        if (s != null) {
            return s.field_3761.equals(joinedIp)
                    ? "the world of " + joinedName
                    : s.field_3761;
        }
        return mc.method_1496() ? (hosting ? "a hosted world" : "Singleplayer") : "";
    }

    // ---- hosting ----------------------------------------------------------

    /** Opens the world the player stands in to their friends. */
    public static void start() {
        class_310 mc = class_310.method_1551();
        class_1132 server = mc.method_1576();
        // Does nothing while already hosting, or when method_1576 gives no server.
        if (hosting || server == null) {
            return;
        }
        // When method_3860 is false, Compat.openToLan is tried; if that returns false, start ends
        // with a note and hosting stays false.
        if (!server.method_3860() && !Compat.openToLan(server, class_3521.method_15302())) {
            note = "Could not open this world";
            return;
        }
        port = server.method_3756();
        hosting = true;
        ready = false;
        note = "Starting...";
        // run receives this generation so it can tell when a later stop or start has superseded
        // it.
        int gen = ++generation;
        String world = server.method_27728().method_150();
        Link.thread("Nitro world host", () -> run(gen, world));
    }

    private static void run(int gen, String world) {
        int fails = 0;
        boolean fresh = false;
        boolean worked = false;
        // Each pass gets a session token, opens the control Relay and reads messages until an
        // exception ends the pass.
        while (hosting && gen == generation) {
            try {
                // fresh asks NitroApi.session for a new token; it is set after a 401 and cleared
                // once the Relay opens with that token.
                String token = NitroApi.session(fresh).get(25, TimeUnit.SECONDS);
                Relay r = Relay.open(NitroApi.base(), "/api/world/host", token, 10000);
                fresh = false;
                control = r;
                // A stop or new start that happened during the open is caught here: this Relay is
                // closed and the thread ends.
                if (!hosting || gen != generation) {
                    r.close();
                    return;
                }
                JsonObject s = msg("start");
                s.addProperty("world", world);
                s.addProperty("mc", version());
                // open is friends or invite, taken from the WORLDS module; max is fixed at 8.
                s.addProperty("open", friendsOpen() ? "friends" : "invite");
                s.addProperty("max", 8);
                r.send(s);
                // Resend every invite, so they survive a reconnect.
                for (String id : invited) {
                    JsonObject i = msg("invite");
                    i.addProperty("uuid", id);
                    r.send(i);
                }
                // Reads until r.json throws; unknown message types are ignored.
                while (true) {
                    JsonObject m = r.json();
                    String t = m.has("t") ? m.get("t").getAsString() : "";
                    if (t.equals("ready")) {
                        ready = true;
                        worked = true;
                        note = "";
                        // Resetting here means the 12-failure limit counts only failures since the
                        // last ready.
                        fails = 0;
                    } else if (t.equals("join")) {
                        // A missing or JSON-null name falls back to A friend; a missing pipe or
                        // uuid throws and goes to the generic retry path below.
                        pickUp(token, m.get("pipe").getAsString(),
                                m.get("uuid").getAsString(),
                                m.has("name") && !m.get("name").isJsonNull()
                                        ? m.get("name").getAsString() : "A friend");
                    }
                }
            } catch (Relay.Refused e) {
                // A 401 while fresh is false retries once at once with a new session token, with
                // no sleep and no count against fails; a 401 with the new token ends hosting.
                if (e.status == 401 && !fresh) {
                    fresh = true;
                    continue;
                }
                // A dropped line after hosting worked is retried; the world
                // stays open on its LAN port either way.
                if (e.status == 0 && worked && ++fails <= 12) {
                    ready = false;
                    note = "Reconnecting...";
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException i) {
                        return;
                    }
                    continue;
                }
                // Only the current generation reports, so a superseded run does not overwrite a
                // newer run's note or flags.
                if (gen == generation) {
                    note = e.getMessage();
                    hosting = false;
                    ready = false;
                }
                return;
            } catch (Exception e) {
                // Any other exception, such as a timed-out session request, also retries every 5
                // s; the 13th consecutive failure gives up and ends hosting.
                ready = false;
                if (hosting && gen == generation) {
                    if (++fails > 12) {
                        note = "Lost the connection to Nitro";
                        hosting = false;
                        return;
                    }
                    note = "Reconnecting...";
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException i) {
                        return;
                    }
                    continue;
                }
                return;
            }
        }
    }

    /** Nitro asked us to carry one guest onto our world. */
    private static void pickUp(String token, String pipe, String uuid, String name) {
        // Each guest gets its own thread, so a long carry never blocks the control loop that reads
        // further joins.
        Link.thread("Nitro world guest", () -> {
            Link l = null;
            Guest g = null;
            try {
                // The pipe id from the join message selects the Relay path, and allowDirect is
                // passed on to Link.host.
                l = Link.host(Relay.open(NitroApi.base(), "/api/world/pipe?id=" + pipe,
                        token, 10000), allowDirect());
                links.add(l);
                g = new Guest(uuid, name, l.direct);
                guests.put(uuid, g);
                PrideVan.LOG.info("World hosting: {} is joining ({})",
                        name, l.direct ? "direct" : "through Nitro");
                // Blocks in carry against the loopback LAN port; the socket is closed when carry
                // returns or throws.
                try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
                    l.carry(s);
                }
            } catch (IOException e) {
                PrideVan.LOG.info("World hosting: {} could not join: {}", name, e.toString());
            } finally {
                // Runs on success and failure alike; remove(uuid, g) drops only this Guest, so a
                // newer pickUp for the same uuid keeps its entry.
                if (l != null) {
                    links.remove(l);
                    l.close();
                }
                if (g != null) {
                    guests.remove(uuid, g);
                }
            }
        });
    }

    // ---- control ----------------------------------------------------------

    private static void tell(JsonObject o) {
        // control is read once so a concurrent stop cannot null it between the check and the use;
        // with no line, the message is dropped rather than queued.
        Relay r = control;
        if (r != null) {
            // All sends go through the single OUT thread, so they leave in call order and off the
            // caller's thread.
            OUT.execute(() -> {
                try {
                    r.send(o);
                } catch (IOException e) {
                    r.close(); // the host loop notices and reconnects; guest links stay open
                }
            });
        }
    }

    /** Stops hosting and forgets every guest and invite. */
    public static void stop() {
        // Returns at once when not hosting and holding no control Relay, so repeated calls are
        // cheap.
        if (!hosting && control == null) {
            return;
        }
        hosting = false;
        ready = false;
        // Bumping generation makes any running run thread stop at its next check instead of
        // reconnecting.
        generation++;
        note = "";
        Relay r = control;
        control = null;
        if (r != null) {
            r.close();
        }
        // Closing each link ends its carry; the owning pickUp thread then removes the link and
        // guest as well.
        for (Link l : links) {
            l.close();
        }
        guests.clear();
        invited.clear();
    }

    /** Invites one player to the hosted world. */
    public static void invite(String uuid) {
        // A uuid that is already invited is not sent again.
        if (!invited.add(uuid)) {
            return;
        }
        JsonObject o = msg("invite");
        o.addProperty("uuid", uuid);
        tell(o);
    }

    /** Removes a guest and withdraws their invite. */
    public static void kick(UUID id) {
        // The UUID is flattened with NitroApi.undash so it matches the form stored in invited and
        // sent to Nitro.
        String flat = NitroApi.undash(id);
        invited.remove(flat);
        JsonObject o = msg("kick");
        o.addProperty("uuid", flat);
        tell(o);
        // Also disconnect them from the integrated server, since a direct link
        // does not pass through Nitro.
        class_1132 server = class_310.method_1551().method_1576();
        if (server != null) {
            // Runs on the server's own executor; nothing happens if method_14602 finds no player
            // for the id.
            server.execute(() -> {
                class_3222 p = server.method_3760().method_14602(id);
                if (p != null) {
                    p.field_13987.method_52396(class_2561.method_43470(
                            "The host removed you from the world"));
                }
            });
        }
    }

    /** Stops hosting when the world closes, and periodically sends the player count and mode to Nitro. */
    public static void tick(class_310 mc) {
        // Costs one check per call while not hosting.
        if (!hosting && control == null) {
            return;
        }
        class_1132 server = mc.method_1576();
        if (server == null) {
            // A missing server ends hosting, which closes the control line and every guest link.
            stop(); // the integrated server has shut down
            return;
        }
        // Sends on calls 100, 200, 300 and so on, carrying the player count and the current open
        // mode.
        if (++ticks % 100 == 0 && hosting) {
            JsonObject o = msg("set");
            o.addProperty("players", server.method_3788());
            o.addProperty("open", friendsOpen() ? "friends" : "invite");
            tell(o);
        }
    }

    // ---- joining ----------------------------------------------------------

    /**
     * Joins a friend's hosted world through Nitro; if that fails, {@code fail}
     * is given the reason on the client thread.
     */
    public static void join(String hostUuid, String hostName, Consumer<String> fail) {
        // Only one join runs at a time; a second call while joining returns without calling fail.
        if (joining) {
            return;
        }
        joining = true;
        class_310 mc = class_310.method_1551();
        Link.thread("Nitro world join", () -> {
            Link made = null;
            try {
                String path = "/api/world/join?host=" + hostUuid + "&mc=" + version();
                Relay r;
                // Retry once with a fresh session if ours is rejected.
                try {
                    r = Relay.open(NitroApi.base(), path,
                            NitroApi.session(false).get(25, TimeUnit.SECONDS), 20000);
                } catch (Relay.Refused e) {
                    // Only a 401 is retried; any other refusal goes to the catch below, and its
                    // message reaches fail.
                    if (e.status != 401) {
                        throw e;
                    }
                    r = Relay.open(NitroApi.base(), path,
                            NitroApi.session(true).get(25, TimeUnit.SECONDS), 20000);
                }
                // made is set as soon as the Link exists, so the catch can close it if a later
                // step throws.
                Link l = made = Link.guest(r, allowDirect());
                // Port 0 picks a free ephemeral port with a backlog of 1, since only the game's
                // single connection is expected.
                ServerSocket door = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                door.setSoTimeout(20000); // the game connects right away, or the join was abandoned
                int p = door.getLocalPort();
                Link.thread("Nitro world line", () -> {
                    try (door) {
                        Socket s = door.accept();
                        // The door is closed right after the first accept, so no second local
                        // connection can attach to this link.
                        door.close();
                        l.carry(s);
                    } catch (IOException e) {
                        l.close(); // we never connected, or we walked away first
                    }
                });
                PrideVan.LOG.info("World hosting: joining {} ({})",
                        hostName, l.direct ? "direct" : "through Nitro");
                // Runs on the client thread: stop ends any hosting, the current world is left, and
                // joinedIp is recorded so place shows the host's name.
                mc.execute(() -> {
                    stop();
                    if (mc.field_1687 != null) {
                        mc.method_73360(class_638.field_61021);
                    }
                    joinedIp = "127.0.0.1:" + p;
                    joinedName = hostName;
                    // Connects to loopback port p, which the line thread above forwards onto the
                    // link.
                    class_412.method_36877(new NitroTitleScreen(), mc,
                            new class_639("127.0.0.1", p), new class_642(
                                    hostName + "'s world", joinedIp,
                                    class_642.class_8678.field_45611), false, null);
                });
            } catch (Exception e) {
                if (made != null) {
                    made.close();
                }
                // Refused messages are passed on as they are; every other failure gets a generic
                // text.
                String say = e instanceof Relay.Refused ? e.getMessage()
                        : "Could not connect to their world";
                PrideVan.LOG.info("World hosting: join failed: {}", e.toString());
                mc.execute(() -> fail.accept(say));
            } finally {
                // Cleared on every outcome; after a success this happens before the client thread
                // has connected.
                joining = false;
            }
        });
    }
}
