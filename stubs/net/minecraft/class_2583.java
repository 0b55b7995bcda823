/* Stand-in for the game's text style (class_2583): font, colours and the bold flag are kept; the
 * other flags are taken and kept as given. */
package net.minecraft;

/**
 * Each flag is a plain boolean, so false stands where the game's Style keeps a null meaning unset
 * and inherited from the parent, and no click event, hover event or insertion is held.
 */
public record class_2583(class_11719 font, Integer color, Integer shadowColor, boolean bold, boolean italic,
                         boolean strikethrough, boolean underlined, boolean obfuscated) {
    public static final class_2583 field_24360 = new class_2583(null, null, null, false, false, false, false, false);

    public class_2583 method_27704(class_11719 f) {
        return new class_2583(f, color, shadowColor, bold, italic, strikethrough, underlined, obfuscated);
    }

    public class_2583 method_36139(int c) {
        return new class_2583(font, c, shadowColor, bold, italic, strikethrough, underlined, obfuscated);
    }

    public class_2583 method_65302(int c) {
        return new class_2583(font, color, c, bold, italic, strikethrough, underlined, obfuscated);
    }

    public class_2583 method_10982(boolean b) {
        return new class_2583(font, color, shadowColor, b, italic, strikethrough, underlined, obfuscated);
    }

    public class_2583 method_10978(boolean b) {
        return new class_2583(font, color, shadowColor, bold, b, strikethrough, underlined, obfuscated);
    }

    public class_2583 method_36141(boolean b) {
        return new class_2583(font, color, shadowColor, bold, italic, b, underlined, obfuscated);
    }

    public class_2583 method_36140(boolean b) {
        return new class_2583(font, color, shadowColor, bold, italic, strikethrough, b, obfuscated);
    }

    public class_2583 method_30938(boolean b) {
        return new class_2583(font, color, shadowColor, bold, italic, strikethrough, underlined, b);
    }
}
