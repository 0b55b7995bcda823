/* Stand-in for the game's registry keys (class_7924): the world presets' registry. */
package net.minecraft;

public final class class_7924 {
    public static final class_5321<class_2378<class_7145>> field_41250 = new class_5321<>();
}
