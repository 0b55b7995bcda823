/* Stand-in for the game's glyph source of a style (class_11719); class_11721 names a font. */
package net.minecraft;

public interface class_11719 {
    record class_11721(class_2960 font) implements class_11719 {
    }
}
