/*
 * The HUD editor: every enabled HUD module drawn in preview where it stands.
 */
package net.pridevan.gui;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.pridevan.PrideVan;
import net.pridevan.module.HudModule;
import net.pridevan.module.ModuleManager;

public class HudEditorScreen extends class_437 {
    private final class_437 parent;

    public HudEditorScreen(class_437 parent) {
        super(class_2561.method_43470("HUD Editor"));
        this.parent = parent;
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        super.method_25394(g, mx, my, delta);
        for (HudModule m : ModuleManager.HUD) {
            if (m.isEnabled()) PrideVan.drawModule(g, m, field_22789, field_22790, true);
        }
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
