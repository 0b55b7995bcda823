/*
 * The emote wheel (B): a ring of emotes; choosing one plays it. A click on an emote chooses it, and
 * so does letting go of the held key while the mouse points at one; a tap of the key leaves the
 * wheel open.
 */
package net.pridevan.gui;

import net.minecraft.class_1041;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.pridevan.PrideVan;
import net.pridevan.cosmetics.Emotes;

public class EmoteWheelScreen extends class_437 {
    /** The ring's radius, and the middle where the mouse points at nothing. */
    private static final int RADIUS = 90, DEAD = 30;
    /** Kept open without the key held, as the scripted run opens it. */
    private final boolean stay;
    /** The key was seen held since the wheel opened. */
    private boolean held;

    public EmoteWheelScreen() {
        this(false);
    }

    public EmoteWheelScreen(boolean stay) {
        super(class_2561.method_43470("Emotes"));
        this.stay = stay;
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        super.method_25394(g, mx, my, delta);
        int cx = field_22789 / 2, cy = field_22790 / 2, n = Emotes.ALL.size();
        Emotes.Emote on = at(mx, my);
        UI.centerBold(g, "Emotes", cx, cy - 4, 0xFFFFFFFF);
        for (int i = 0; i < n; i++) {
            Emotes.Emote e = Emotes.ALL.get(i);
            double a = -Math.PI / 2 + i * 2 * Math.PI / n;
            int x = cx + (int) Math.round(RADIUS * Math.cos(a)), y = cy + (int) Math.round(RADIUS * Math.sin(a));
            Render2D.round(g, x - 35, y - 11, 70, 22, 6, e == on ? 0xFF3B82F6 : 0x33FFFFFF);
            UI.centerBold(g, e.name, x, y - 4, 0xFFFFFFFF);
        }
    }

    /** The emote whose direction from the middle the mouse is in; null in the middle. */
    private Emotes.Emote at(double mx, double my) {
        double dx = mx - field_22789 / 2.0, dy = my - field_22790 / 2.0;
        if (dx * dx + dy * dy < DEAD * DEAD) return null;
        int n = Emotes.ALL.size();
        int i = (int) Math.round((Math.atan2(dy, dx) + Math.PI / 2) / (2 * Math.PI / n));
        return Emotes.ALL.get(Math.floorMod(i, n));
    }

    private void choose(Emotes.Emote e) {
        Emotes.play(e);
        method_25419();
    }

    @Override
    public boolean method_25402(class_11909 e, boolean doubled) {
        Emotes.Emote on = e.method_74245() == 0 ? at(e.comp_4798(), e.comp_4799()) : null;
        if (on != null) choose(on);
        return on != null;
    }

    @Override
    public void method_25393() {
        if (class_3675.method_15987(PrideVan.emoteKeyCode())) held = true;
        else if (held && !stay) {
            held = false;
            // the mouse is in window pixels; the wheel in scaled ones
            class_1041 w = field_22787.method_22683();
            Emotes.Emote on = at(field_22787.field_1729.method_1603() * w.method_4486() / w.method_4480(),
                    field_22787.field_1729.method_1604() * w.method_4502() / w.method_4507());
            if (on != null) choose(on);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
