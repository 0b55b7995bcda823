/* Stand-in for the game's native image (class_1011): a decoded picture. */
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public record class_1011(BufferedImage image) {
    public static class_1011 method_4309(InputStream in) throws IOException {
        BufferedImage im = ImageIO.read(in);
        if (im == null) throw new IOException("Not an image");
        return new class_1011(im);
    }
}
