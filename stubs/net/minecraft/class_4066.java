/* Stand-in for the game's particle setting values (class_4066): all, decreased, minimal. */
package net.minecraft;

public enum class_4066 { field_18197, field_18198, field_18199 }
