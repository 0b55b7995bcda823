/*
 * Text helpers the screens draw with: plain, bold, centred, scaled and heading text, widths, and
 * small icons made of fills.
 */
package net.pridevan.gui;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Wraps the running client's font in helpers for unshadowed plain text, bold text built as a
 * styled text component, text centred on an x position, and text scaled by a push and pop on the
 * draw context's matrix stack. The widths from w and wb drive the centring helpers and the title
 * screen's heading. icon draws three small pictograms from one-pixel fills and otherwise falls
 * back to an outline.
 */
public final class UI {
    private UI() {
    }

    /**
     * Fetched from the client on every call rather than kept in a field.
     */
    private static class_327 font() {
        return class_310.method_1551().field_1772;
    }

    public static class_2561 t(String s) {
        return class_2561.method_43470(s);
    }

    public static class_2561 b(String s) {
        return class_2561.method_43470(s).method_27696(class_2583.field_24360.method_10982(true));
    }

    public static int w(String s) {
        return font().method_1727(s);
    }

    /** Bold text is one pixel wider per character. */
    public static int wb(String s) {
        // NitroTitleScreen draws "NITRO CLIENT" with head at scale 2, so the drawn width is about
        // 2*wb, and subtracting wb from the screen's middle centres it.
        return w(s) + s.length();
    }

    public static void text(class_332 g, String s, int x, int y, int color) {
        // The last argument turns the shadow off for every plain helper.
        g.method_51433(font(), s, x, y, color, false);
    }

    public static void bold(class_332 g, String s, int x, int y, int color) {
        g.method_51439(font(), b(s), x, y, color, false);
    }

    public static void center(class_332 g, String s, int cx, int y, int color) {
        // Integer halving puts odd-width text half a pixel to the left.
        text(g, s, cx - w(s) / 2, y, color);
    }

    public static void centerBold(class_332 g, String s, int cx, int y, int color) {
        bold(g, s, cx - wb(s) / 2, y, color);
    }

    public static void scaled(class_332 g, class_2561 t, int x, int y, float scale, int color) {
        g.method_51448().pushMatrix();
        // Translating before scaling keeps x and y in unscaled pixels, so only the glyphs at 0,0
        // grow; popMatrix must follow to undo both.
        g.method_51448().translate(x, y);
        g.method_51448().scale(scale, scale);
        g.method_51439(font(), t, 0, 0, color, false);
        g.method_51448().popMatrix();
    }

    public static void head(class_332 g, String s, int x, int y, float scale, int color) {
        scaled(g, b(s), x, y, scale, color);
    }

    /** play, pause and close are drawn; any other name is a blank square placeholder. */
    public static void icon(class_332 g, String name, int x, int y, int size, int color) {
        switch (name) {
            case "play" -> {
                for (int i = 0; i < size; i++) {
                    // Each row's width is 1+2*half, rising to the middle row and falling again;
                    // size 5 gives widths 1, 3, 5, 3, 1, pointing right.
                    int half = Math.min(i, size - 1 - i);
                    g.method_25294(x, y + i, x + 1 + half * 2, y + i + 1, color);
                }
            }
            case "pause" -> {
                // The bars are a third of the size but never thinner than 1 pixel; size 9 gives
                // two 3-pixel bars with a 3-pixel gap.
                int bar = Math.max(1, size / 3);
                g.method_25294(x, y, x + bar, y + size, color);
                g.method_25294(x + size - bar, y, x + size, y + size, color);
            }
            case "close" -> {
                for (int i = 0; i < size; i++) {
                    // One pixel per row on each diagonal, forming an X.
                    g.method_25294(x + i, y + i, x + i + 1, y + i + 1, color);
                    g.method_25294(x + size - 1 - i, y + i, x + size - i, y + i + 1, color);
                }
            }
            default -> Render2D.border(g, x, y, size, size, 0, color);
        }
    }
}
