/*
 * Checks the mod menu, the HUD editor and the title screens on one shared game client, by sending
 * clicks, drags and key presses at fixed screen coordinates. No method order is set, so each test
 * sets up the world or screen it needs and puts back the module settings and key binding it
 * changes.
 */
package net.pridevan.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import com.google.gson.JsonParser;

import net.minecraft.class_310;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.minecraft.class_442;
import net.pridevan.Config;
import net.pridevan.Game;
import net.pridevan.module.HudModule;
import net.pridevan.module.ModuleManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod menu, the HUD editor and the Nitro title screen, driven by the example host's commands. */
class ScreensTest {
    static class_310 mc;

    @BeforeAll
    static void start() throws Exception {
        mc = Game.start();
    }

    /** A world with no screen, then Right Shift: the mod menu on the HUD modules. */
    private static void openMenu() {
        // Enters a world only when none is loaded, then closes any open screen so Right Shift
        // reaches the game.
        if (mc.field_1687 == null) Game.run("world Test", "wait 2");
        mc.method_1507(null);
        Game.run("press RIGHT_SHIFT", "wait 1");
        assertInstanceOf(ModMenuScreen.class, mc.field_1755);
    }

    @Test
    void clickOnAModuleCardSwitchesIt() {
        openMenu();
        HudModule fps = ModuleManager.hud("fps");
        boolean was = fps.isEnabled();
        // The click at 200, 60 must land on the fps card; a second click puts it back the way it
        // was.
        Game.run("click 200 60");
        assertEquals(!was, fps.isEnabled());
        Game.run("click 200 60", "press ESCAPE");
        assertEquals(was, fps.isEnabled());
    }

    @Test
    void sliderDragPastTheEndClampsAndIsSaved() throws Exception {
        HudModule fps = ModuleManager.hud("fps");
        double was = fps.scale.get();
        // Set before the menu opens so it opens on fps's settings, then cleared so later menus
        // open normally.
        ModMenuScreen.openSettings = fps;
        openMenu();
        ModMenuScreen.openSettings = null;
        // The scale row is the fourth: its track runs from 374 to 494.
        Game.run("move 434 186", "hold MOUSE_BUTTON_LEFT", "move 800 186", "release MOUSE_BUTTON_LEFT", "wait 21");
        // The drag ends at 800, far past the track's right end at 494, so the value must stop at
        // max; the saved file must hold 2.0.
        assertEquals(fps.scale.max, fps.scale.get());
        assertEquals(2.0, JsonParser.parseString(Files.readString(Config.file())).getAsJsonObject()
                .getAsJsonObject("fps").get("scale").getAsDouble());
        fps.scale.set(was);
        Game.run("press ESCAPE");
    }

    @Test
    void hudEditorDragMovesAModuleAndTheWheelScalesIt() {
        Game.run("world Editor");
        // Finds the HUD editor binding by its translation key and binds it to GLFW key code 72, H,
        // so pressing H opens the editor.
        class_304 key = KeyBindingHelper.REGISTERED.stream().filter(k -> k.method_1431().equals("key.pridevan.hud")).findFirst().get();
        key.field_1655 = new class_3675.class_306(72);
        Game.run("press H", "wait 1");
        assertInstanceOf(HudEditorScreen.class, mc.field_1755);
        HudModule fps = ModuleManager.hud("fps");
        boolean on = fps.isEnabled();
        double x = fps.x, y = fps.y, scale = fps.scale.get();
        fps.setEnabled(true);
        // Places the box at 100, 100 on an 854 by 480 screen; grabbing at 102, 102 and moving by
        // 200, 50 leaves its corner at 300, 150, kept as 300/854 and 150/480.
        fps.place(100, 100, 854, 480);
        Game.run("move 102 102", "hold MOUSE_BUTTON_LEFT", "move 302 152", "release MOUSE_BUTTON_LEFT", "scroll 305 155 2");
        assertEquals(300.0 / 854, fps.x, 1e-9);
        assertEquals(150.0 / 480, fps.y, 1e-9);
        // One scroll of 2 over the box must add 0.1 to the scale.
        assertEquals(scale + 0.1, fps.scale.get(), 1e-9);
        fps.x = x;
        fps.y = y;
        fps.scale.set(scale);
        fps.setEnabled(on);
        // Restores the binding to class_3675.field_16237 so the H binding does not stay for later
        // tests.
        key.field_1655 = class_3675.field_16237;
        Game.run("press ESCAPE", "leave");
    }

    @Test
    void titleScreenButtonOpensTheNitroTitleAndItsModMenu() {
        // The vanilla title screen only makes sense with no world loaded.
        if (mc.field_1687 != null) Game.run("leave");
        mc.method_1507(new class_442());
        Game.run("click 10 10");
        assertInstanceOf(NitroTitleScreen.class, mc.field_1755);
        Game.run("click 427 165");
        assertInstanceOf(ModMenuScreen.class, mc.field_1755);
        // After Escape, the click at 427, 189 must lead back to the vanilla title screen and set
        // showVanilla.
        Game.run("press ESCAPE", "click 427 189");
        assertInstanceOf(class_442.class, mc.field_1755);
        assertTrue(NitroTitleScreen.showVanilla);
    }
}
