/*
 * Sky themes by number (0 sunset, 3 aurora, 4 clear, 5 blood moon, 6 the picture at customFile()).
 */
package net.pridevan.sky;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.pridevan.module.Module;
import net.pridevan.module.Setting;

public class CustomSky extends Module {
    public final Setting.Slider theme = add(new Setting.Slider("theme", "Theme", 0, 0, 6, 1, ""));

    public CustomSky() {
        super("sky", "Custom Sky", "Paints the sky with a theme or your own picture.", Category.VISUAL, "SKY", false);
    }

    public static Path customFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("pridevan").resolve("sky.png");
    }
}
