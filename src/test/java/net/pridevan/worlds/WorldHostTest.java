/*
 * Hosts the running game's world through a local backend and checks guests joining over the relay.
 * host signs the game in, enters a world and starts WorldHost before any test, and end stops it
 * before leaving. join signs a guest in over HTTP, opens the relay to the host and says hello, and
 * the tests invite, kick or leave out the invite.
 */
package net.pridevan.worlds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonParser;

import net.minecraft.class_1132;
import net.minecraft.class_310;
import net.pridevan.Game;
import net.pridevan.api.NitroApi;
import net.pridevan.backend.Backend;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Hosting the game's world through the backend stand-in, and a guest joining it over the relay. */
class WorldHostTest {
    static Backend backend;
    static class_310 mc;

    @BeforeAll
    static void host() throws Exception {
        mc = Game.start();
        backend = new Backend(0);
        System.setProperty("nitro.api", "http://127.0.0.1:" + backend.port());
        // Blocks until the game's session with the backend is made, before hosting begins.
        NitroApi.session(true).get();
        Game.run("world Hosted", "wait 2");
        WorldHost.start();
        until(WorldHost::ready);
    }

    @AfterAll
    static void end() {
        WorldHost.stop();
        Game.run("leave");
        System.clearProperty("nitro.api");
    }

    /**
     * Up to 400 tries with a 25 ms sleep and one game tick each; the final assertTrue checks once
     * more.
     */
    static void until(BooleanSupplier what) throws InterruptedException {
        for (int i = 0; i < 400 && !what.getAsBoolean(); i++) {
            Thread.sleep(25);
            Game.run("wait 1");
        }
        assertTrue(what.getAsBoolean());
    }

    /** A guest signs in, asks to join through the relay and says hello to the host's game. */
    static Link join(UUID id, boolean direct) throws Exception {
        String body = "{\"uuid\":\"" + NitroApi.undash(id) + "\",\"name\":\"Alex\"}";
        String token = JsonParser.parseString(HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(NitroApi.base() + "/api/session")).POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject().get("token").getAsString();
        // The host is named by the game's own player id, undashed.
        String me = NitroApi.undash(mc.field_1724.method_5667());
        // Waits up to 10000 on the relay; the direct flag asks for a direct connection first.
        Link l = Link.guest(Relay.open(NitroApi.base(), "/api/world/join?host=" + me + "&mc=1.21.10", token, 10000), direct);
        // The hello line carries the id in its dashed UUID form, unlike the undashed ids sent to
        // the backend.
        l.out.write(("hello " + id + " Alex\n").getBytes(StandardCharsets.UTF_8));
        l.out.flush();
        // The host's first line back must be welcome.
        assertEquals("welcome", new BufferedReader(new InputStreamReader(l.in, StandardCharsets.UTF_8)).readLine());
        return l;
    }

    @Test
    void anInvitedGuestJoinsAndKickRemovesThem() throws Exception {
        class_1132 server = mc.method_1576();
        UUID guest = UUID.randomUUID();
        WorldHost.invite(NitroApi.undash(guest));
        Thread.sleep(200);
        try (Link l = join(guest, false)) {
            // The server's method_3788 reaching 2 and WorldHost knowing the guest show the join
            // went through; after the kick it must fall back to 1.
            until(() -> server.method_3788() == 2 && WorldHost.guest(NitroApi.undash(guest)) != null);
            WorldHost.kick(guest);
            until(() -> server.method_3788() == 1);
        }
    }

    /** Without a site-local address on both ends the direct try fails and the relay carries it. */
    @Test
    void aGuestAskingForDirectGetsInEitherWay() throws Exception {
        UUID guest = UUID.randomUUID();
        WorldHost.invite(NitroApi.undash(guest));
        Thread.sleep(200);
        join(guest, true).close();
    }

    @Test
    void aGuestWithoutAnInviteIsRefused() {
        // With no invite the relay refuses inside join, and Relay.Refused must carry status 403.
        Relay.Refused e = org.junit.jupiter.api.Assertions.assertThrows(Relay.Refused.class, () -> join(UUID.randomUUID(), false));
        assertEquals(403, e.status);
    }
}
