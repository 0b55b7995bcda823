/*
 * Drives the game through Game.run as a player would: clicking menu coordinates, pressing and
 * holding B for the emote wheel, and waiting ticks. It then inspects the vertices and model angles
 * that ExampleHost recorded for the last frame. Items are told apart by colour, so drawn() finds a
 * cosmetic's vertices. The sync test adds a second player with its own session on a fresh Backend,
 * posts that player's picks, and checks both directions: Alex's cape and emote are drawn, and
 * Steve's wings reach the backend.
 */
package net.pridevan.cosmetics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.pridevan.Config;
import net.pridevan.Game;
import net.pridevan.api.NitroApi;
import net.pridevan.backend.Backend;
import net.pridevan.gui.EmoteWheelScreen;
import net.pridevan.gui.UI;
import net.pridevan.host.ExampleHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Cosmetics picked in the menu and drawn by the layer, emotes from the wheel, and the sync. */
class CosmeticsTest {
    static class_310 mc;
    /**
     * The player model whose arm angle the emote tests read between ticks.
     */
    static class_591 model = ExampleHost.PLAYER_RENDERER.method_4038();

    @BeforeAll
    static void start() throws Exception {
        mc = Game.start();
    }

    /** The last frame's vertices in an item's colour. */
    private static List<class_4597.class_4598.Vertex> drawn(String id) {
        // Relies on each item's colour being unique among the frame's vertices.
        int c = Cosmetics.item(id).color();
        return ExampleHost.DRAWN.values().stream().flatMap(b -> b.all().stream()).filter(v -> v.color == c).toList();
    }

    @Test
    void capeAndWingsPickedInTheMenuAreDrawnBehindThePlayerAndSaved() throws Exception {
        // Cleared first, so the empty check before picking means something.
        Cosmetics.cape = Cosmetics.wings = "none";
        Game.run("world Cosmetics", "wait 1");
        assertTrue(drawn("aurora").isEmpty());
        // X of the Cosmetics tab from the menu's layout; every click coordinate here depends on
        // that layout.
        int tab = 160 + UI.wb("Modules") + 12 + 6 + 10;
        // Cosmetics tab, Cape, Aurora; Wings, Demon Wings
        Game.run("press RIGHT_SHIFT", "wait 1");
        for (String c : new String[]{tab + " 18", "50 60", "290 68", "50 84", "400 68"}) Game.run("click " + c);
        // The 21 ticks let the delayed save happen and a frame be drawn.
        Game.run("press ESCAPE", "wait 21");
        List<class_4597.class_4598.Vertex> cape = drawn("aurora");
        // Vertex counts as the layer draws them: 4 × 24 for the cape, 2 × 24 for the wings.
        assertEquals(4 * 24, cape.size());
        // the player stands at 0 64 0 facing +z: the cape hangs behind, from the neck down a block
        assertTrue(cape.stream().allMatch(v -> v.z < -0.1 && v.y > 64.4 && v.y < 65.6));
        assertEquals(2 * 24, drawn("demon").size());
        JsonObject saved = JsonParser.parseString(Files.readString(Config.file())).getAsJsonObject().getAsJsonObject("cosmetics");
        assertEquals("aurora", saved.get("cape").getAsString());
        assertEquals("demon", saved.get("wings").getAsString());
    }

    @Test
    void aTapOfBThenAClickPlaysFlossWhosePoseMovesThenStops() {
        Game.run("world Emotes", "press B", "wait 1");
        assertInstanceOf(EmoteWheelScreen.class, mc.field_1755);
        // The click lands on floss and closes the wheel.
        Game.run("click 517 240");
        assertNull(mc.field_1755);
        assertEquals("floss", Emotes.playing().id);
        Game.run("wait 2");
        // Arm angles 3 ticks apart must differ by more than 0.1, so the pose animates.
        float a = model.field_3401.field_3674;
        Game.run("wait 3");
        assertNotEquals(a, model.field_3401.field_3674, 0.1f);
        // After 2 + 3 + 54 = 59 ticks floss still plays; one tick later it has ended and the arm
        // is back at 0.
        Game.run("wait 54");
        assertEquals("floss", Emotes.playing().id);
        Game.run("wait 1");
        assertNull(Emotes.playing());
        assertEquals(0, model.field_3401.field_3674);
    }

