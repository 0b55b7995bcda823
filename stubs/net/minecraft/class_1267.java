/* Stand-in for the game's difficulty (class_1267): peaceful. */
package net.minecraft;

public enum class_1267 { field_5801 }
