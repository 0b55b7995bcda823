/* Stand-in for the game's game rules (class_1928), made for a set of enabled features. */
package net.minecraft;

public class class_1928 {
    public class_1928(class_7699 features) {
    }
}
