/* Stand-in for the game's screenshot saver (class_318): writes the frame as a PNG under the game
 * dir's screenshots folder and reports the outcome. */
package net.minecraft;

import java.io.File;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

public final class class_318 {
    private class_318() {
    }

    public static void method_22690(File gameDir, String name, class_276 frame, int downscale, Consumer<class_2561> done) {
        File out = new File(new File(gameDir, "screenshots"), name);
        try {
            out.getParentFile().mkdirs();
            ImageIO.write(frame.image, "png", out);
            done.accept(class_2561.method_43470("Saved screenshot as " + out.getName()));
        } catch (Exception e) {
            done.accept(class_2561.method_43470("Couldn't save screenshot: " + e));
        }
    }
}
