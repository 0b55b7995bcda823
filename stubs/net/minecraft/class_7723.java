/* Stand-in for the game's dimensions of a new world (class_7723). */
package net.minecraft;

public class class_7723 {
}
