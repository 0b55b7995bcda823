/*
 * The Nitro title screen that the title screen's "Nitro menu" button opens: singleplayer,
 * multiplayer, options, the mod menu, the game's own title screen and quit. The title and buttons
 * fade in over the first two seconds after it is first drawn.
 */
package net.pridevan.gui;

import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_526;

public class NitroTitleScreen extends class_437 {
    /** True when the player asked for the game's own title screen. */
    public static boolean showVanilla;
    /** When the screen was first drawn, for the fade-in; 0 before. */
    private long shown;

    public NitroTitleScreen() {
        super(class_2561.method_43470("Nitro Client"));
    }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 100, y = field_22790 / 3;
        method_37063(class_4185.method_46430(class_2561.method_43470("Singleplayer"),
                b -> field_22787.method_1507(new class_526(this))).method_46434(x, y - 72, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Multiplayer"),
                b -> field_22787.method_1507(new class_500(this))).method_46434(x, y - 48, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Options"),
                b -> field_22787.method_1507(new class_429(this, field_22787.field_1690))).method_46434(x, y - 24, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Mod menu"),
                b -> field_22787.method_1507(new ModMenuScreen(this))).method_46434(x, y, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Vanilla title screen"), b -> {
            showVanilla = true;
            field_22787.method_1507(new class_442());
        }).method_46434(x, y + 24, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Quit Game"),
                b -> field_22787.method_1592()).method_46434(x, y + 48, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        if (shown == 0) shown = System.currentTimeMillis();
        float a = Math.min(1f, (System.currentTimeMillis() - shown) / 2000f);
        for (var b : Screens.getButtons(this)) b.method_25350(a);
        super.method_25394(g, mx, my, delta);
        UI.head(g, "NITRO CLIENT", field_22789 / 2 - UI.wb("NITRO CLIENT"), field_22790 / 3 - 112, 2f, Math.round(a * 255) << 24 | 0xFFFFFF);
    }

    @Override
    public void method_25419() {
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
