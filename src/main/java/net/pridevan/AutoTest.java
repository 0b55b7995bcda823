/*
 * Drives the client through a scripted run of screenshots and behaviour checks, one step per call
 * to tick, and reports what it sees in the PrideVan log. tick chooses a script from system
 * properties. By default it walks the title screen, each client menu and a music session, then
 * moves to a flat test world for emotes, cosmetics, sky themes, a frame-rate bench and a faked tab
 * list. When nitro.autotest.world is set, it instead runs the host or joiner side of a two-window
 * world-sharing test. Progress is kept in static counters (phase, ticks, wt, seenAt, leftAt), and
 * each call advances them, so every delay below is counted in calls.
 */
package net.pridevan;

import com.mojang.authlib.GameProfile;

import java.awt.Color;
import java.awt.image.BufferedImage;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_433;
import net.minecraft.class_5498;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_8032;
import net.pridevan.cosmetics.Emotes;
import net.pridevan.gui.EmoteWheelScreen;
import net.pridevan.gui.ModMenuScreen;
import net.pridevan.module.ModuleManager;
import net.pridevan.modules.SongPlayer;
import net.pridevan.music.Music;

// Screenshot test: drives the menus and saves a png per screen. Only runs when
// the jar is started with -Dnitro.autotest=true, so it never affects a real
// player's game.
final class AutoTest {
    /**
     * The property is checked before anything else, so without nitro.autotest=true neither script
     * runs, not even the world test. With it set, a non-null WORLD replaces the phase script
     * completely.
     */
    static void tick(class_310 mc) {
        if (!Boolean.getBoolean("nitro.autotest")) return;
        if (WORLD != null) { worldTest(mc); return; }
        // phase only rises through next(). Phase 3 keeps running world() until that method ends
        // the run, and a higher value would do nothing.
        switch (phase) {
            case 0 -> { // to the Nitro title
                // When method_18506() is null and the screen in field_1755 is a class_8032,
                // field_41785 is cleared and NitroTitleScreen replaces it. The check below can
                // pass in the same call, so the swap and the move to phase 1 may happen together.
                if (mc.method_18506() == null && mc.field_1755 instanceof class_8032) {
                    mc.field_1690.field_41785 = false;
                    mc.method_1507(new net.pridevan.gui.NitroTitleScreen());
                }
                // next() also zeroes ticks, so menus sees ticks 1 on its first call.
                if (mc.field_1755 instanceof net.pridevan.gui.NitroTitleScreen && mc.method_18506() == null) next();
            }
            case 1 -> menus(mc);
            case 2 -> { // hands off: real player, in a world, screen closed
                // Going by the world test's note on the same field, this keeps the game from
                // pausing when the window is unfocused. It is set again on every call of this
                // phase.
                mc.field_1690.field_1837 = false;
                // A class_433 screen that appears once the player and world exist is closed, so
                // the world script starts with no screen in front.
                if (mc.field_1724 != null && mc.field_1687 != null && mc.field_1755 instanceof class_433) mc.method_1507(null);
                // ticks rises only while player, world and a closed screen are all present,
                // because && stops before ++ticks. Phase 3 starts on the 101st such call, and
                // those calls need not be consecutive.
                if (mc.field_1724 != null && mc.field_1687 != null && mc.field_1755 == null && ++ticks > 100) next();
            }
            case 3 -> world(mc);
        }
    }

    /**
     * Both scripts share ticks. It counts calls within the current step and is reset by next() and
     * by the world test's own step changes.
     */
    private static int phase = 0, ticks = 0;
    /**
     * Read once at class load. When set, its value goes to Music.play at 332, and the song is
     * toggled at 430 if it is still playing.
     */
    private static final String PLAY = System.getProperty("nitro.autotest.play");

    private AutoTest() {}

    /**
     * Logs method_1569() as the game-in-front flag next to the current song. The calls from 332 to
     * 450 therefore show in the log whether playback carries on while the music screen is open.
     */
    private static void say(class_310 mc) {
        var s = Music.song();
        PrideVan.LOG.info("[autotest] song test: game in front={} song={} playing={}",
            mc.method_1569(), s == null ? "none" : s.title(), s != null && s.playing());
    }

