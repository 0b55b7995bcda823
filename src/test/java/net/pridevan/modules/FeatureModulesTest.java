/*
 * Checks that the feature modules change the game's options, the fire overlay and the sky while
 * on, and give back the earlier values when turned off. Each test enters a world through options,
 * records what it will touch, drives keys and module switches, and reads options or frame pixels
 * after a few ticks. The tests put their modules back as they found them so they do not disturb
 * one another.
 */
package net.pridevan.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3675;
import net.minecraft.class_4063;
import net.minecraft.class_5498;
import net.pridevan.Game;
import net.pridevan.PrideVan;
import net.pridevan.gui.ModMenuScreen;
import net.pridevan.module.Module;
import net.pridevan.module.ModuleManager;
import net.pridevan.sky.CustomSky;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The feature modules changing the game's options, the fire overlay and the sky, and giving back what they changed. */
class FeatureModulesTest {
    /**
     * Starts the game if needed, enters a world and returns the client's options, which every test
     * reads from.
     */
    private static class_315 options() throws Exception {
        class_310 mc = Game.start();
        Game.run("world Features", "wait 1");
        return mc.field_1690;
    }

    @Test
    void zoomAndPerspectiveLastWhileTheirKeysAreHeld() throws Exception {
        class_315 o = options();
        int fov = o.method_41808().method_41753();
        class_5498 view = o.method_31044();
        Game.run("hold C", "wait 2");
        // Holding C must lower the field of view, and release must bring back the exact starting
        // value.
        assertTrue(o.method_41808().method_41753() < fov);
        Game.run("release C", "wait 2");
        assertEquals(fov, o.method_41808().method_41753());
        Game.run("hold LEFT_ALT", "wait 2");
        // While Left Alt is held the perspective is class_5498.field_26665; release restores the
        // recorded one.
        assertEquals(class_5498.field_26665, o.method_31044());
        Game.run("release LEFT_ALT", "wait 2");
        assertEquals(view, o.method_31044());
        // turned off while held: the field of view is back at once
        Game.run("hold C", "wait 2");
        ModuleManager.ZOOM.setEnabled(false);
        // Checked with no tick in between: disabling zoom restores the field of view at once, and
        // two more ticks with C still held must not lower it again.
        assertEquals(fov, o.method_41808().method_41753());
        Game.run("wait 2");
        assertEquals(fov, o.method_41808().method_41753());
        ModuleManager.ZOOM.setEnabled(true);
        Game.run("release C", "wait 1");
    }

    @Test
    void optionModulesSetTheirOptionsAndGiveThemBack() throws Exception {
        class_315 o = options();
        double gamma = o.method_42473().method_41753(), tilt = o.method_47395().method_41753();
        class_4063 clouds = o.method_42528().method_41753();
        ModuleManager.FULLBRIGHT.setEnabled(true);
        ModuleManager.NO_HURT_CAM.setEnabled(true);
        ModuleManager.FPS_BOOST.setEnabled(true);
        Game.run("wait 2");
        assertEquals(1.0, o.method_42473().method_41753());
        assertEquals(0.0, o.method_47395().method_41753());
        // With all three on, gamma is 1.0, tilt 0.0, clouds class_4063.field_18162 and
        // method_42435 false.
        assertEquals(class_4063.field_18162, o.method_42528().method_41753());
        assertFalse(o.method_42435().method_41753());
        // Turning off only the module's clouds setting must give the clouds option back while the
        // module stays on.
        ModuleManager.FPS_BOOST.clouds.set(false);
        Game.run("wait 1");
        assertEquals(clouds, o.method_42528().method_41753());
        ModuleManager.FPS_BOOST.clouds.set(true);
        ModuleManager.FULLBRIGHT.setEnabled(false);
        ModuleManager.NO_HURT_CAM.setEnabled(false);
        ModuleManager.FPS_BOOST.setEnabled(false);
        assertEquals(gamma, o.method_42473().method_41753());
        assertEquals(tilt, o.method_47395().method_41753());
        // After disabling, method_42435 must read true rather than a recorded value.
        assertTrue(o.method_42435().method_41753());
    }

