/* Stand-in for the game's registry key (class_5321). */
package net.minecraft;

public class class_5321<T> {
}
