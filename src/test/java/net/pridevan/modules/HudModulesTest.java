/*
 * Reads HUD modules' text and drawn pixels while the game runs, after setting player position,
 * latency, armor and inventory by hand. A second test checks the rules that place a module's box
 * from its stored position, size and scale.
 */
package net.pridevan.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.pridevan.Game;
import net.pridevan.module.HudModule;
import net.pridevan.module.ModuleManager;

import org.junit.jupiter.api.Test;

/** The HUD modules reading the game as the example host runs it. */
class HudModulesTest {
    /** Red of the frame's pixel at x, y of the module's box. */
    private static int red(class_310 mc, HudModule m, int x, int y) {
        // Offsets are from the box's top-left corner on screen; shifting by 16 and masking with
        // 0xFF keeps the red channel.
        return mc.method_1522().image.getRGB(m.screenX(mc.width) + x, m.screenY(mc.height) + y) >> 16 & 0xFF;
    }

    @Test
    void modulesShowLiveValuesInAWorld() throws Exception {
        class_310 mc = Game.start();
        Game.run("world Hud", "wait 1", "click 5 5", "click 5 5", "click 5 5");
        // Three clicks in one run must count at least 3 in the first word of the CPS text.
        assertTrue(Integer.parseInt(((HudModules.Cps) ModuleManager.hud("cps")).text().split(" ")[0]) >= 3);

        HudModules.Speed speed = (HudModules.Speed) ModuleManager.hud("speed");
        speed.setEnabled(true);
        class_746 p = mc.field_1724;
        p.x = 5;
        Game.run("wait 1");
        // Moving x from 5 to 5.5 across one tick is 0.5 blocks per tick; at 20 ticks a second that
        // is 10.0 m/s.
        p.x = 5.5;
        Game.run("wait 1");
        assertEquals("10.0 m/s", speed.text());
        assertEquals("XYZ 6 64 0", ((HudModules.Coords) ModuleManager.hud("coords")).text());
        speed.setEnabled(false);

        // Latency is set on the player-list entry for the player's own id, which Ping reads.
        mc.method_1562().method_2871(p.method_5667()).latency = 42;
        assertEquals("42 ms", ((HudModules.Ping) ModuleManager.hud("ping")).text());
        class_1799 helmet = new class_1799(new class_1792("Iron Helmet", 165), 1);
        // Damage 15 of a maximum of 165 leaves 150/165; an item whose maximum is 0 is shown by
        // count, as Boots x1.
        helmet.damage = 15;
        p.armor.put(class_1304.field_6169, helmet);
        p.armor.put(class_1304.field_6166, new class_1799(new class_1792("Boots", 0), 1));
        p.inventory.field_7547.add(new class_1799(class_1802.field_8288, 2));
        assertEquals("Iron Helmet 150/165\nBoots x1", ((HudModules.ArmorStatus) ModuleManager.hud("armor")).text());
        assertEquals("2 Totems", ((HudModules.Totems) ModuleManager.hud("totems")).text());

        HudModule keys = ModuleManager.hud("keystrokes");
        Game.run("hold W");
        // Pixel 26, 2 of the keystrokes box is bright red (above 200) while W is held and drops
        // below 150 once released.
        assertTrue(red(mc, keys, 26, 2) > 200);
        Game.run("release W");
        assertTrue(red(mc, keys, 26, 2) < 150);
        Game.run("leave");
    }

    @Test
    void negativePlacesCountFromTheFarEdgeAndScaleKeepsTheBoxOnScreen() throws Exception {
        Game.start();
        HudModule clock = ModuleManager.hud("clock");
        double x = clock.x, y = clock.y, s = clock.scale.get();
        // Negative places count from the far edge: 854 - 44 = 810 and 480 - 20 = 460.
        clock.place(-44, -20, 854, 480);
        assertEquals(810, clock.screenX(854));
        assertEquals(460, clock.screenY(480));
        clock.width = 40;
        clock.scale.set(2);
        // Width 40 at scale 2 is 80 pixels wide, so the box is pulled to 854 - 80 = 774 to keep
        // its right edge on screen.
        assertEquals(854 - 80, clock.screenX(854));
        clock.x = x;
        clock.y = y;
        clock.scale.set(s);
    }
}
