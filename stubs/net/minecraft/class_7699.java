/* Stand-in for the game's set of enabled features (class_7699). */
package net.minecraft;

public class class_7699 {
}
