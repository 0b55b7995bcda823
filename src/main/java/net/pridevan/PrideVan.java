/*
 * Sets up the client add-on when the game loader starts it. Module and config loading come first,
 * then key bindings are registered, and a single end-of-tick handler reads key presses and
 * advances each subsystem. A shutdown handler, a player render layer, pause and title screen
 * buttons, and a HUD layer are also hooked in. The tick handler and markDirty share a countdown so
 * that config writes are batched instead of made on every change.
 */
package net.pridevan;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_1007;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_442;
import net.pridevan.api.NitroApi;
import net.pridevan.compat.Compat;
import net.pridevan.cosmetics.AccessoryLayer;
import net.pridevan.cosmetics.Cosmetics;
import net.pridevan.cosmetics.Emotes;
import net.pridevan.friends.Friends;
import net.pridevan.gui.EmoteWheelScreen;
import net.pridevan.gui.FriendsScreen;
import net.pridevan.gui.HostWorldScreen;
import net.pridevan.gui.HudEditorScreen;
import net.pridevan.gui.ModMenuScreen;
import net.pridevan.gui.MusicScreen;
import net.pridevan.gui.NitroTitleScreen;
import net.pridevan.module.HudModule;
import net.pridevan.module.ModuleManager;
import net.pridevan.music.Music;
import net.pridevan.music.Player;
import net.pridevan.worlds.WorldHost;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrideVan implements ClientModInitializer {

    public static final String MOD_ID = "pridevan";
    public static final String VERSION = "1.0.0";
    public static final Logger LOG = LoggerFactory.getLogger("Nitro Client");

    public static class_304 menuKey, zoomKey, hudKey, sneakToggle, emoteKey,
            perspectiveKey, friendsKey, musicKey;
    /**
     * Countdown in ticks until the next config save; -1 or 0 means no save is pending, and only
     * markDirty starts it again.
     */
    private static int saveCountdown = -1;
    /**
     * Counts client ticks so that slower work can run on every 20th one.
     */
    private static int apiTicks;
    /**
     * While true, renderHud draws nothing at all.
     */
    public static boolean benchOff;

    @Override
    public void onInitializeClient() {
        // Modules are initialised before Config.load(), presumably so that loaded settings have
        // modules to land on; keep this order.
        ModuleManager.init();
        Config.load();
        Cosmetics.init();
        Emotes.init();

        // All bindings below share this category, identified as pridevan:main.
        class_304.class_11900 cat = class_304.class_11900.method_74698(class_2960.method_60655(MOD_ID, "main"));
        menuKey = KeyBindingHelper.registerKeyBinding(new class_304("key.pridevan.menu",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_RIGHT_SHIFT, cat));
        // key unbound by default
        hudKey = KeyBindingHelper.registerKeyBinding(new class_304("key.pridevan.hud",
                class_3675.class_307.field_1668, class_3675.field_16237.method_1444(), cat));
        zoomKey = KeyBindingHelper.registerKeyBinding(new class_304("key.pridevan.zoom",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_C, cat));
        perspectiveKey = KeyBindingHelper.registerKeyBinding(new class_304("key.pridevan.perspective",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT_ALT, cat));
        emoteKey = KeyBindingHelper.registerKeyBinding(new class_304("key.pridevan.emote",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_B, cat));
        friendsKey = KeyBindingHelper.registerKeyBinding(new class_304("key.pridevan.friends",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_J, cat));
        // When Music.allowed() is false, musicKey stays null, and the tick handler's null checks
        // skip both the key and Music.tick().
        if (Music.allowed()) musicKey = KeyBindingHelper.registerKeyBinding(new class_304("key.pridevan.music",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_K, cat));
        sneakToggle = KeyBindingHelper.registerKeyBinding(new class_304("key.pridevan.sneak",
                class_3675.class_307.field_1668, class_3675.field_16237.method_1444(), cat));

        // Each loop calls method_1436 until it returns false, so a pending press is handled even
        // if the check inside fails; such a press is dropped, not saved for later.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            while (menuKey.method_1436()) mc.method_1507(new ModMenuScreen(mc.field_1755));
            while (hudKey.method_1436()) mc.method_1507(new HudEditorScreen(mc.field_1755));
            while (emoteKey.method_1436()) {
                // The emote wheel needs no open screen and a present player (field_1724).
                if (mc.field_1755 == null && mc.field_1724 != null) mc.method_1507(new EmoteWheelScreen());
            }
            while (friendsKey.method_1436()) {
                if (mc.field_1755 == null && Friends.available()) mc.method_1507(new FriendsScreen(null));
            }
            while (musicKey != null && musicKey.method_1436()) {
                if (mc.field_1755 == null) mc.method_1507(new MusicScreen(null));
            }
            if (musicKey != null) Music.tick();
            // friend pop-ups follow the Friends module setting; on when the module is absent
            Friends.popups = ModuleManager.FRIENDS == null || ModuleManager.FRIENDS.popups.get();
            Friends.tick(mc);
            WorldHost.tick(mc);
            Emotes.tick();

            ModuleManager.tick();
            if (ModuleManager.FPS_BOOST != null) ModuleManager.FPS_BOOST.sync();
            AutoTest.tick(mc);
            StatusFile.tick(mc);
            // every 20 ticks: sync cosmetics and report the other players in the world
            NitroApi.refresh(false);
            // The pre-increment makes the first run happen on the 20th tick, then the 40th, and so
            // on; NitroApi.refresh above still runs on every tick.
            if (++apiTicks % 20 == 0) {
                Cosmetics.sync();
                // Only players other than the local one are reported, passed as a list of their
                // method_5667 values.
                if (mc.field_1687 != null) NitroApi.tickOthers(mc.field_1687.method_18456().stream()
                        .filter(p -> p != mc.field_1724).map(p -> p.method_5667()).toList());
            }

            // Example: markDirty sets 20, then this line counts 19…1 and saves when the count
            // reaches 0. Calling markDirty again in the meantime resets the count, so a burst of
            // changes leads to one save.
            if (saveCountdown > 0 && --saveCountdown == 0) Config.save();
        });

        // flush settings on the way out so no save is lost to the debounce
        ClientLifecycleEvents.CLIENT_STOPPING.register(mc -> {
            Config.save();
            WorldHost.stop();
            Music.stop();
            Player.stop();
        });

        // cosmetic accessories layer on player renderers
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register(
                (type, renderer, helper, ctx) -> {
                    // Only renderers of type class_1007 get the accessory layer; other
                    // living-entity renderers are left as they are.
                    if (renderer instanceof class_1007<?> avatar) {
                        helper.register(new AccessoryLayer(avatar));
                    }
                });

        // additions to the vanilla pause menu and title screen
        ScreenEvents.AFTER_INIT.register((mc, screen, w, h) -> {
            if (screen instanceof class_433 pause) {
                // The Host World button is added only when both vanilla checks pass and the Worlds
                // module exists and is enabled. Its label is chosen once, when the screen is
                // built.
                if (pause.method_53558() && mc.method_1496()
                        && ModuleManager.WORLDS != null && ModuleManager.WORLDS.isEnabled()) {
                    Screens.getButtons(screen).add(class_4185.method_46430(
                            class_2561.method_43470(WorldHost.hosting() ? "World Hosting" : "Host World"),
                            b -> mc.method_1507(new HostWorldScreen(screen)))
                            .method_46434(6, 6, 98, 20).method_46431());
                }
                // The pause screen is fully handled here, so it never reaches the title-screen
                // check.
                return;
            }
            // only the exact title screen class, not subclasses
            if (screen.getClass() != class_442.class) return;
            // showVanilla is cleared before the Nitro title screen opens.
            Screens.getButtons(screen).add(class_4185.method_46430(class_2561.method_43470("Nitro menu"),
                    b -> { NitroTitleScreen.showVanilla = false; mc.method_1507(new NitroTitleScreen()); })
                    .method_46434(6, 6, 90, 20).method_46431());
        });

        // HUD layer drawn before the tab list
        HudElementRegistry.attachElementBefore(VanillaHudElements.PLAYER_LIST,
                class_2960.method_60655(MOD_ID, "hud"), (g, delta) -> renderHud(g));

        LOG.info("Nitro Client {} loaded - press Right Shift for the mod menu", VERSION);
    }

    /**
     * Reads the binding's current key, so it follows the user's rebinding instead of the default
     * B.
     */
    public static int emoteKeyCode() {
        return KeyBindingHelper.getBoundKeyOf(emoteKey).method_1444();
    }

    /** Schedules a debounced config save. */
    public static void markDirty() {
        // Resets rather than adds, which pushes any pending save back by another 20 ticks.
        saveCountdown = 20;
    }

    /** Lays out a fresh config's HUD places once, on the screen size given, and schedules a save. */
    public static void layOutFresh(int sw, int sh) {
        // On the first frame after a fresh config, modules are laid out using the real screen
        // width and height. The flag is then cleared and a save is scheduled, so the layout
        // happens only once.
        if (Config.fresh) {
            ModuleManager.defaultLayout(sw, sh);
            Config.fresh = false;
            PrideVan.markDirty();
        }
    }

    private static void renderHud(class_332 g) {
        if (benchOff) return;
        class_310 mc = class_310.method_1551();
        // The HUD is skipped when Compat asks for the GUI to be hidden or while the HUD editor is
        // the open screen.
        if (Compat.hideGui() || mc.field_1755 instanceof HudEditorScreen) return;
        int sw = g.method_51421();
        int sh = g.method_51443();
        layOutFresh(sw, sh);
        for (HudModule m : ModuleManager.HUD) {
            if (m.isEnabled() && !m.hidden()) drawModule(g, m, sw, sh, false);
        }
        // A failure in the friend pop-ups is logged at debug level and does not stop HUD
        // rendering.
        try { Friends.renderToasts(g, sw, sh); } catch (Exception e) {
            LOG.debug("Friends pop-ups failed", e);
        }
    }

    /** Draws one module at its scale/position. */
    public static void drawModule(class_332 g, HudModule m, int sw, int sh, boolean preview) {
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(m.screenX(sw), m.screenY(sh));
        float s = m.scale.get().floatValue();
        pose.scale(s, s);
        // The exception is caught inside the push/pop pair, so a failing module still pops its
        // matrix. Without this, later modules and vanilla HUD elements would inherit its
        // transform.
        try {
            m.render(g, preview);
        } catch (Exception e) {
            LOG.debug("HUD module {} failed", m.id, e);
        }
        pose.popMatrix();
    }

}
