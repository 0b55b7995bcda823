/*
 * Plays a friends flow between two accounts against a local backend: Steve is the running game
 * client, driven by Game.run commands, and Alex is plain HTTP posts carrying a bearer token. The
 * tests run in their @Order order and build on one another, sharing the backend, the client and
 * Alex's token in static fields. Most checks poll through until, which ticks the game between
 * tries, so each step waits for the client to pick up what the backend changed.
 */
package net.pridevan.friends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_310;
import net.pridevan.Game;
import net.pridevan.api.NitroApi;
import net.pridevan.backend.Backend;
import net.pridevan.gui.FriendsScreen;
import net.pridevan.worlds.Relay;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Steve (the game) and Alex (plain calls) against the backend stand-in, in this order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FriendsTest {
    /**
     * Ids come from the offline-player name UUID (MD5 of "OfflinePlayer:" plus the name) passed
     * through NitroApi.undash, so the same name always gives the same id.
     */
    static final String ALEX = id("Alex"), STEVE = id("Steve");
    static Backend backend;
    static class_310 mc;
    /**
     * Alex's session token, sent by alex(); the second test replaces it after the backend's
     * sessions are cleared.
     */
    static String alex;

    @BeforeAll
    static void start() throws Exception {
        mc = Game.start();
        // Constructed with 0; the port actually used is read back through port() on the next line.
        backend = new Backend(0);
        // Must be set before signIn, since post builds every URL from this property.
        System.setProperty("nitro.api", "http://127.0.0.1:" + backend.port());
        alex = signIn();
        Game.run("world Friends");
    }

    @AfterAll
    static void stop() {
        Game.run("leave");
        // System properties are JVM-wide, so this keeps the backend's address from leaking into
        // later test classes in the same run.
        System.clearProperty("nitro.api");
    }

    @Test
    @Order(1)
    void aFriendAddedByNameAndAcceptedIsListedOnline() throws Exception {
        // J opens the friends screen, then typing Alex's name and pressing Enter sends a friend
        // request from Steve by name.
        Game.run("press J", "wait 1", "type Alex", "press ENTER");
        assertInstanceOf(FriendsScreen.class, mc.field_1755);
        // Posting an empty body to /api/friends as Alex returns Alex's pending requests; exactly
        // one must arrive.
        until(() -> alex("/api/friends", new JsonObject()).getAsJsonArray("requests").size() == 1);
        JsonObject o = new JsonObject();
        o.addProperty("uuid", STEVE);
        alex("/api/friends/accept", o);
        // Steve's list must become exactly one entry: Alex's id and name, true, and an empty
        // string.
        until(() -> Friends.friends().equals(java.util.List.of(new Friends.Friend(ALEX, "Alex", true, ""))));
        Game.run("press ESCAPE");
    }

    @Test
    @Order(2)
    void aFriendComingOnlinePopsUp() throws Exception {
        // Dropping every session signs Alex out, so Steve's list has to show Alex as Offline
        // before the new sign-in.
        backend.sessions.clear();
        until(() -> Friends.friends().get(0).status().equals("Offline"));
        alex = signIn();
        until(() -> Friends.friends().get(0).online());
        assertTrue(popup());
    }

    @Test
    @Order(3)
    void chatMessagesArriveBothWaysAndPopUp() throws Exception {
        // Waits for the earlier pop-up to leave first, so the check after the message proves a new
        // one was drawn.
        until(() -> !popup());
        String chat = Friends.chat(ALEX);
        JsonObject o = new JsonObject();
        o.addProperty("chat", chat);
        o.addProperty("text", "hello Steve");
        alex("/api/chat/send", o);
        until(() -> Friends.messages(chat).size() == 1);
        assertEquals("hello Steve", Friends.messages(chat).get(0).text());
        assertTrue(popup());
        // Makes the next friends screen open on this chat, so the typed line below goes to Alex.
        FriendsScreen.openNext(chat);
        Game.run("press J", "wait 1", "type hi Alex", "press ENTER", "press ESCAPE");
        until(() -> Friends.messages(chat).size() == 2);
        // With after set to 1, the first message returned has to be Steve's reply, the second one
        // in the chat.
        o.addProperty("after", 1);
        assertEquals("hi Alex", alex("/api/friends", o).getAsJsonArray("messages").get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    @Order(4)
    void aFriendsWorldIsListedOnceOpenToThemOrInvited() throws Exception {
        until(() -> !popup());
        // Alex hosts a world over the relay, signed in with Alex's token and waiting up to 5000 on
        // the connection.
        try (Relay r = Relay.open(System.getProperty("nitro.api"), "/api/world/host", alex, 5000)) {
            JsonObject o = new JsonObject();
            o.addProperty("t", "start");
            o.addProperty("world", "W");
            o.addProperty("mc", "1.21.10");
            o.addProperty("open", "invite");
            r.send(o);
            // Reads the host's reply to start; its content is not checked.
            r.json();
            // About three seconds (60 tries, 50 ms sleep plus a tick each) during which a world
            // open only to invitees must not show up for Steve.
            for (int i = 0; i < 60; i++, Thread.sleep(50)) {
                Game.run("wait 1");
                assertTrue(Friends.worlds().isEmpty());
            }
            o = new JsonObject();
            o.addProperty("t", "invite");
            o.addProperty("uuid", STEVE);
            r.send(o);
            until(() -> !Friends.worlds().isEmpty());
            assertEquals(new Friends.World(ALEX, "Alex"), Friends.worlds().get(0));
            assertTrue(popup());
        }
        // Closing the relay ends the hosted world, so it must leave Steve's list.
        until(() -> Friends.worlds().isEmpty());
    }

    @Test
    @Order(5)
    void unknownNamesAndForeignChatsAreRefused() {
        // Adding an unknown name fails the future; the cause unwraps through NitroApi.apiError to
        // status 404.
        ExecutionException e = assertThrows(ExecutionException.class, () -> Friends.add("Nobody").get(5, TimeUnit.SECONDS));
        assertEquals(404, NitroApi.apiError(e.getCause()).status);
        // A chat id that Steve is not part of must be refused the same way.
        e = assertThrows(ExecutionException.class, () -> Friends.send("g_9", "hi").get(5, TimeUnit.SECONDS));
        assertEquals(404, NitroApi.apiError(e.getCause()).status);
    }

    /** Whether a pop-up is drawn at the top right of the HUD. */
    static boolean popup() {
        // Running with no commands brings the frame up to date before its pixel is read.
        Game.run();
        // Any colour other than 0xFF78A7FF at that point counts as a pop-up.
        return mc.method_1522().image.getRGB(mc.width - 100, 36) != 0xFF78A7FF;
    }

    /**
     * Like BooleanSupplier but allowed to throw, so checks can make HTTP calls.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Tries up to 200 times with a 50 ms sleep and one game tick between tries; the last
     * assertTrue calls the check once more, so a timeout fails as an assertion and an exception
     * from the check propagates.
     */
    static void until(Check done) throws Exception {
        for (int i = 0; i < 200 && !done.ok(); i++) {
            Thread.sleep(50);
            Game.run("wait 1");
        }
        assertTrue(done.ok());
    }

    static String signIn() throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", ALEX);
        o.addProperty("name", "Alex");
        // Posted without a token; the reply's token field is the new session.
        return post("/api/session", o, null).get("token").getAsString();
    }

    static JsonObject alex(String path, JsonObject body) throws Exception {
        return post(path, body, alex);
    }

    /**
     * The status code is not checked; the reply body must parse as a JSON object or parsing
     * throws.
     */
    static JsonObject post(String path, JsonObject body, String token) throws Exception {
        HttpRequest.Builder r = HttpRequest.newBuilder(URI.create(System.getProperty("nitro.api") + path))
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        // Only signed calls carry the Authorization header; signIn passes null.
        if (token != null) r.header("Authorization", "Bearer " + token);
        // A new HttpClient is built for each request.
        String res = HttpClient.newHttpClient().send(r.build(), HttpResponse.BodyHandlers.ofString()).body();
        return JsonParser.parseString(res).getAsJsonObject();
    }

    static String id(String name) {
        return NitroApi.undash(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }
}
