/*
 * The mod menu (Right Shift): tabs for the modules by category, cosmetics and emotes.
 */
package net.pridevan.gui;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.pridevan.module.Module;

public class ModMenuScreen extends class_437 {
    public enum Tab { MODULES, COSMETICS, EMOTES }

    /** Set before construction to open straight onto one module's settings. */
    public static Module openSettings;
    /** Set before construction to open the cosmetics tab on one type. */
    public static String openType;

    private final class_437 parent;
    private final Tab tab;
    private final Module settings;

    public ModMenuScreen(class_437 parent) {
        this(parent, Tab.MODULES);
    }

    public ModMenuScreen(class_437 parent, Tab tab) {
        super(class_2561.method_43470("Nitro Client"));
        this.parent = parent;
        this.tab = tab;
        this.settings = openSettings;
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        super.method_25394(g, mx, my, delta);
        UI.head(g, "NITRO CLIENT", 12, 12, 1.5f, 0xFFFFFFFF);
        UI.text(g, settings != null ? settings.name : tab.name(), 12, 32, 0xFFB6BECC);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