    @Test
    void toggleSprintKeepsSprintingAndTheSneakKeyToggles() throws Exception {
        class_315 o = options();
        Module sprint = ModuleManager.ALL.stream().filter(m -> m.id.equals("togglesprint")).findFirst().orElseThrow();
        // One press of Left Control must keep field_1867 held after the key is up.
        Game.run("press LEFT_CONTROL", "wait 2");
        assertTrue(o.field_1867.method_1434());
        // Binds the sneak toggle to V; each press must flip field_1832.
        PrideVan.sneakToggle.field_1655 = new class_3675.class_306(GLFW.GLFW_KEY_V);
        Game.run("press V", "wait 1");
        assertTrue(o.field_1832.method_1434());
        Game.run("press V", "wait 1");
        assertFalse(o.field_1832.method_1434());
        // Third press turns sneak back on, so disabling the module below has to release both
        // sprint and sneak.
        Game.run("press V", "wait 1");
        sprint.setEnabled(false);
        assertFalse(o.field_1867.method_1434());
        assertFalse(o.field_1832.method_1434());
        sprint.setEnabled(true);
    }

    @Test
    void lowFireMovesTheFireOverlayDown() throws Exception {
        class_310 mc = Game.start();
        options();
        mc.field_1724.burning = true;
        Game.run("wait 1");
        // Samples the middle column at 65% of the height, where the fire overlay is drawn
        // normally.
        int x = mc.width / 2, y = mc.height * 65 / 100;
        // With the overlay there, the low byte (blue) of the pixel is below 0x80.
        assertTrue((mc.method_1522().image.getRGB(x, y) & 0xFF) < 0x80);
        ModuleManager.LOW_FIRE.setEnabled(true);
        Game.run("wait 1");
        // With low fire on the same pixel must read 0xFF78A7FF, so the overlay no longer covers
        // it.
        assertEquals(0xFF78A7FF, mc.method_1522().image.getRGB(x, y));
        ModuleManager.LOW_FIRE.setEnabled(false);
        mc.field_1724.burning = false;
    }

    @Test
    void skyThemeSetInTheMenuIsTheWorldsSky() throws Exception {
        class_310 mc = Game.start();
        options();
        CustomSky sky = ModuleManager.SKY;
        sky.setEnabled(true);
        // Makes Right Shift open the menu straight on the sky settings; cleared after so later
        // menus open normally.
        ModMenuScreen.openSettings = sky;
        Game.run("press RIGHT_SHIFT", "wait 1");
        ModMenuScreen.openSettings = null;
        Game.run("click 434 99", "wait 1"); // the middle of the theme track
        assertEquals("Aurora", sky.name());
        mc.method_1507(null);
        Game.run("wait 1");
        // Once the menu is closed the frame's top-left pixel must show the Aurora colour 0x041624.
        assertEquals(0x041624, mc.method_1522().image.getRGB(0, 0) & 0xFFFFFF);

        // A 4 by 4 picture with one coloured pixel, written where CustomSky looks for its custom
        // file.
        BufferedImage pic = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        pic.setRGB(1, 1, 0xABCDEF);
        Files.createDirectories(CustomSky.customFile().getParent());
        ImageIO.write(pic, "png", CustomSky.customFile().toFile());
        // Theme 6 has to draw that picture, so the sampled pixel takes its colour 0xABCDEF.
        sky.theme.set(6);
        Game.run("wait 1");
        assertEquals(0xABCDEF, mc.method_1522().image.getRGB(320, 180) & 0xFFFFFF);
        sky.setEnabled(false);
        Game.run();
        // Disabling the sky must remove its texture from the texture manager and bring the pixel
        // back to 0x78A7FF.
        assertNull(mc.method_1531().get(CustomSky.TEXTURE));
        assertEquals(0x78A7FF, mc.method_1522().image.getRGB(320, 180) & 0xFFFFFF);
    }
}
