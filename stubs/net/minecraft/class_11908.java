/* Stand-in for the game's key event (class_11908): the GLFW key code, scan code and modifiers. */
package net.minecraft;

public record class_11908(int comp_4795, int scancode, int modifiers) {
}
