/* Stand-in for the game's data pack settings of a world (class_7712): the safe-mode settings. */
package net.minecraft;

public class class_7712 {
    public static final class_7712 field_40260 = new class_7712();
}
