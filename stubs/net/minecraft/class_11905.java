/* Stand-in for the game's typed character event (class_11905). */
package net.minecraft;

public record class_11905(int codepoint, int modifiers) {
    public boolean method_74227() {
        return codepoint >= 32 && codepoint != 127 && codepoint != 167;
    }

    public String method_74226() {
        return Character.toString(codepoint);
    }
}
