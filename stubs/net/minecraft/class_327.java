/* Stand-in for the game's text renderer (class_327): measures text in the JDK font that class_332
 * draws with, without its § formatting codes, which class_332 turns into colours and styles. */
package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class class_327 {
    /** The colours of the § codes 0-9 and a-f. */
    static final int[] COLORS = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};
    public final int field_2000 = 9;
    final Font awt = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
    private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(awt);

    public int method_1727(String text) {
        return metrics.stringWidth(text.replaceAll("§.?", ""));
    }

    int ascent() {
        return metrics.getAscent() - 1;
    }
}
