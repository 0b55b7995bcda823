/* Stand-in for the game's text renderer (class_327): measures text in the JDK font that class_332
 * draws with. */
package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class class_327 {
    public final int field_2000 = 9;
    final Font awt = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
    private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(awt);

    public int method_1727(String text) {
        return metrics.stringWidth(text);
    }

    int ascent() {
        return metrics.getAscent() - 1;
    }
}
