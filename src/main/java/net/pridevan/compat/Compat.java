/*
 * The few game calls that differ between game versions, in one place: the hidden-HUD option, held
 * keys, opening the world to LAN, making the flat test world and typing in a screen.
 */
package net.pridevan.compat;

import net.minecraft.class_1132;
import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1940;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_5285;
import net.minecraft.class_5317;
import net.minecraft.class_7701;
import net.minecraft.class_7712;
import net.minecraft.class_7924;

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

    /** Makes a creative, peaceful flat world named name through the game's world loader and enters it. */
    public static void createFlatTestWorld(class_310 mc, String name) {
        class_1940 info = new class_1940(name, class_1934.field_9220, false, class_1267.field_5801, true,
                new class_1928(class_7701.field_40183), class_7712.field_40260);
        mc.method_41735().method_45695(name, info, new class_5285(0, false, false),
                r -> r.method_46762(class_7924.field_41250).method_46747(class_5317.field_25051).comp_349().method_45546(),
                mc.field_1755);
    }

    /** A screen that takes typed text calls this every tick; this game version needs nothing more. */
    public static void typing(class_437 screen) {
    }
}