    /**
     * Logs the music.Player state (current title, playing flag, position against length, peak and
     * problem), so the free-music steps can be judged from the log.
     */
    private static void free() {
        var t = net.pridevan.music.Player.current();
        PrideVan.LOG.info("[autotest] free music: {} playing={} at={} of {} peak={} problem={}",
            t == null ? "none" : t.title(), net.pridevan.music.Player.playing(),
            net.pridevan.music.Player.position(), net.pridevan.music.Player.length(),
            net.pridevan.music.Player.peak, net.pridevan.music.Player.problem());
    }

    /**
     * Every phase change goes through here, so the next phase's counts start from zero.
     */
    private static void next() { phase++; ticks = 0; }

    /**
     * Each case fires on exactly one call, because ++ticks only rises. The gap between opening a
     * screen and its shot, for example 55 then 80, gives the screen calls to draw before the
     * capture. Ticks that match no case do nothing, and counting goes on until 1010 hands over to
     * phase 2.
     */
    private static void menus(class_310 mc) {
        switch (++ticks) {
            case 8 -> shot(mc, "nitro-intro-a.png");
            case 21 -> shot(mc, "nitro-intro-b.png");
            case 34 -> shot(mc, "nitro-intro-c.png");
            case 50 -> shot(mc, "nitro-title.png");
            // The screen currently in field_1755 is passed as the parent, unlike the later menus,
            // which pass null.
            case 55 -> mc.method_1507(new ModMenuScreen(mc.field_1755));
            case 80 -> shot(mc, "nitro-menu.png");
            case 85 -> {
                // The cape is "aurora" unless nitro.autotest.cape names another, and it is set
                // before the cosmetics tab is built.
                net.pridevan.cosmetics.Cosmetics.cape = System.getProperty("nitro.autotest.cape", "aurora");
                mc.method_1507(new ModMenuScreen(null, ModMenuScreen.Tab.COSMETICS));
            }
            case 110 -> shot(mc, "nitro-cosmetics.png");
            case 115 -> {
                mc.method_1507(new ModMenuScreen(null, ModMenuScreen.Tab.EMOTES));
                // find falls back to the first emote, so a missing "floss" id still gives a
                // preview.
                net.pridevan.cosmetics.Emotes.setPreview(find("floss"));
            }
            case 140 -> shot(mc, "nitro-emotes.png");
            case 145 -> mc.method_1507(new net.pridevan.gui.HudEditorScreen(null));
            case 165 -> shot(mc, "nitro-hud-editor.png");
            case 166 -> {
                net.pridevan.friends.Friends.demo();
                mc.method_1507(new net.pridevan.gui.FriendsScreen(null));
            }
            case 190 -> shot(mc, "nitro-friends.png");
            case 192 -> {
                // The openNext request is made before the new FriendsScreen is constructed, so it
                // is already in place when that screen is created.
                net.pridevan.gui.FriendsScreen.openNext("g_1");
                mc.method_1507(new net.pridevan.gui.FriendsScreen(null));
            }
            case 216 -> shot(mc, "nitro-friends-chat.png");
            case 218 -> mc.method_1507(new net.pridevan.gui.MusicScreen(null));
            case 278 -> shot(mc, "nitro-music-songs.png");
            case 280 -> {
                // Each MusicScreen.demo call comes just before a new MusicScreen is built, so its
                // settings are in place at construction. Here the first two values are 0 and "".
                net.pridevan.gui.MusicScreen.demo(0, "", 900); // scroll deep enough to show off
                mc.method_1507(new net.pridevan.gui.MusicScreen(null));
            }
            case 330 -> shot(mc, "nitro-music-scrolled.png");
            case 332 -> {
                net.pridevan.gui.MusicScreen.demo(0, "love", 0);
                mc.method_1507(new net.pridevan.gui.MusicScreen(null));
                say(mc);
                // Without nitro.autotest.play no song starts and the checks up to 425 only log.
                // With it, they follow the song from here until the shot at 430.
                if (PLAY != null) Music.play(PLAY); // leave music playing for a speaker test
            }
            case 350, 370, 390, 410, 425 -> say(mc); // still front and still playing, all the way through
            case 430 -> {
                shot(mc, "nitro-music-filter.png");
                // The toggle only happens when a song was started and is still playing, so a
                // stopped song is not started again by it.
                if (PLAY != null && Music.song() != null && Music.song().playing()) Music.toggle();
            }
            case 450 -> {
                say(mc);
                // The say call first records the state left after the toggle at 430. Music.demo()
                // and MusicScreen.demo(1, "", 0) then prepare the screen captured at 474.
                Music.demo();
                net.pridevan.gui.MusicScreen.demo(1, "", 0);
                mc.method_1507(new net.pridevan.gui.MusicScreen(null));
            }
            case 474 -> shot(mc, "nitro-music-search.png");
            case 476 -> {
                net.pridevan.gui.MusicScreen.demo(2, "", 0);
                mc.method_1507(new net.pridevan.gui.MusicScreen(null));
                // SongPlayer's volume is set to 0.0 before the free-music steps begin.
                SongPlayer.instance.volume.set(0.0);
            }
            case 560 -> {
                shot(mc, "nitro-music-free.png");
                // On success, the whole song list goes to Music.playInGame with start index 0,
                // routed through mc.execute. A problem is only logged. The result arrives later,
                // so the logs at 620, 660 and 740 record whatever state it has reached by then.
                net.pridevan.music.FreeMusic.popular("", 0,
                    p -> mc.execute(() -> Music.playInGame(p.songs(), 0)),
                    w -> PrideVan.LOG.info("[autotest] free music: {}", w));
            }
            case 620, 660, 740 -> free();
            case 662 -> {
                shot(mc, "nitro-music-free-playing.png");
                Music.seek(60_000); // jump to one minute in
            }
            case 742 -> Music.toggle(); // pause
            // These two logs fall between the pause at 742 and the resume at 792, so their
            // positions can be compared while paused.
            case 770, 790 -> free();
            case 792 -> {
                Music.toggle(); // resume, then the player's next button
                Music.next();
            }
            case 880 -> {
                free(); // after skipping: must be a new song, and playing
                net.pridevan.gui.MusicScreen.demo(2, "phonk", 0);
                mc.method_1507(new net.pridevan.gui.MusicScreen(null));
            }
            case 940 -> {
                shot(mc, "nitro-music-free-search.png");
                // The callback gets the list of own files. An empty list is only logged; otherwise
                // Player.play starts at index 0, and at 1000 the state is logged before
                // Player.stop.
                net.pridevan.music.FreeMusic.files(files -> {
                    PrideVan.LOG.info("[autotest] own files: {}", files);
                    if (!files.isEmpty()) net.pridevan.music.Player.play(files, 0);
                });
            }
            case 1000 -> {
                free();
                shot(mc, "nitro-music-free-file.png");
                net.pridevan.music.Player.stop();
            }
            case 1010 -> {
                net.pridevan.cosmetics.Emotes.setPreview(null);
                mc.method_1507(new net.pridevan.gui.NitroTitleScreen());
                // The current millisecond time is appended so repeated runs create distinct
                // worlds. next() then moves to phase 2, which waits for the player and world.
                net.pridevan.compat.Compat.createFlatTestWorld(mc, "nitro-test-" + System.currentTimeMillis());
                next();
            }
        }
    }

