/*
 * Starts the shared game once for the class and checks what the start left behind: module and HUD
 * counts, the registered key ids, the load message and a fresh config. It then drives the timed
 * save through host ticks and checks that a load reads the saved state back. Both tests share one
 * game, so the second restores a readable config file before it ends.
 */
package net.pridevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.pridevan.module.HudModule;
import net.pridevan.module.ModuleManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod loaded the way the example host loads it, on an empty game dir. */
class StartTest {
    static class_310 mc;

    @BeforeAll
    static void start() throws Exception {
        mc = Game.start();
    }

    @Test
    void startBuildsModulesRegistersKeysAndLogs() {
        assertTrue(ModuleManager.ALL.size() > 10);
        assertTrue(ModuleManager.HUD.size() > 5);
        List<String> keys = KeyBindingHelper.REGISTERED.stream().map(class_304::method_1431).toList();
        assertTrue(keys.containsAll(List.of("key.pridevan.menu", "key.pridevan.hud", "key.pridevan.zoom",
                "key.pridevan.perspective", "key.pridevan.emote", "key.pridevan.friends", "key.pridevan.sneak")));
        assertTrue(Game.log.contains("Nitro Client 1.0.0 loaded - press Right Shift for the mod menu"), Game.log);
        assertTrue(Game.fresh);
    }

    @Test
    void settingsAreSavedAboutTwentyTicksAfterMarkDirtyAndLoadedBack() throws Exception {
        HudModule fps = ModuleManager.HUD.get(0);
        boolean was = fps.isEnabled();
        fps.setEnabled(!was);
        Files.deleteIfExists(Config.file());
        PrideVan.markDirty();
        // The file is absent after 18 ticks and present after 21, so the save falls on tick 19, 20
        // or 21.
        for (int i = 0; i < 18; i++) net.pridevan.host.ExampleHost.tick(mc);
        assertFalse(Files.exists(Config.file()));
        for (int i = 0; i < 3; i++) net.pridevan.host.ExampleHost.tick(mc);
        assertTrue(Files.exists(Config.file()));
        // Flipping back in memory first shows that load took the value from the file, not from
        // memory.
        fps.setEnabled(was);
        Config.load();
        assertEquals(!was, fps.isEnabled());
        assertFalse(Config.fresh);
        // a file that can't be read counts as none: the HUD is laid out afresh
        Files.writeString(Config.file(), "{\"fps\": {");
        Config.load();
        assertTrue(Config.fresh);
        // Writes a readable file again for the other tests that share this game.
        Config.save();
    }
}
