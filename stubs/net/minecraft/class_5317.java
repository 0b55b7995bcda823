/* Stand-in for the game's world presets (class_5317): the flat one's key. */
package net.minecraft;

public final class class_5317 {
    public static final class_5321<class_7145> field_25051 = new class_5321<>();
}
