/*
 * Shapes the screens draw with: rounded boxes, their borders and soft shadows, hit tests and
 * colour blending.
 */
package net.pridevan.gui;

import net.minecraft.class_332;

/**
 * Draws rounded filled boxes by stacking one-pixel-high fills for each corner row, and outlines
 * them using the same per-row insets so fill and outline line up. Shadows are concentric
 * translucent rounded boxes drawn through round. A half-open point-in-rectangle test and a
 * per-byte colour blend complete the helpers; every right and bottom edge is exclusive.
 */
public final class Render2D {
    private Render2D() {
    }

    /** How far row i of a corner of radius r is pushed in. */
    private static int inset(int r, int i) {
        // d is the height of row i's middle above the circle centre, and the inset is r minus the
        // half-chord there; for r=4, row 0 gives 4-1.94≈2 and row 3 gives 4-3.97≈0.
        double d = r - i - 0.5;
        return (int) Math.round(r - Math.sqrt(Math.max(0, r * r - d * d)));
    }

    public static void round(class_332 g, int x, int y, int w, int h, int r, int color) {
        // The radius is capped at half the shorter side so top and bottom corner rows never
        // overlap, and a negative radius becomes 0, which leaves only the middle band.
        r = Math.max(0, Math.min(r, Math.min(w, h) / 2));
        for (int i = 0; i < r; i++) {
            int in = inset(r, i);
            // Row i from the top and its mirror row from the bottom, each narrowed by the inset on
            // both sides.
            g.method_25294(x + in, y + i, x + w - in, y + i + 1, color);
            g.method_25294(x + in, y + h - i - 1, x + w - in, y + h - i, color);
        }
        g.method_25294(x, y + r, x + w, y + h - r, color);
    }

    public static void border(class_332 g, int x, int y, int w, int h, int r, int color) {
        r = Math.max(0, Math.min(r, Math.min(w, h) / 2));
        // The straight edges stop r pixels short of each corner, where the loop below draws one
        // pixel per row per corner.
        g.method_25294(x + r, y, x + w - r, y + 1, color);
        g.method_25294(x + r, y + h - 1, x + w - r, y + h, color);
        g.method_25294(x, y + r, x + 1, y + h - r, color);
        g.method_25294(x + w - 1, y + r, x + w, y + h - r, color);
        for (int i = 0; i < r; i++) {
            int in = inset(r, i);
            g.method_25294(x + in, y + i, x + in + 1, y + i + 1, color);
            g.method_25294(x + w - in - 1, y + i, x + w - in, y + i + 1, color);
            g.method_25294(x + in, y + h - i - 1, x + in + 1, y + h - i, color);
            g.method_25294(x + w - in - 1, y + h - i - 1, x + w - in, y + h - i, color);
        }
    }

    /** A shadow size pixels wide around the box, alpha at its inner edge, fading outwards. */
    public static void shadow(class_332 g, int x, int y, int w, int h, int r, int size, int alpha) {
        // Layers run from the outermost inwards and overlap, so alpha adds up towards the box;
        // with size 0 the loop does not run.
        for (int i = size; i > 0; i--) {
            // For alpha 80 and size 4, the outer ring gets 80*1/4/4=5 and the inner gets
            // 80*4/16=20; integer division can round small values to 0.
            int a = alpha * (size - i + 1) / size / size;
            // The shadow sits 2 pixels lower than the box and is black with the alpha placed in
            // the top byte.
            round(g, x - i, y - i + 2, w + 2 * i, h + 2 * i, r + i, a << 24);
        }
    }

    public static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Includes the left and top edges but not the right and bottom, matching the fills'
        // exclusive edges.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    public static int lerpColor(int a, int b, float t) {
        int out = 0;
        // All four bytes, alpha included, are blended; 0xFF000000 to 0xFFFFFFFF at t=0.5 gives
        // round(127.5)=128 per colour channel, so 0xFF808080.
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = a >>> shift & 0xFF, cb = b >>> shift & 0xFF;
            out |= Math.round(ca + (cb - ca) * t) << shift;
        }
        return out;
    }
}
