/* Stand-in for the game's items (class_1802): the ones the mod looks for. */
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8288 = new class_1792("Totem of Undying", 0);

    private class_1802() {
    }
}