    /**
     * ticks is incremented first, so the first call sees 1. The steps are separate if-checks
     * rather than a switch, so several can act in one call. Each change of emote, cosmetic or view
     * is given a few calls before its shot.
     */
    private static void world(class_310 mc) {
        ticks++;
        if (ticks == 1) { net.pridevan.compat.Compat.setHideGui(false); net.pridevan.cosmetics.Emotes.play(find("groove")); }
        if (ticks == 18) shot(mc, "nitro-dance-groove.png");
        if (ticks == 27) shot(mc, "nitro-dance-groove2.png"); // later, to show motion
        if (ticks == 30) net.pridevan.cosmetics.Emotes.play(find("floss"));
        if (ticks == 44) shot(mc, "nitro-dance-floss.png");
        if (ticks == 50) net.pridevan.cosmetics.Emotes.play(find("twirl"));
        if (ticks == 62) shot(mc, "nitro-dance-twirl.png");
        if (ticks == 66) net.pridevan.cosmetics.Emotes.play(find("dab"));
        if (ticks == 84) shot(mc, "nitro-dance-dab.png");
        if (ticks == 90) {
            net.pridevan.cosmetics.Emotes.stop();
            net.pridevan.cosmetics.Cosmetics.wings = "demon";
            net.pridevan.cosmetics.Cosmetics.hat = "none";
            net.pridevan.cosmetics.Cosmetics.pet = "wyvern";
            net.pridevan.cosmetics.Cosmetics.body = "flamehands";
            // The notes further down tie class_5498.field_26666 to the front view and field_26665
            // to the view from behind. This selects field_26665 before the wings shot.
            mc.field_1690.method_31043(class_5498.field_26665);
        }
        if (ticks == 103) shot(mc, "nitro-wings-a.png");
        if (ticks == 106) {
            net.pridevan.cosmetics.Cosmetics.pet = "bee";
            net.pridevan.cosmetics.Cosmetics.body = "rocketpack";
            net.pridevan.cosmetics.Cosmetics.wings = "none";
        }
        if (ticks == 109) shot(mc, "nitro-pet-phoenix.png");
        if (ticks == 110) shot(mc, "nitro-cape-back.png");
        if (ticks == 111) {
            net.pridevan.cosmetics.Cosmetics.pet = "none";
            net.pridevan.cosmetics.Cosmetics.body = "none";
            net.pridevan.cosmetics.Cosmetics.cape = "plasma";
            net.pridevan.cosmetics.Cosmetics.wings = "angelwings";
            // Both keys stay held by method_23481(true) until tick 130 releases them, which is why
            // the shots from 122 to 129 catch the player moving.
            mc.field_1690.field_1894.method_23481(true); // hold forward and sprint
            mc.field_1690.field_1867.method_23481(true);
        }
        if (ticks == 122) shot(mc, "nitro-cape-run-a.png");
        if (ticks == 125) shot(mc, "nitro-cape-run-b.png"); // later, to show it ripples
        if (ticks == 126) mc.field_1690.method_31043(class_5498.field_26666); // and from the front
        if (ticks == 129) shot(mc, "nitro-cape-run-front.png");
        if (ticks == 130) {
            // Stop and look from behind again.
            mc.field_1690.field_1894.method_23481(false);
            mc.field_1690.field_1867.method_23481(false);
            mc.field_1690.method_31043(class_5498.field_26665);
            net.pridevan.cosmetics.Cosmetics.wings = "demon";
        }
        if (ticks == 138) shot(mc, "nitro-wings-still-a.png");
        if (ticks == 141) {
            net.pridevan.cosmetics.Cosmetics.wings = "crystalwings";
            mc.field_1690.method_31043(class_5498.field_26666);
        }
        if (ticks == 145) shot(mc, "nitro-cape-still.png");
        if (ticks == 146) { net.pridevan.cosmetics.Cosmetics.wings = "none"; mc.field_1690.method_31043(class_5498.field_26665); }
        if (ticks == 150) {
            mc.field_1690.method_31043(class_5498.field_26664);
            // openType is set before the cosmetics screen is built and, unlike openSettings at
            // tick 221, it is never cleared here.
            net.pridevan.gui.ModMenuScreen.openType = "wings"; // open on the wings type
            mc.method_1507(new net.pridevan.gui.ModMenuScreen(null, net.pridevan.gui.ModMenuScreen.Tab.COSMETICS));
        }
        if (ticks == 170) shot(mc, "nitro-cosmetics-ingame.png");
        if (ticks == 175) { mc.method_1507(new EmoteWheelScreen(true)); }
        if (ticks == 185) shot(mc, "nitro-wheel.png");
        if (ticks == 190) mc.method_1507(null);
        if (ticks == 191) shot(mc, "nitro-hud.png");
        if (ticks == 192) {
            // Themes 0, 3, 5, 4 and 6 are set in turn. Each comes with new values for method_36457
            // and method_36456, applied only when field_1724 exists.
            ModuleManager.SKY.setEnabled(true);
            ModuleManager.SKY.theme.set(0);
            if (mc.field_1724 != null) { mc.field_1724.method_36457(-12f); mc.field_1724.method_36456(15f); }
        }
        if (ticks == 197) shot(mc, "nitro-sky-sunset.png");
        if (ticks == 198) ModuleManager.SKY.theme.set(3); // aurora
        if (ticks == 202) shot(mc, "nitro-sky-aurora.png");
        if (ticks == 203) { // blood moon
            ModuleManager.SKY.theme.set(5);
            if (mc.field_1724 != null) { mc.field_1724.method_36456(-129f); mc.field_1724.method_36457(-16f); }
        }
        if (ticks == 207) shot(mc, "nitro-sky-bloodmoon.png");
        if (ticks == 208) { // clear sky, looking up
            ModuleManager.SKY.theme.set(4);
            if (mc.field_1724 != null) { mc.field_1724.method_36457(-40f); mc.field_1724.method_36456(-80f); }
        }
        if (ticks == 212) shot(mc, "nitro-sky-clear.png");
        if (ticks == 213) {
            // Write a test image as the custom sky.
            try {
                // The parent directories of customFile() are created before ImageIO.write, so the
                // write does not fail on a missing folder.
                var im = new BufferedImage(1600, 900, BufferedImage.TYPE_INT_RGB);
                var gg = im.createGraphics();
                gg.setPaint(new java.awt.GradientPaint(0, 0, new Color(0x1B2A6B), 0, 900, new Color(0xFF8A3D)));
                gg.fillRect(0, 0, 1600, 900);
                gg.setColor(new Color(0xFFF3C4)); gg.fillOval(300, 520, 160, 160); // the sun
                gg.setColor(java.awt.Color.WHITE); gg.setFont(gg.getFont().deriveFont(120f));
                gg.drawString("NITRO", 700, 400);
                gg.dispose();
                var f = net.pridevan.sky.CustomSky.customFile();
                java.nio.file.Files.createDirectories(f.getParent());
                javax.imageio.ImageIO.write(im, "png", f.toFile());
            } catch (Exception e) { PrideVan.LOG.warn("test sky: {}", e.toString()); }
            // Theme 6 is selected even when the write above failed and only a warning was logged.
            // The shot at 220 then shows whatever custom sky file exists.
            ModuleManager.SKY.theme.set(6); // the custom theme
            if (mc.field_1724 != null) { mc.field_1724.method_36457(-15f); mc.field_1724.method_36456(180f); }
        }
        if (ticks == 220) shot(mc, "nitro-sky-custom.png");
        if (ticks == 221) {
            net.pridevan.gui.ModMenuScreen.openSettings = ModuleManager.SKY; // open straight to the sky settings
            mc.method_1507(new net.pridevan.gui.ModMenuScreen(mc.field_1755));
            // Clearing right after construction leaves openSettings null for any later
            // ModMenuScreen. This screen takes the one in field_1755 as its parent.
            net.pridevan.gui.ModMenuScreen.openSettings = null;
        }
        if (ticks == 235) shot(mc, "nitro-mods-sky.png");
        if (ticks == 238) { mc.method_1507(null); ModuleManager.SKY.setEnabled(false); // back to the real daytime sky for the bench
            // Bench: unlock the frame rate.
            mc.field_1690.method_42433().method_41748(false);
            // method_42524 gets 260, after method_42433 was given false. The pitch and yaw values
            // are then reset for the bench view.
            mc.field_1690.method_42524().method_41748(260);
            if (mc.field_1724 != null) { mc.field_1724.method_36457(10f); mc.field_1724.method_36456(0f); }
        }
        // method_47599() is logged every 20 calls from 260 to 340: 260, 280 and 300 are labelled
        // nitro-on, and 320 and 340 nitro-off. At 300 the log runs before benchOff is set in the
        // same call, so that sample still counts as on.
        if (ticks >= 260 && ticks < 360 && ticks % 20 == 0)
            PrideVan.LOG.info("[bench] {} fps {}", ticks < 310 ? "nitro-on" : "nitro-off", mc.method_47599());
        // benchOff stays true from 300 until 360, and it is reset only when a session property
        // lets the run continue.
        if (ticks == 300) PrideVan.benchOff = true;
        if (ticks == 360) {
            // Without nitro.autotest.session the default script ends here through method_1592.
            // With it, the fake rows are added and the run continues, with nothing happening from
            // 361 to 499.
            if (System.getProperty("nitro.autotest.session") == null) { mc.method_1592(); return; }
            PrideVan.benchOff = false; // resume for the tab test
            tabRows(mc);
        }
        // Tab list: hold the player list key.
        if (ticks >= 500 && ticks < 520) mc.field_1690.field_1907.method_23481(true);
        // The player list key has been held since 500, so 16 calls have passed by this shot; 520
        // ends the run.
        if (ticks == 515) shot(mc, "nitro-tab.png");
        if (ticks == 520) mc.method_1592();
    }

