/*
 * The few game calls that differ between game versions, in one place: the hidden-HUD option, held
 * keys, opening the world to LAN, making the flat test world and typing in a screen.
 */
package net.pridevan.compat;

import net.minecraft.class_1132;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;

public final class Compat {
    private Compat() {
    }

    public static boolean hideGui() {
        return class_310.method_1551().field_1690.field_1842;
    }

    public static void setHideGui(boolean hide) {
        class_310.method_1551().field_1690.field_1842 = hide;
    }

    public static boolean isKeyDown(int key) {
        return class_3675.method_15987(key);
    }

    /** Opens the integrated server to LAN on port; false when it could not. */
    public static boolean openToLan(class_1132 server, int port) {
        return server.method_3763(null, false, port);
    }

    public static void createFlatTestWorld(class_310 mc, String name) {
        mc.openWorld(name);
    }

    /** A screen that takes typed text calls this every tick; this game version needs nothing more. */
    public static void typing(class_437 screen) {
    }
}
