/* Stand-in for the game's frame buffer (class_276): the image the last frame was painted on. */
package net.minecraft;

import java.awt.image.BufferedImage;

public class class_276 {
    public volatile BufferedImage image;

    public class_276(int w, int h) {
        image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }
}