    // Fake player rows for the tab list test.
    private static void tabRows(class_310 mc) {
        // Rows 1 to 5 use plain names with optional §-formatted display names. Rows 101 to 103
        // carry ~slot names whose display text mentions other rows. Only Lurker_7 is left out of
        // the listed sets.
        row(mc, 1, "Skies_99", null, true);
        row(mc, 2, "Bob_123", null, true);
        row(mc, 3, "TierGuy", "§5HT4 §7| §fTierGuy", true); // rank glyph in the name
        row(mc, 4, "PlainRank", "§c[ADMIN] §oPlainRank", true); // rank as a server prefix
        row(mc, 5, "Lurker_7", null, false); // not listed
        row(mc, 101, "~slot01", "§a[VIP] §aLurker_7 §c20", true);
        row(mc, 102, "~slot02", "§b[VIP] §bBob_123 §c20", true);
        row(mc, 103, "~slot03", "§6Best: Lurker_7, Skies_99", true);
    }

    // Writes the row into the network handler's player maps and sets, found by reflection.
    private static void row(class_310 mc, int n, String name, String display, boolean listed) {
        // new UUID(0x4000, n) puts n in the low bits, so each row number gets its own id; row 101,
        // for example, has least significant bits 101. Calling row again with the same n replaces
        // that map entry.
        var info = new class_640(new GameProfile(new java.util.UUID(0x4000, n), name), false);
        if (display != null) info.method_2962(class_2561.method_43470(display));
        try {
            // Fields are matched by content, not by name. A non-empty Map whose first key is a
            // UUID and first value a class_640 gets the row, and so does a non-empty Set whose
            // first element is a class_640 when listed. Empty collections cannot be checked, so a
            // real entry must already exist.
            for (var f : class_634.class.getDeclaredFields()) {
                f.setAccessible(true);
                // Static fields are read with null and instance fields from mc.method_1562(). If
                // that returns null, reading an instance field throws, the catch logs it, and the
                // scan stops for this row.
                Object v = f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : mc.method_1562());
                if (v instanceof java.util.Map<?, ?> m && !m.isEmpty()
                        && m.values().iterator().next() instanceof class_640
                        && m.keySet().iterator().next() instanceof java.util.UUID) {
                    @SuppressWarnings("unchecked") var mm = (java.util.Map<java.util.UUID, class_640>) m;
                    mm.put(info.method_2966().id(), info);
                } else if (listed && v instanceof java.util.Set<?> s && !s.isEmpty()
                        && s.iterator().next() instanceof class_640) {
                    @SuppressWarnings("unchecked") var ss = (java.util.Set<class_640>) s;
                    ss.add(info); // only the rows that should appear in the tab list
                }
            }
        } catch (Exception e) {
            PrideVan.LOG.warn("[autotest] tab row failed", e);
        }
    }

    // --- world test: one host window, one joiner window ---
    private static final String WORLD = System.getProperty("nitro.autotest.world");
    /**
     * wt is the world-test step, and 0 in seenAt or leftAt means unset. The host marks when the
     * joiner arrived and left. The joiner reuses seenAt for when an open world appeared and leftAt
     * for when it got inside. ticks is incremented before any mark is taken, so a mark is never 0
     * once set.
     */
    private static int wt = 0, seenAt = 0, leftAt = 0;

    /**
     * Runs one step of the host or joiner script per call. The role is "host" when WORLD equals
     * that string and joiner for any other value; the step is chosen by wt.
     */
    private static void worldTest(class_310 mc) {
        ticks++;
        boolean host = WORLD.equals("host");
        var server = mc.method_1576();
        // ticks is reset at every step change, and on the host while its world loads, so the
        // 6000-call limit applies to each step separately.
        if (ticks > 6000) { PrideVan.LOG.info("[autotest] world test: gave up in step {}", wt); mc.method_1592(); return; }

        if (wt == 0) { // get into a world
            if (mc.method_18506() == null && mc.field_1755 instanceof class_8032) {
                mc.field_1690.field_41785 = false;
                mc.method_1507(new net.pridevan.gui.NitroTitleScreen());
            }
            // The script waits more than 60 calls on the title screen. Both roles then move to
            // step 1, but only the host creates a world.
            if (mc.field_1755 instanceof net.pridevan.gui.NitroTitleScreen && mc.method_18506() == null && ticks > 60) {
                mc.field_1690.field_1837 = false; // don't pause when unfocused
                if (host) net.pridevan.compat.Compat.createFlatTestWorld(mc, "nitro-host-" + System.currentTimeMillis());
                wt = 1; ticks = 0;
            }
        } else if (host && wt == 1) {
            // While field_1724 or the server is missing, ticks is held at 0, so the timings below
            // count from the first call with both present.
            if (mc.field_1724 == null || server == null) { ticks = 0; return; } // still loading the world
            // Any class_433 screen that shows up before 50 is closed, so the one opened at 50 is
            // the one captured at 65.
            if (mc.field_1755 instanceof class_433 && ticks < 50) mc.method_1507(null);
            if (ticks == 50) mc.method_1507(new class_433(true)); // pause menu
            if (ticks == 65) shot(mc, "nitro-world-pause.png");
            if (ticks == 70) {
                // server.method_3864(false) runs before HostWorldScreen opens. At 90,
                // WorldHost.start begins hosting and the step moves to 2.
                server.method_3864(false);
                mc.method_1507(new net.pridevan.gui.HostWorldScreen(null));
            }
            if (ticks == 85) shot(mc, "nitro-world-before.png");
            if (ticks == 90) { net.pridevan.worlds.WorldHost.start(); wt = 2; ticks = 0; }
        } else if (host && wt == 2) { // waiting for the joiner
            // The value from method_3788() is logged as the player count, and it is 0 when there
            // is no server.
            int n = server == null ? 0 : server.method_3788();
            if (ticks % 40 == 0) PrideVan.LOG.info("[autotest] hosting={} ready={} note='{}' players={}",
                net.pridevan.worlds.WorldHost.hosting(), net.pridevan.worlds.WorldHost.ready(),
                net.pridevan.worlds.WorldHost.note(), n);
            // For example, if the joiner is counted at 200, the hosting shot comes at 260. If the
            // count then drops at 900, hosting stops and the run ends at 940.
            if (n >= 2 && seenAt == 0) seenAt = ticks;
            if (seenAt > 0 && ticks == seenAt + 60) shot(mc, "nitro-world-hosting.png"); // both alive at once
            if (seenAt > 0 && n < 2 && leftAt == 0) leftAt = ticks; // the joiner disconnected
            if (leftAt > 0 && ticks == leftAt + 40) { net.pridevan.worlds.WorldHost.stop(); mc.method_1592(); }
        } else if (!host && wt == 1) {
            // The open-world list is read again on every call and logged every 40 calls together
            // with the friend count.
            var worlds = net.pridevan.friends.Friends.worlds();
            if (ticks % 40 == 0) PrideVan.LOG.info("[autotest] friends={} open worlds={}",
                net.pridevan.friends.Friends.friends().size(), worlds);
            // The first non-empty list sets seenAt and opens FriendsScreen over the current
            // screen. The shot comes 30 calls later, and at 40 the first world in the list at that
            // moment is joined, with failures only logged.
            if (!worlds.isEmpty() && seenAt == 0) {
                seenAt = ticks;
                // Show the friends screen with the open world.
                mc.method_1507(new net.pridevan.gui.FriendsScreen(mc.field_1755));
            }
            if (seenAt > 0 && ticks == seenAt + 30) shot(mc, "nitro-world-join.png");
            if (seenAt > 0 && ticks == seenAt + 40) {
                var w = worlds.get(0);
                net.pridevan.worlds.WorldHost.join(w.host(), w.name(),
                    err -> PrideVan.LOG.info("[autotest] join failed: {}", err));
                // Moving to step 2 resets ticks, so the 1200-call connect limit counts from the
                // join request.
                wt = 2; ticks = 0;
            }
        } else if (!host && wt == 2) { // waiting to be inside the other world
            // Until both field_1724 and field_1687 exist, the screen is logged every 40 calls and
            // the run ends after 1200. return skips the timed steps.
            if (mc.field_1724 == null || mc.field_1687 == null) {
                if (ticks % 40 == 0) PrideVan.LOG.info("[autotest] connecting, screen={}", mc.field_1755 == null ? "none" : mc.field_1755.getClass().getSimpleName());
                if (ticks > 1200) mc.method_1592();
                return;
            }
            if (leftAt == 0) {
                // Count from when we are actually in.
                leftAt = ticks;
                PrideVan.LOG.info("[autotest] in the hosted world: players={} singleplayer={} place='{}'",
                    mc.field_1687.method_18456().size(), mc.method_1496(), net.pridevan.worlds.WorldHost.place(mc));
            }
            // t counts from entry. For example, entry at ticks 300 makes 320 the t == 20 step.
            // Forward is held from t 20 to 80, the shot comes at 160, method_73360 at 180, and the
            // run ends at 220.
            int t = ticks - leftAt;
            if (t == 20) mc.field_1690.field_1894.method_23481(true); // walk forward
            if (t == 80) { mc.field_1690.field_1894.method_23481(false); mc.field_1690.method_31043(class_5498.field_26665); }
            if (t == 160) {
                PrideVan.LOG.info("[autotest] still in after 8 s: players={} pos={}", mc.field_1687.method_18456().size(), mc.field_1724.method_24515());
                shot(mc, "nitro-world-guest.png");
            }
            if (t == 180) mc.method_73360(class_638.field_61021);
            if (t == 220) mc.method_1592();
        }
    }

    /**
     * Linear search of Emotes.ALL by id. An unknown id falls back to the first entry instead of
     * null, so results go straight to play or setPreview.
     */
    private static Emotes.Emote find(String id) {
        for (var e : Emotes.ALL) if (e.id.equals(id)) return e;
        return Emotes.ALL.get(0);
    }

    /**
     * Saves the capture under the given file name, using field_1697 and method_1522 with 1 as the
     * fourth value. The callback logs the returned message's text, so each shot's outcome shows in
     * the log.
     */
    private static void shot(class_310 mc, String name) {
        class_318.method_22690(mc.field_1697, name, mc.method_1522(), 1,
            c -> PrideVan.LOG.info("[autotest] {}", c.getString()));
    }
}
