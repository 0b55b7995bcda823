/* Stand-in for the game's screen (class_437): size, buttons, the input handlers a screen overrides
 * and the default drawing of its background and buttons. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    public class_310 field_22787;
    public int field_22789, field_22790;
    protected final class_2561 field_22785;
    /** The buttons of this screen, as the loader's Screens.getButtons hands them out. */
    public final List<class_4185> buttons = new ArrayList<>();

    protected class_437(class_2561 title) {
        field_22785 = title;
    }

    /** Sets the screen up for the client and its size, then calls method_25426. */
    public final void method_25423(class_310 mc, int w, int h) {
        field_22787 = mc;
        field_22789 = w;
        field_22790 = h;
        buttons.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    /** Adds a widget, drawn and clicked with the screen. */
    protected <T extends class_4185> T method_37063(T widget) {
        buttons.add(widget);
        return widget;
    }

    public class_2561 method_25440() {
        return field_22785;
    }

    public void method_25394(class_332 g, int mx, int my, float delta) {
        method_25420(g, mx, my, delta);
        for (class_4185 b : buttons) b.method_25394(g, mx, my, delta);
    }

    public void method_25420(class_332 g, int mx, int my, float delta) {
        g.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
    }

    public boolean method_25402(class_11909 e, boolean doubled) {
        for (class_4185 b : new ArrayList<>(buttons)) {
            if (e.method_74245() == 0 && b.method_25405(e.comp_4798(), e.comp_4799())) {
                b.method_25306();
                return true;
            }
        }
        return false;
    }

    public boolean method_25406(class_11909 e) {
        return false;
    }

    public boolean method_25403(class_11909 e, double dx, double dy) {
        return false;
    }

    public boolean method_25401(double x, double y, double h, double v) {
        return false;
    }

    public boolean method_25400(class_11905 e) {
        return false;
    }

    public boolean method_25404(class_11908 e) {
        if (e.comp_4795() == 256) {
            method_25419();
            return true;
        }
        return false;
    }

    public void method_25393() {
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25432() {
    }
}
