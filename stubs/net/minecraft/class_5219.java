/* Stand-in for the game's saved world properties (class_5219): the world's name. */
package net.minecraft;

public record class_5219(String method_150) {
}
