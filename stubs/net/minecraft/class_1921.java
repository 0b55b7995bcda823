/* Stand-in for the game's render layer (class_1921): a named way of drawing, with its texture. */
package net.minecraft;

public record class_1921(String name, class_2960 texture) {
    public static class_1921 method_23580(class_2960 texture) {
        return new class_1921("entity_translucent", texture);
    }
}
