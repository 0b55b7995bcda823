/*
 * The HUD editor: every enabled HUD module drawn in preview where it stands. A module is dragged
 * with the mouse to a new place (HudModule.place) and scaled with the wheel; changes are saved.
 */
package net.pridevan.gui;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.pridevan.PrideVan;
import net.pridevan.module.HudModule;
import net.pridevan.module.ModuleManager;

public class HudEditorScreen extends class_437 {
    private final class_437 parent;
    /** The module being dragged and where in it the mouse took hold. */
    private HudModule drag;
    private double offX, offY;

    public HudEditorScreen(class_437 parent) {
        super(class_2561.method_43470("HUD Editor"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // On a fresh config the default layout is laid out first, as the HUD's first frame does.
        PrideVan.layOutFresh(field_22789, field_22790);
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        super.method_25394(g, mx, my, delta);
        UI.center(g, "Drag to move, scroll to scale, Esc when done", field_22789 / 2, field_22790 / 2, 0xFF737C8C);
        for (HudModule m : ModuleManager.HUD) {
            if (m.isEnabled()) PrideVan.drawModule(g, m, field_22789, field_22790, true);
        }
        for (HudModule m : ModuleManager.HUD) {
            if (m.isEnabled()) Render2D.border(g, m.screenX(field_22789) - 1, m.screenY(field_22790) - 1,
                    w(m) + 2, h(m) + 2, 0, m == drag ? 0xFF3B82F6 : 0x60FFFFFF);
        }
    }

    private static int w(HudModule m) {
        return (int) Math.round(m.width * m.scale.get());
    }

    private static int h(HudModule m) {
        return (int) Math.round(m.height * m.scale.get());
    }

    /** The enabled module under the mouse, the last drawn first. */
    private HudModule at(double mx, double my) {
        for (int i = ModuleManager.HUD.size() - 1; i >= 0; i--) {
            HudModule m = ModuleManager.HUD.get(i);
            if (m.isEnabled() && Render2D.inside(mx, my, m.screenX(field_22789), m.screenY(field_22790), w(m), h(m))) return m;
        }
        return null;
    }

    @Override
    public boolean method_25402(class_11909 e, boolean doubled) {
        drag = e.method_74245() == 0 ? at(e.comp_4798(), e.comp_4799()) : null;
        if (drag == null) return false;
        offX = e.comp_4798() - drag.screenX(field_22789);
        offY = e.comp_4799() - drag.screenY(field_22790);
        return true;
    }

    @Override
    public boolean method_25403(class_11909 e, double dx, double dy) {
        if (drag == null) return false;
        // Kept on screen and not negative, which place would count from the right or bottom.
        int x = (int) Math.round(Math.max(0, Math.min(field_22789 - w(drag), e.comp_4798() - offX)));
        int y = (int) Math.round(Math.max(0, Math.min(field_22790 - h(drag), e.comp_4799() - offY)));
        drag.place(x, y, field_22789, field_22790);
        PrideVan.markDirty();
        return true;
    }

    @Override
    public boolean method_25406(class_11909 e) {
        drag = null;
        return false;
    }

    @Override
    public boolean method_25401(double x, double y, double h, double v) {
        HudModule m = at(x, y);
        if (m == null) return false;
        m.scale.set(m.scale.get() + v * m.scale.step);
        PrideVan.markDirty();
        return true;
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
