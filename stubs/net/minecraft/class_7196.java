/* Stand-in for the game's integrated server loader (class_7196): making a new world and entering
 * it; the world's generation is not rebuilt, so the settings and dimensions given are not used. */
package net.minecraft;

import java.util.function.Function;

public class class_7196 {
    private final class_310 mc;

    public class_7196(class_310 mc) {
        this.mc = mc;
    }

    public void method_45695(String levelName, class_1940 info, class_5285 options,
                             Function<class_7225.class_7874, class_7723> dimensions, class_437 parent) {
        mc.openWorld(levelName);
    }
}
