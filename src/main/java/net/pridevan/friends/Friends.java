/*
 * Nitro friends: the list with online status, requests, chats, the worlds friends host, and
 * pop-ups on the HUD. tick asks the backend's /api/friends every 2 s, telling it where the player
 * is; what came since the last answer (a friend coming online, a message from someone else, an
 * invite) becomes a pop-up while popups is on. Answers are taken in on the client thread.
 */
package net.pridevan.friends;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.pridevan.api.NitroApi;
import net.pridevan.gui.Render2D;
import net.pridevan.gui.UI;
import net.pridevan.worlds.WorldHost;

public final class Friends {
    public record Friend(String uuid, String name, boolean online, String status) {
    }

    /** A world a friend hosts: the host's undashed uuid and name. */
    public record World(String host, String name) {
    }

    /** A player asking to be friends. */
    public record Request(String uuid, String name) {
    }

    /** A chat message; from is the writer's undashed uuid. */
    public record Message(String from, String name, String text) {
    }

    private record Toast(String title, String text, long at) {
    }

    public static boolean popups = true;
    private static final List<Friend> FRIENDS = new ArrayList<>();
    private static final List<World> WORLDS = new ArrayList<>();
    private static final List<Request> REQUESTS = new ArrayList<>();
    /** Chat ids by friend uuid, and the messages of each chat. */
    private static final Map<String, String> CHATS = new HashMap<>();
    private static final Map<String, List<Message>> MESSAGES = new HashMap<>();
    /** Hosts whose world invites the player. */
    private static final Set<String> INVITES = new HashSet<>();
    private static final List<Toast> TOASTS = new ArrayList<>();
    /** The id of the last message taken in. */
    private static long after;
    private static int ticks;
    /** polled: an answer came, so later news pops up; demo: the lists are the demo's, no polling. */
    private static boolean polling, polled, demo;

    private Friends() {
    }

    public static boolean available() {
        return NitroApi.base() != null;
    }

    public static List<Friend> friends() {
        return FRIENDS;
    }

    public static List<World> worlds() {
        return WORLDS;
    }

    public static List<Request> requests() {
        return REQUESTS;
    }

    /** The chat with a friend, or null. */
    public static String chat(String uuid) {
        return CHATS.get(uuid);
    }

    public static List<Message> messages(String chat) {
        return MESSAGES.getOrDefault(chat, List.of());
    }

    public static String me() {
        return NitroApi.undash(class_310.method_1551().method_1548().method_44717());
    }

    public static void tick(class_310 mc) {
        if (!demo && available() && ticks++ % 40 == 0) poll();
    }

    private static void poll() {
        if (polling) return;
        polling = true;
        class_310 mc = class_310.method_1551();
        String place = WorldHost.place(mc);
        JsonObject body = new JsonObject();
        body.addProperty("status", place.isEmpty() ? "In the menus" : "In " + place);
        body.addProperty("after", after);
        NitroApi.authed("/api/friends", body).whenComplete((j, err) -> mc.execute(() -> {
            polling = false;
            if (j != null && !demo) take(j);
        }));
    }

