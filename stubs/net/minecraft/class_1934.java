/* Stand-in for the game's game mode (class_1934): creative. */
package net.minecraft;

public enum class_1934 { field_9220 }
