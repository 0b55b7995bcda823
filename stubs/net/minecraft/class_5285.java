/* Stand-in for the game's world generator options (class_5285): seed, structures, bonus chest. */
package net.minecraft;

public record class_5285(long seed, boolean generateStructures, boolean bonusChest) {
}