    private static void take(JsonObject j) {
        boolean news = polled;
        polled = true;
        List<Friend> was = new ArrayList<>(FRIENDS);
        FRIENDS.clear();
        CHATS.clear();
        for (JsonElement e : j.getAsJsonArray("friends")) {
            JsonObject o = e.getAsJsonObject();
            Friend f = new Friend(str(o, "uuid"), str(o, "name"), o.get("online").getAsBoolean(), str(o, "status"));
            if (f.online() && was.stream().anyMatch(w -> w.uuid().equals(f.uuid()) && !w.online())) toast(f.name(), "is online now");
            FRIENDS.add(f);
            if (o.has("chat")) CHATS.put(f.uuid(), str(o, "chat"));
        }
        REQUESTS.clear();
        for (JsonElement e : j.getAsJsonArray("requests")) REQUESTS.add(new Request(str(e.getAsJsonObject(), "uuid"), str(e.getAsJsonObject(), "name")));
        WORLDS.clear();
        Set<String> invites = new HashSet<>();
        for (JsonElement e : j.getAsJsonArray("worlds")) {
            JsonObject o = e.getAsJsonObject();
            WORLDS.add(new World(str(o, "host"), str(o, "name")));
            if (!o.get("invited").getAsBoolean()) continue;
            invites.add(str(o, "host"));
            if (news && !INVITES.contains(str(o, "host"))) toast(str(o, "name"), "invited you to their world (J)");
        }
        INVITES.clear();
        INVITES.addAll(invites);
        String me = me();
        for (JsonElement e : j.getAsJsonArray("messages")) {
            JsonObject o = e.getAsJsonObject();
            Message m = new Message(str(o, "from"), str(o, "name"), str(o, "text"));
            MESSAGES.computeIfAbsent(str(o, "chat"), k -> new ArrayList<>()).add(m);
            after = Math.max(after, o.get("id").getAsLong());
            if (news && !m.from().equals(me)) toast(m.name(), m.text());
        }
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    /** Asks a player by name to be friends, or accepts their request. */
    public static CompletableFuture<JsonObject> add(String name) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        return call("/api/friends/add", o);
    }

    public static CompletableFuture<JsonObject> accept(String uuid) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", uuid);
        return call("/api/friends/accept", o);
    }

    public static CompletableFuture<JsonObject> send(String chat, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("chat", chat);
        o.addProperty("text", text);
        return call("/api/chat/send", o);
    }

    /** A call whose success is seen at once: the lists are asked for again. */
    private static CompletableFuture<JsonObject> call(String path, JsonObject body) {
        return NitroApi.authed(path, body).whenComplete((j, err) -> {
            if (j != null) class_310.method_1551().execute(Friends::poll);
        });
    }

    private static void toast(String title, String text) {
        if (popups) TOASTS.add(new Toast(title, text, System.currentTimeMillis()));
    }

    /** The last three pop-ups of the last 5 s, top right below the clock's corner. */
    public static void renderToasts(class_332 g, int w, int h) {
        long now = System.currentTimeMillis();
        TOASTS.removeIf(t -> now - t.at > 5000);
        int y = 24;
        for (Toast t : TOASTS.subList(Math.max(0, TOASTS.size() - 3), TOASTS.size())) {
            int x = w - 168;
            Render2D.round(g, x, y, 160, 30, 5, 0xE00B0E14);
            UI.bold(g, fit(t.title, 146), x + 7, y + 5, 0xFFFFFFFF);
            UI.text(g, fit(t.text, 146), x + 7, y + 17, 0xFFB6BECC);
            y += 34;
        }
    }

    /** Fills the lists for the scripted run and stops polling; chat g_1 is with Alex. */
    public static void demo() {
        demo = true;
        FRIENDS.clear();
        FRIENDS.add(new Friend("a1", "Alex", true, "In Singleplayer"));
        FRIENDS.add(new Friend("a2", "Sam", true, "In a hosted world"));
        FRIENDS.add(new Friend("a3", "Kim", false, "Offline"));
        REQUESTS.clear();
        REQUESTS.add(new Request("a4", "Robin"));
        WORLDS.clear();
        WORLDS.add(new World("a2", "Sam"));
        CHATS.put("a1", "g_1");
        MESSAGES.put("g_1", new ArrayList<>(List.of(new Message("a1", "Alex", "Hey, are you on?"),
                new Message(me(), "", "Yes, just got in"), new Message("a1", "Alex", "Sam opened a world, join from here"))));
    }

    /** text cut with "..." so that it is at most width pixels wide. */
    public static String fit(String text, int width) {
        if (UI.w(text) <= width) return text;
        String s = text;
        while (!s.isEmpty() && UI.w(s + "...") > width) s = s.substring(0, s.length() - 1);
        return s + "...";
    }
}