    @Test
    void lettingGoOfHeldBOverAnEmotePlaysIt() {
        // Releasing B over the wheel at 337 240 picks dab without a click.
        Game.run("world Wheel", "hold B", "wait 2", "move 337 240", "release B", "wait 1");
        assertNull(mc.field_1755);
        assertEquals("dab", Emotes.playing().id);
        // Stopped so later tests start with no emote.
        Emotes.stop();
    }

    @Test
    void syncSendsOwnPicksAndDrawsAnotherPlayersPicksAndEmote() throws Exception {
        Backend backend = new Backend(0);
        System.setProperty("nitro.api", "http://127.0.0.1:" + backend.port());
        try {
            Game.run("world Sync");
            UUID alexId = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8));
            class_742 alex = new class_742(mc.field_1687, new GameProfile(alexId, "Alex"));
            // At x 3, Alex's cape vertices (x > 2.5) are set apart from Steve's at 0.
            alex.x = 3;
            mc.field_1687.method_18456().add(alex);
            JsonObject session = new JsonObject();
            session.addProperty("uuid", NitroApi.undash(alexId));
            session.addProperty("name", "Alex");
            String token = post("/api/session", session, null).get("token").getAsString();
            // A start one second back puts Alex's dab already under way.
            JsonObject look = JsonParser.parseString("{\"cape\":\"plasma\",\"emote\":\"dab\",\"start\":"
                    + (System.currentTimeMillis() - 1000) + "}").getAsJsonObject();
            JsonObject req = new JsonObject();
            req.add("mine", look);
            // Asking for Steve's id makes Alex's later reply carry Steve's synced picks.
            req.add("ask", JsonParser.parseString("[\"" + NitroApi.undash(mc.method_1548().method_44717()) + "\"]"));
            post("/api/cosmetics", req, token);
            // Steve syncs angelwings and no emote, so his model is drawn standing.
            Cosmetics.wings = "angelwings";
            Emotes.stop();
            Cosmetics.sync();
            // Waits up to 100 × 30 ms, about 3 s, for the sync reply to be drawn.
            for (int i = 0; i < 100 && drawn("plasma").isEmpty(); i++) {
                Thread.sleep(30);
                Game.run();
            }
            assertFalse(drawn("plasma").isEmpty());
            assertTrue(drawn("plasma").stream().allMatch(v -> v.x > 2.5));
            // in the same frame Alex's model is drawn a second into the dab, Steve's standing
            assertTrue(ExampleHost.PLAYER_RENDERER.drawn.get(alex)[6] < -1);
            assertEquals(0, ExampleHost.PLAYER_RENDERER.drawn.get(mc.field_1724)[6]);
            // Posting again as Alex returns what Steve's sync sent.
            JsonObject steve = post("/api/cosmetics", req, token).getAsJsonObject("others")
                    .getAsJsonObject(NitroApi.undash(mc.method_1548().method_44717()));
            assertEquals("angelwings", steve.get("wings").getAsString());
        } finally {
            // Runs even when an assert fails, so later tests keep the default backend address and
            // no world.
            System.clearProperty("nitro.api");
            Game.run("leave");
        }
    }

    private static JsonObject post(String path, JsonObject body, String token) throws Exception {
        HttpRequest.Builder r = HttpRequest.newBuilder(URI.create(System.getProperty("nitro.api") + path))
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        // The bearer header is added only when a token is given; the reply body is parsed as a
        // JSON object.
        if (token != null) r.header("Authorization", "Bearer " + token);
        return JsonParser.parseString(HttpClient.newHttpClient().send(r.build(), HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
    }
}
