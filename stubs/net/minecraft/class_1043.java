/* Stand-in for the game's texture made from an image (class_1043). */
package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.function.Supplier;

public class class_1043 {
    private final class_1011 image;

    public class_1043(Supplier<String> name, class_1011 image) {
        this.image = image;
    }

    public BufferedImage image() {
        return image.image();
    }
}
