/* Stand-in for the game's chat text (class_2561, with the mutable text's members): a string with a
 * style and appended parts. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Text here is only a literal string with a style and siblings, never translatable, and toString
 * gives the plain joined string rather than the game's structured form.
 */
public class class_2561 {
    private final String text;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    private class_2561(String text) {
        this.text = text;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text);
    }

    public static class_2561 method_43473() {
        return new class_2561("");
    }

    public class_2561 method_10852(class_2561 part) {
        siblings.add(part);
        return this;
    }

    public class_2561 method_27696(class_2583 s) {
        style = s;
        return this;
    }

    public class_2583 method_10866() {
        return style;
    }

    public String text() {
        return text;
    }

    public List<class_2561> method_10855() {
        return siblings;
    }

    public String getString() {
        StringBuilder b = new StringBuilder(text);
        for (class_2561 s : siblings) b.append(s.getString());
        return b.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
