/* Stand-in for the game's in-game overlay renderer (class_4603): while the player burns, the fire
 * over the lower half of the view, as a flat orange band. */
package net.minecraft;

import net.pridevan.host.ExampleHost;

public class class_4603 {
    public void method_23067(class_310 mc, class_332 g) {
        if (mc.field_1724 == null || !mc.field_1724.method_5809()) return;
        g.method_51448().pushMatrix();
        method_23070(g);
        g.method_51448().popMatrix();
    }

    private void method_23070(class_332 g) {
        ExampleHost.heading(this, "method_23070", g);
        g.method_25294(0, g.method_51443() / 2, g.method_51421(), g.method_51443(), 0xC0FF6A00);
    }
}
