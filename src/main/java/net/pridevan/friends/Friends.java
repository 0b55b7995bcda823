/*
 * Nitro friends: the list with online status, the worlds friends host, and pop-ups on the HUD.
 */
package net.pridevan.friends;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.pridevan.api.NitroApi;
import net.pridevan.gui.UI;

public final class Friends {
    public record Friend(String uuid, String name, boolean online, String status) {
    }

    /** A world a friend hosts: the host's undashed uuid and the world's name. */
    public record World(String host, String name) {
    }

    public static boolean popups = true;
    private static final List<Friend> FRIENDS = new ArrayList<>();
    private static final List<World> WORLDS = new ArrayList<>();

    private Friends() {
    }

    public static boolean available() {
        return NitroApi.base() != null;
    }

    public static List<Friend> friends() {
        return FRIENDS;
    }

    public static List<World> worlds() {
        return WORLDS;
    }

    public static void tick(class_310 mc) {
    }

    public static void renderToasts(class_332 g, int w, int h) {
    }

    public static void demo() {
    }

    /** text cut with "..." so that it is at most width pixels wide. */
    public static String fit(String text, int width) {
        if (UI.w(text) <= width) return text;
        String s = text;
        while (!s.isEmpty() && UI.w(s + "...") > width) s = s.substring(0, s.length() - 1);
        return s + "...";
    }
}
