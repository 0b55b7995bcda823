/* Stand-in for the game's camera perspective (class_5498): first person, from behind, from the front. */
package net.minecraft;

public enum class_5498 { field_26664, field_26665, field_26666 }
