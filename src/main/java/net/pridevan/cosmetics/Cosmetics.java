/*
 * The player's picked cosmetics, one id per type ("none" for nothing).
 */
package net.pridevan.cosmetics;

public final class Cosmetics {
    public static String cape = "none", wings = "none", hat = "none", pet = "none", body = "none";

    private Cosmetics() {
    }

    public static void init() {
    }

    public static void sync() {
    }
}
