/* Stand-in for the game's mouse handler (class_312): where the cursor is, and a button going down
 * or up, which goes to the open screen, or else to the key bindings. The example host drives it;
 * method_1601 returns through the example host, which runs the mixin handlers injected there. */
package net.minecraft;

import net.pridevan.host.ExampleHost;

public class class_312 {
    private final class_310 mc;
    public double x, y;
    private int held = -1;

    public class_312(class_310 mc) {
        this.mc = mc;
    }

    public double method_1603() {
        return x;
    }

    public double method_1604() {
        return y;
    }

    /** A button event: action 1 is a press, 0 a release. */
    public void method_1601(long window, int button, int action, int mods) {
        class_437 screen = mc.field_1755;
        class_11909 e = new class_11909(x, y, button);
        held = action == 1 ? button : -1;
        if (screen != null && action == 1) screen.method_25402(e, false);
        else if (screen != null) screen.method_25406(e);
        else class_304.method_1416(button, action == 1);
        if (action == 0) class_304.method_1416(button, false);
        ExampleHost.returning(this, "method_1601", null, window, button, action, mods);
    }

    /** The cursor moved: while a button is held, the open screen gets a drag. */
    public void method_1600(long window, double nx, double ny) {
        double dx = nx - x, dy = ny - y;
        x = nx;
        y = ny;
        if (held >= 0 && mc.field_1755 != null) mc.field_1755.method_25403(new class_11909(x, y, held), dx, dy);
    }
}
