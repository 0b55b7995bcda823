/*
 * Runs the backend client against a local Backend, whose port is put in nitro.api before each test
 * and cleared after. It covers a second sign-in after a token is rejected, error statuses for an
 * unreachable server and an unknown path, the tab logo deciding by whether a player holds a
 * session, and the periodic report of other players. Players are built through Game.run commands,
 * and their ids come from the same name-based UUID the tests compute.
 */
package net.pridevan.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_2561;
import net.minecraft.class_640;
import net.minecraft.class_310;
import net.pridevan.Game;
import net.pridevan.backend.Backend;
import net.pridevan.modules.TabLogo;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The backend client against the backend stand-in, and the tab logo that rests on it. */
class NitroApiTest {
    /**
     * Static, so one backend serves every test in the class.
     */
    static Backend backend;
    class_310 mc;

    @BeforeEach
    void start() throws Exception {
        mc = Game.start();
        if (backend == null) backend = new Backend(0);
        System.setProperty("nitro.api", "http://127.0.0.1:" + backend.port());
    }

    @AfterEach
    void stop() {
        System.clearProperty("nitro.api");
    }

    @Test
    void aRejectedTokenSignsInAfreshOnce() throws Exception {
        NitroApi.session(true).get(5, TimeUnit.SECONDS);
        // Emptying the backend's sessions makes the held token unknown, so authed must sign in
        // again; exactly one new session shows it retried only once.
        backend.sessions.clear();
        assertNotNull(NitroApi.authed("/api/alive", new JsonObject()).get(5, TimeUnit.SECONDS));
        assertEquals(1, backend.sessions.size());
    }

    @Test
    void anUnreachableBackendFailsWithStatusZero() throws Exception {
        // Nothing answers on port 1, so the failure carries status 0; the unknown path on the live
        // backend then gives 404.
        System.setProperty("nitro.api", "http://127.0.0.1:1");
        ExecutionException e = assertThrows(ExecutionException.class,
                () -> NitroApi.authed("/api/ingame", new JsonObject()).get(10, TimeUnit.SECONDS));
        assertEquals(0, NitroApi.apiError(e.getCause()).status);
        System.setProperty("nitro.api", "http://127.0.0.1:" + backend.port());
        e = assertThrows(ExecutionException.class, () -> NitroApi.authed("/api/nothing", new JsonObject()).get(5, TimeUnit.SECONDS));
        assertEquals(404, NitroApi.apiError(e.getCause()).status);
    }

    @Test
    void theTabLogoShowsForPlayersWithASessionOnly() throws Exception {
        // Only Alex gets a session, posted directly; Bob stays without one.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(System.getProperty("nitro.api") + "/api/session"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"uuid\":\"" + NitroApi.undash(id("Alex")) + "\",\"name\":\"Alex\"}"))
                .build(), HttpResponse.BodyHandlers.ofString());
        Game.run("world Logo", "player Alex", "player Bob");
        TabLogo logo = new TabLogo();
        for (int i = 0; i < 20; i++) logo.onTick();
        // Waits up to 50 × 40 ms, about 2 s, running queued tasks so async replies reach the logo
        // before the second round of ticks.
        for (int i = 0; i < 50 && mc.method_1562() != null; i++) {
            Thread.sleep(40);
            mc.runTasks();
        }
        for (int i = 0; i < 20; i++) logo.onTick();
        class_640 alex = mc.method_1562().method_2871(id("Alex")), bob = mc.method_1562().method_2871(id("Bob"));
        assertNotEquals("Alex", logo.decorate(alex, class_2561.method_43470("Alex")).getString());
        assertEquals("Bob", logo.decorate(bob, class_2561.method_43470("Bob")).getString());
        Game.run("leave");
    }

    @Test
    void theOtherPlayersInTheWorldAreReportedEveryTwentyTicks() throws Exception {
        Game.run("world Others", "player Alex", "wait 20");
        String held = "";
        // Polls up to 50 × 40 ms for Alex's undashed id to show up in the backend's record.
        for (int i = 0; i < 50 && !held.contains(NitroApi.undash(id("Alex"))); i++) {
            Thread.sleep(40);
            held = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(System.getProperty("nitro.api") + "/api/others"))
                    .build(), HttpResponse.BodyHandlers.ofString()).body();
        }
        // The whole body must match: Steve reports Alex and no one else.
        assertEquals("{\"Steve\":[\"" + NitroApi.undash(id("Alex")) + "\"]}", held);
        Game.run("leave");
    }

    private static UUID id(String name) {
        // Name-based UUIDs of "OfflinePlayer:" plus the name; the player lookups rely on the host
        // giving its players these ids.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
