/* Stand-in for the game's feature flags (class_7701): the features enabled by default. */
package net.minecraft;

public final class class_7701 {
    public static final class_7699 field_40183 = new class_7699();
}
