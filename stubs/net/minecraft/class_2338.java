/* Stand-in for the game's block position (class_2338). */
package net.minecraft;

public record class_2338(int method_10263, int method_10264, int method_10260) {
}
